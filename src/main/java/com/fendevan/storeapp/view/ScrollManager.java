/*
 * Holds a weak set of SyncedHorizontalScrollViews and one shared x. A user scroll on any client
 * arrives at onScrollChanged, which stores the x and scrolls every other client to it. Every
 * scroll the manager makes itself runs with bSyncing raised, so the callbacks it causes are
 * ignored. A client added later is aligned when added and again after each layout.
 */
package com.fendevan.storeapp.view;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps SyncedHorizontalScrollViews at one horizontal position: when one of them scrolls, the
 * others are scrolled to the same x. A view added later (a new or recycled Gantt row) is brought
 * to the current x when added and again once it is laid out, since a scroll view cannot scroll
 * before its content has a width. Adding a view that is already a client does nothing; views are
 * held weakly, so rows dropped by the list are let go.
 */
public class ScrollManager implements IScrollListener {

	/**
	 * A set backed by a WeakHashMap: a client that nothing else refers to is dropped without a
	 * remove call.
	 */
	private final Set<SyncedHorizontalScrollView> clients = Collections.newSetFromMap(new WeakHashMap<SyncedHorizontalScrollView, Boolean>());
	/**
	 * The last x a client reported; clients added later and clients laid out again are moved to
	 * it.
	 */
	private int iScrollX = 0;
	/**
	 * Raised while the manager scrolls clients itself, so their onScrollChanged calls do not echo.
	 */
	private boolean bSyncing = false;

	private final View.OnLayoutChangeListener alignOnLayoutListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Only a client away from the shared x is moved, so layouts of aligned rows do
			// nothing.
			if (v.getScrollX() != iScrollX) {
				align(v);
			}
		}
	};

	public void addScrollClient(SyncedHorizontalScrollView client) {
		if (client == null || clients.contains(client)) return;
		clients.add(client);
		// The client keeps one listener, so this replaces any earlier one it had.
		client.setScrollListener(this);
		client.addOnLayoutChangeListener(alignOnLayoutListener);
		// This may leave the client at 0 when it has no content width yet; the layout listener
		// retries.
		align(client);
	}

	private void align(View client) {
		// HorizontalScrollView clamps scrollTo to its content, so a client narrower than iScrollX
		// stops at its own end. The flag stops its callback from replacing the shared x with that
		// clamped value.
		bSyncing = true;
		client.scrollTo(iScrollX, client.getScrollY());
		bSyncing = false;
	}

	@Override
	public void onScrollChanged(View childThatIsScrolling, int l, int t, int oldl, int oldt) {
		// Scrolls made here come back through this method; they are not passed on again.
		if (bSyncing) return;
		bSyncing = true;
		iScrollX = l;
		// The set is copied first because scrollTo calls back into this class and the weak map may
		// drop entries while it is walked.
		for (SyncedHorizontalScrollView client : new ArrayList<SyncedHorizontalScrollView>(clients)) {
			// Clients already at l are skipped, so they fire no extra callback.
			if (client != childThatIsScrolling && client.getScrollX() != l) {
				client.scrollTo(l, client.getScrollY());
			}
		}
		bSyncing = false;
	}
}
