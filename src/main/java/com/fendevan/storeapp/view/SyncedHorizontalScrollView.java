/*
 * Sends every scroll change of a HorizontalScrollView to a single IScrollListener, when one is
 * set.
 */
package com.fendevan.storeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each change of its scroll position to one IScrollListener; a
 * ScrollManager uses it to keep the Gantt rows, time ruler and summary rows scrolled together.
 */
public class SyncedHorizontalScrollView extends HorizontalScrollView implements IScrollNotifier {

	/**
	 * Only one listener; setScrollListener replaces the previous one, and null turns reporting
	 * off.
	 */
	private IScrollListener scrollListener = null;

	public SyncedHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncedHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the view's state is up to date when the listener reads it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Called for every change, including those made by the listener's own scrollTo;
			// ScrollManager tells these apart with its bSyncing flag.
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public IScrollListener getScrollListener() {
		return scrollListener;
	}

	@Override
	public void setScrollListener(IScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
