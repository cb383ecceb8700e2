/*
 * Lets a GestureDetector see each touch before the ExpandableListView does and lets it take an
 * event away from the list. With no detector set, the class behaves as a plain ExpandableListView.
 */
package com.fendevan.storeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that shows every touch event to a GestureDetector (a swipe to change page or
 * open a search) before the list handles it. When the detector's listener returns true the event
 * is taken by the gesture and the list does not see it; the listeners return false to let the
 * list keep its own scrolling and clicks.
 */
public class InterceptTouchEXLV extends ExpandableListView {

	/**
	 * Null until setGestureDetector is called; it may be set or replaced at any time.
	 */
	private GestureDetector gestureDetector;

	public InterceptTouchEXLV(Context context) {
		super(context);
	}

	public InterceptTouchEXLV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptTouchEXLV(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the event on which the detector answers true is withheld from the list; earlier
		// events of the same gesture have already reached it, and the detector sees every event,
		// so it follows the whole gesture.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
