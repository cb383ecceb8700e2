/*
 * Watches every touch the RecyclerView sees without ever taking one: each event over a row is
 * shown to a GestureDetector whose only answer of true is on the lift of a single tap, and that
 * answer turns into onItemClick with the row's adapter position. The detector is created once per
 * listener and keeps its gesture state across calls.
 */
package com.fendevan.storeapp.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView row as onItemClick(row view, adapter position). The row
 * view is the direct child under the finger, so a holder tagged on the item view can be read back
 * with view.getTag(). Scrolls and flings are not taps and are left to the RecyclerView.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mListener;
    /**
     * Used only to tell a tap from a scroll, fling or long press.
     */
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes the detector's onTouchEvent report true on the
                // ACTION_UP of a tap; down, move and scroll events report false.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Because of the && order, the detector sees only events that land on a row, and none at
        // all while mListener is null.
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            // The position is read at the moment of the tap, so it reflects the adapter after any
            // earlier inserts or removals.
            int position = rv.getChildAdapterPosition(childView);
            // A row that is being removed has no adapter position any more.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(childView, position);
            }
        }
        // The event is never consumed, so the rows' own views still get their touches.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
