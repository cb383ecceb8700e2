/*
 * When a field gains focus, this listener scrolls the nearest enclosing ScrollView so the field
 * sits near the top. When the field loses focus, it can close the soft keyboard. An optional
 * chained listener is then told of every focus change. Scrolling is deferred through the
 * ScrollView's message queue.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.fendevan.storeapp.AmstUtils;

public class EditTextAutoScrollOnFocusChangeListener implements View.OnFocusChangeListener {
    /**
     * Scrolls to 30 px above the target y, never below 0. For example, y = 200 scrolls to 170, and
     * y = 20 scrolls to 0.
     */
    private class SmoothScrollRunnable implements Runnable{
        ScrollView sv;
        int y;
        public SmoothScrollRunnable(ScrollView sv, int y){
            this.sv = sv;
            this.y = y;
        }
        @Override
        public void run() {
            sv.setSmoothScrollingEnabled(true);
            y = y - 30;
            if (y<0){
                y = 0;
            }
            sv.smoothScrollTo(0, y);
        }
    }
    /**
     * When true, losing focus closes the soft keyboard.
     */
    private boolean unfocusCloseSoftKeyBoard;
    /**
     * Optional second listener; it is called after this one's own handling, whatever the focus
     * state.
     */
    private View.OnFocusChangeListener ofcl;
    private Activity context;

    public EditTextAutoScrollOnFocusChangeListener(Activity context){
        this(context, false, null);
    }
    public EditTextAutoScrollOnFocusChangeListener(Activity context, boolean unfocusCloseSoftKeyBoard){
        this(context, unfocusCloseSoftKeyBoard, null);
    }

    public EditTextAutoScrollOnFocusChangeListener(Activity context, View.OnFocusChangeListener ofcl){
        this(context, false, ofcl);
    }

    public EditTextAutoScrollOnFocusChangeListener(Activity context, boolean unfocusCloseSoftKeyBoard, View.OnFocusChangeListener ofcl){
        this.context = context;
        this.unfocusCloseSoftKeyBoard = unfocusCloseSoftKeyBoard;
        this.ofcl = ofcl;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ViewParent vp = v.getParent();
            if (vp != null){
                // The private overload does the ScrollView search and scroll; a view with no
                // parent is skipped.
                this.onFocusChange(vp, v);
            }
        } else if (unfocusCloseSoftKeyBoard){
            AmstUtils.close_soft_keyboard(context);
        }

        if (ofcl != null){
            ofcl.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Each non-ScrollView ancestor's top is added to the offset, giving the field's y within the
     * ScrollView's content. For example, ancestor tops of 40 and 100 plus a field top of 15 give y
     * = 155, which scrolls to 125.
     */
    private void onFocusChange(ViewParent vp, View v){
        // Search up to 10 parents for an enclosing ScrollView, summing the offsets on the way.
        final int depth = 10;
        ScrollView sv = null;
        View parent = (View) v.getParent();
        int offset = 0;
        if (parent != null) {
            for(int counter =0; counter < depth; counter++){
                if(parent instanceof ScrollView){
                    sv = (ScrollView) parent;
                    break;
                }else{
                    offset += parent.getTop();
                    if (parent.getParent() instanceof View){
                        parent = (View) parent.getParent();
                    }
                }
                if (parent == null){
                    break;
                }
            }

            // If no ScrollView is found within the search depth, nothing scrolls.
            if (sv != null) {
                final int y = offset+v.getTop();
                // The scroll runs 100 ms later from the ScrollView's queue rather than at once.
                sv.postDelayed(new SmoothScrollRunnable(sv, y), 100);
            }
        }
    }
}
