/*
 * Turns each row of an order cursor into a booking list cell. getView moves the shared cursor to
 * the requested row, builds an order from that row, sets the store's time zone on it and passes it
 * with the recycled view to the cell generator.
 */
package com.fendevan.storeapp.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.fendevan.storeapp.BookingListCellGenerator;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;

public class BookingDetailListAdapter extends CursorListAdapter {
	private Activity context;
	private StoreAppCustomInfo storeAppCustomInfo;

	public BookingDetailListAdapter(Activity context, Cursor cursor, StoreAppCustomInfo storeAppCustomInfo) {
		super(cursor);
		this.context = context;
		this.storeAppCustomInfo = storeAppCustomInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This must run first, because the order is read from the cursor's current row.
		cursor.moveToPosition(position);
		StoreAppOrder order = StoreAppDBUtils.getOrderFromOrderDB(context, cursor);
		order.setTimeZone(storeAppCustomInfo.timeZone);
		return BookingListCellGenerator.GenerateListCell(context, order, convertView, false, storeAppCustomInfo);
	}
}
