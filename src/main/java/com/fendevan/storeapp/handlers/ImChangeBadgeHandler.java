/*
 * Keeps a set of badge views in step with the count of IM items needing attention, read from the
 * store database on the main looper. changeStoreId records the store and posts
 * ORDERCOLUMNS_CHANGED; handling that message runs the query, then restyles each badge and shows
 * or hides it. forceShowHide lets callers hide all badges whatever the count. Both paths share the
 * last query result and the hidden flag.
 */
package com.fendevan.storeapp.handlers;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashSet;

public class ImChangeBadgeHandler extends Handler {
	private Context context;
	private HashSet<BadgeView> hsBgview = new HashSet<BadgeView>();
	boolean isHide = false;
	/**
	 * Last query result: index 0 is the number shown and tested for visibility, and index 1 above
	 * zero switches the badge to the highlighted colours.
	 */
	private IntHolder unread = new IntHolder();
	private String storeId = "";
	private int badgePadding = 2;
	/**
	 * Set only by the three-argument constructor; with the two-argument one it stays null and is
	 * passed to the query as is.
	 */
	private ArrayList<String> alOwnStoreIds ;

	public ImChangeBadgeHandler(Context context,BadgeView badgView) {
		super(Looper.getMainLooper());
		this.context = context;
		hsBgview.add(badgView);

		badgePadding = AmstUtils.dipToPixels(this.context, 2.0F);
	}

	public ImChangeBadgeHandler(Context context,BadgeView badgView, ArrayList<String> alOwnStoreIds) {
		super(Looper.getMainLooper());
		this.context = context;
		this.alOwnStoreIds = alOwnStoreIds;
		hsBgview.add(badgView);
		badgePadding = AmstUtils.dipToPixels(this.context, 2.0F);
	}

	public void changeStoreId(String newStoreId)
	{
		this.storeId = newStoreId;
		// Nothing is redrawn here; the badges change only when the posted message is handled on
		// the main looper.
		sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
	}

	public void forceShowHide(boolean bhide)
	{
		this.isHide = bhide;
		
		for (BadgeView badgView : hsBgview) {
			// On show, a badge comes back only if the last known count is above zero, so a zero
			// count stays hidden.
			if (bhide) badgView.hide();
			else if (unread.arInteger[0] > 0) badgView.show();
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// 如果已經有 EnumProcessMessages.ORDERCOLUMNS_CHANGED 預備執行，直接忽略本次下命。
		if (hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal())) return;

		// msg.what must be a valid ordinal of EnumProcessMessages, or this array lookup throws.
		EnumProcessMessages ePM = EnumProcessMessages.values()[msg.what];

		switch (ePM) {
		case ORDERCOLUMNS_CHANGED:
			unread = StoreAppDBUtils.queryAttentionIM(alOwnStoreIds, storeId);

			for (BadgeView badgView : hsBgview) {
				badgView.setText(String.valueOf(unread.arInteger[0]));
				badgView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

				if ( unread.arInteger[1] > 0)
				{
					badgView.setTextColor(Color.BLACK);
					badgView.setBadgeBackgroundColor(ContextCompat.getColor(
							context,
							R.color.sm_aso_edit_col2));
				} else {
					badgView.setTextColor(Color.GRAY);
					badgView.setBadgeBackgroundColor(Color.WHITE);
				}

				badgView.setPadding(badgePadding, badgePadding, badgePadding, badgePadding);

				// A badge shows only when the count is positive and forceShowHide has not set the
				// hidden flag, e.g. a count of 3 with isHide false shows "3", and a count of 0 is
				// hidden either way.
				if ( unread.arInteger[0] > 0 && !this.isHide)
					badgView.show();
				else
					badgView.hide();
			}
			break;
		default:
			break;
		}
	}
}// class
