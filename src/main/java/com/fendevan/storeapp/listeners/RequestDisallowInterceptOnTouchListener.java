/*
 * Keeps a touch gesture that starts on a view from being taken over by enclosing containers. On
 * press or drag, both the host activity and the view's direct parent are asked not to intercept
 * touch events. Any other action lifts that request again.
 */
package com.fendevan.storeapp.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.fendevan.storeapp.StoreAppFragmentActivity;

public class RequestDisallowInterceptOnTouchListener implements View.OnTouchListener
{
    private static final String	TAG = "RequestDisallowInterceptOnTouchListener";

    /**
     * Host activity that gets the same intercept requests as the parent, so it can also hold off
     * its own gesture handling.
     */
    StoreAppFragmentActivity	activity;

    public RequestDisallowInterceptOnTouchListener(StoreAppFragmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent)
    {
        ViewParent parent = view.getParent();
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                activity.requestDisallowInterceptTouchEvent(true);
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                activity.requestDisallowInterceptTouchEvent(true);
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            // Covers up, cancel and every other action, so the block ends together with the
            // gesture.
            default:
                activity.requestDisallowInterceptTouchEvent(false);
                parent.requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after the requests are made.
        return false;
    }
}
