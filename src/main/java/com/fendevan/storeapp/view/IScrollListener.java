/*
 * Callback for a view whose scroll position changed from (oldl, oldt) to (l, t).
 */
package com.fendevan.storeapp.view;

import android.view.View;

public interface IScrollListener {

	void onScrollChanged(final View childThatIsScrolling, int l, int t, int oldl, int oldt);

}
