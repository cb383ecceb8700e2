/*
 * Mirrors only the press and the release of a touch on a layout to each of its direct children,
 * each as a private copy in that child's coordinates. Move events are never forwarded, so a child
 * sees just the start and the end of a drag, and the layout's own handling is left untouched.
 */
package com.fendevan.storeapp.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Set on a swipe button's MotionLayout. Once the MotionLayout takes over a drag, its children get
 * no further touches, so the button label inside would not show its pressed or released look.
 * This listener passes the touch-down and the touch-up (or cancel) on to the MotionLayout's
 * children, so their own touch listeners (MlBtnOnTouchListener) can switch colours. It returns
 * false, so the MotionLayout still handles the swipe itself.
 */
public class MotionLayoutDispatchTouchDownUpOnTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked() strips the pointer index, so a second finger's ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP is not one of the three actions below.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A plain View has no children, so nothing is forwarded for it.
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    // Each child gets its own copy, moved into the child's coordinates.
                    MotionEvent childEvent = MotionEvent.obtain(event);
                    // Example: with no scroll and a child whose left is 40, a touch at x 100 on
                    // the layout reaches the child at x 60.
                    childEvent.offsetLocation(v.getScrollX() - child.getLeft(), v.getScrollY() - child.getTop());
                    child.dispatchTouchEvent(childEvent);
                    // Only the copy is recycled; the original event still belongs to the caller
                    // and goes on to the MotionLayout.
                    childEvent.recycle();
                }
            }
        }
        return false;
    }
}
