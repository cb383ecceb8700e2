/*
 * Turns on nested scrolling in each of the three constructors, so the list reports its scrolls to
 * a nested-scrolling parent whichever constructor code or layout inflation uses.
 */
package com.fendevan.storeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that takes part in nested scrolling, so a CoordinatorLayout parent and its
 * behaviours (HideShowByScrollBehavior on the Gantt screen) are told of the list's vertical
 * scrolls and can move the header and the list with them.
 */
public class NestedExpandableListView extends ExpandableListView {

	public NestedExpandableListView(Context context) {
		super(context);
		// Set after super() so the flag holds from the start; a View has nested scrolling off by
		// default.
		setNestedScrollingEnabled(true);
	}

	public NestedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNestedScrollingEnabled(true);
	}

	public NestedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setNestedScrollingEnabled(true);
	}
}
