/*
 * An ExpandableListView that, while locked, keeps the list from scrolling. A gesture that starts
 * on a child row is re-dispatched straight to that row view in its own coordinates, and every
 * other move is consumed. The flat position found on ACTION_DOWN is kept in mPosition and reused
 * by the later MOVE and UP events of the same gesture. When unlocked, all events go to the normal
 * list handling.
 */
package com.fendevan.storeapp.general.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

public class LockableExpandableListView extends ExpandableListView {

    private boolean bScrollLocked = false;

    public LockableExpandableListView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableExpandableListView(Context context) {
        super(context);
    }

    /**
     * Prevents vertical scrolling.
     */
    public void setScrollLocked(boolean scrollLocked) {
        this.bScrollLocked = scrollLocked;
    }

    /**
     * Flat list position under the finger at ACTION_DOWN, recorded even while unlocked.
     */
    private int mPosition;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motion) {
        int action = motion.getActionMasked() & MotionEvent.ACTION_MASK;
        int iFirstVisiblePosition;
        View thisView;
        MotionEvent newMotionEvent;
        float iOffSetX = 0f;
        float iOffSetY = 0f;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPosition = pointToPosition((int) motion.getX(), (int) motion.getY());
                // Only child rows are forwarded; a down on a group header falls through to the
                // list's own handling.
                if (bScrollLocked && getPackedPositionType(getExpandableListPosition(mPosition)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    iFirstVisiblePosition = this.getFirstVisiblePosition();
                    // getChildAt counts visible rows only: with first visible position 5 and
                    // mPosition 7, the row is child 2.
                    thisView = this.getChildAt(mPosition - iFirstVisiblePosition);
                    if (thisView != null) {
                        // The location is shifted into the row's own coordinates.
                        iOffSetX = -thisView.getLeft();
                        iOffSetY = -thisView.getTop();
                        // A shifted copy leaves the original event untouched. A touch at y 260 on
                        // a row whose top is 240 arrives at y 20.
                        newMotionEvent = MotionEvent.obtain(motion);
                        newMotionEvent.offsetLocation(iOffSetX, iOffSetY);
                        // Returning here skips the list's own handling, so no scrolling or
                        // selection starts.
                        return thisView.dispatchTouchEvent(newMotionEvent);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While locked, every move is consumed: it is forwarded to the child row when
                // there is one, and otherwise dropped without reaching the list.
                if (bScrollLocked) {
                    if (getPackedPositionType(getExpandableListPosition(mPosition)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        iFirstVisiblePosition = this.getFirstVisiblePosition();
                        thisView = this.getChildAt(mPosition - iFirstVisiblePosition);
                        if (thisView == null) {
                            return true;
                        }
                        iOffSetX = -thisView.getLeft();
                        iOffSetY = -thisView.getTop();
                        newMotionEvent = MotionEvent.obtain(motion);
                        newMotionEvent.offsetLocation(iOffSetX, iOffSetY);
                        return thisView.dispatchTouchEvent(newMotionEvent);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (bScrollLocked) {
                    // Releasing over a different row than the one pressed clears the pressed state
                    // and consumes the event, so no click happens.
                    int iTempPosition = pointToPosition((int) motion.getX(), (int) motion.getY());
                    if (iTempPosition == mPosition) {
                        if (getPackedPositionType(getExpandableListPosition(iTempPosition)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            // Holds a child index here, not a list position.
                            iFirstVisiblePosition = iTempPosition - this.getFirstVisiblePosition();
                            thisView = this.getChildAt(iFirstVisiblePosition);
                            if (thisView == null) {
                                this.setPressed(false);
                                this.invalidate();
                                return true;
                            }
                            iOffSetX = -thisView.getLeft();
                            iOffSetY = -thisView.getTop();
                            newMotionEvent = MotionEvent.obtain(motion);
                            newMotionEvent.offsetLocation(iOffSetX, iOffSetY);
                            return thisView.dispatchTouchEvent(newMotionEvent);
                        }
                    } else {
                        this.setPressed(false);
                        this.invalidate();
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(motion);
    }
}
