/*
 * Base adapter that serves list rows from one shared Cursor, taking the count from the cursor and
 * using the position as both item and id. Subclasses move the cursor in getView, and the adapter
 * closes it when it is replaced or finalized.
 */
package com.fendevan.storeapp.adapters;

import android.database.Cursor;
import android.widget.BaseAdapter;

public abstract class CursorListAdapter extends BaseAdapter {
	protected Cursor cursor;

	public CursorListAdapter(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public int getCount() {
		return this.cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeCursor(Cursor newCursor) {
		// A null cursor is ignored and the old one stays open.
		if (newCursor == null) {
			return;
		}
		if (this.cursor != null) {
			this.cursor.close();
		}
		this.cursor = newCursor;
		notifyDataSetChanged();
	}

	@Override
	protected void finalize() throws Throwable {
		if (this.cursor != null) {
			this.cursor.close();
		}
		super.finalize();
	}
}
