/*
 * Scrolls an ExpandableListView so that a given cell inside a GridLayout row comes into view, in
 * two passes. Message 0 selects the group packed in the Long object, then reposts a copy as
 * message 1 after 200 ms. That later message measures the laid-out children and smooth-scrolls by
 * the height of the row before the first GridLayout plus the target cell's Y offset inside it.
 */
package com.fendevan.storeapp.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridLayout;

import com.fendevan.storeapp.general.BuildConfigWrapper;

public class TableListExpandableListViewScrollHandler extends Handler {
	private final String TAG = "TableListExpandableListViewScrollHandler";

	public TableListExpandableListViewScrollHandler(ExpandableListView exlv) {
		super(Looper.getMainLooper());
		this.exlv = exlv;
	}// TableListExpandableListViewScrollHandler

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.obj instanceof Long) {
			// The Long is a packed position in ExpandableListView's format, carrying both the
			// group and the child index.
			Long lID = (Long) msg.obj;

			int groupPosition = ExpandableListView.getPackedPositionGroup(lID);
			int childPosition = ExpandableListView.getPackedPositionChild(lID);

			// 畫面上第一個可見項目的位置，僅供除錯輸出
			int firstpos = exlv.getFirstVisiblePosition();
			if (BuildConfigWrapper.inDebug())
				Log.d(TAG, "groupPosition=" + groupPosition
						+ ", childPosition=" + childPosition
						+ ", firstVisiblePosition=" + firstpos);

			int requiredHeight = 0; // 第一個GridLayout前最後一個項目的高度
			int gvheight = 0; // GridLayout的高度
			int requiredY = 0;
			int gvCount = exlv.getChildCount();
			// Walks the visible children top down. Each non-grid child overwrites requiredHeight,
			// so it ends as the height of the last one before the first GridLayout, and the loop
			// stops at that grid.
			for (int i = 0; i < gvCount; i++) {
				View view = exlv.getChildAt(i);

				// 如果為GridLayout
				if (view instanceof GridLayout) {
					GridLayout gl = (GridLayout) view;
					// A child index past the grid's last cell is clamped, e.g. child 7 in a 5-cell
					// grid uses cell 4; an empty grid yields -1, for which getChildAt returns
					// null.
					int tmpPos = childPosition >= gl.getChildCount() ? gl
							.getChildCount() - 1 : childPosition;
					View cell = gl.getChildAt(tmpPos);

					if (cell != null) {
						requiredY = (int) cell.getY();

						if (BuildConfigWrapper.inDebug())
							Log.d(TAG, "tmpPos=" + tmpPos
									+ ", gl.getChildCount()="
									+ gl.getChildCount() + ", "
									+ "view.getY()=" + view.getY()
									+ ", cell.getY()=" + cell.getY() + ", "
									+ "cell.getHeight()=" + cell.getHeight());
					}

					gvheight = gl.getHeight();
					break;
				} else {
					// 非GridLayout的項目，記下其高度
					requiredHeight = view.getHeight();
				}//
			}// for		
			
			if (BuildConfigWrapper.inDebug())
				Log.d(TAG, "gridLayoutHeight=" + gvheight + ", sectionHeight="
						+ requiredHeight + ", scrollY=" + requiredY);						
			
			// 第一次先跳到該組，200ms 後再依格子位置捲動
			if (msg.what == 0) {
				exlv.setSelectedGroup(groupPosition);

				// The message is copied, Long object included, because the original is recycled
				// once handling ends.
				Message newMsg = Message.obtain(msg);
				// Turns code 0 into 1, so the delayed copy takes the scrolling branch.
				newMsg.what++;
				sendMessageDelayed(newMsg, 200);
			} else {
				// Example: a 60 px row before the grid and a cell at y=180 scroll the list by 240
				// px over 200 ms; a total of zero skips the scroll.
				int finalRequiredHeight = requiredHeight + requiredY;
				if (BuildConfigWrapper.inDebug())
					Log.d(TAG, "final scrollY=" + finalRequiredHeight);

				if (finalRequiredHeight != 0) {
					exlv.smoothScrollBy(finalRequiredHeight, 200);
				}
			}// if		
		}// if
	}// handleMessage

	private ExpandableListView exlv;
}// class
