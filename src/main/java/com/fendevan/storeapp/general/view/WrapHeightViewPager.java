/*
 * ViewPager that sizes its height to one page. After measureCurrentView supplies a page, onMeasure
 * measures that page with no height limit and fixes the pager's height to the result. Until then,
 * it measures like a normal ViewPager.
 */
package com.fendevan.storeapp.general.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose height wraps the measured height of the current view.
 */

public class WrapHeightViewPager extends ViewPager {
	public WrapHeightViewPager(Context context) {
		super(context);
	}

	public WrapHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View mCurrentView;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mCurrentView == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int height = 0;
		// UNSPECIFIED lets the page report its natural height, unconstrained by the pager's
		// parent.
		mCurrentView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		int h = mCurrentView.getMeasuredHeight();
		if (h > height)
			height = h;

		// Example: a page measuring 340 px gives an EXACTLY 340 spec, so the pager is exactly that
		// tall.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec((height > 0) ? height : 0,  //make negative height equivalent to zero rather than nullify the mode.
				MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void measureCurrentView(View currentView) {
		mCurrentView = currentView;
		// Triggers onMeasure again so the new page's height takes effect.
		requestLayout();
	}

	public int measureFragment(View view) {
		if (view == null)
			return 0;
		// Both specs of 0 are UNSPECIFIED, so the view reports its natural height without changing
		// the pager's own size.
		view.measure(0, 0);
		return view.getMeasuredHeight();
	}
}
