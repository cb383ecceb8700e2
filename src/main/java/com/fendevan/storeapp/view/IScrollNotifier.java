/*
 * Lets a scrolling view hold one scroll listener and hand it back.
 */
package com.fendevan.storeapp.view;

public interface IScrollNotifier {

	IScrollListener getScrollListener();

	void setScrollListener(IScrollListener scrollListener);
}
