/*
 * Handler bound to the main looper, so the messages it receives run on the UI thread. EnumCommands
 * names the seat-management message kinds it can carry.
 */
package com.fendevan.storeapp.general;

import android.os.Handler;
import android.os.Looper;

public class SeatManagementHandler extends Handler {
	public enum EnumCommands {
		NONE,
		REFRESHUI,
		SEATMARKCHANGED,
		ERROR,
		LOADING_DATA,
		LOAD_DONE,

		REQUEST_INC_NEXT_ORDER_GAP,
		REQUEST_DEC_NEXT_ORDER_GAP,
		REQUEST_NO_ORDER_GAP_LIMIT,

		CNF_NOAUTOSOLUTION,
		CNF_OVERBOOKING,
		CNF_OVERCAPACITY,
		ADDWARNINGORDERS,
		REMOVEWARNINGORDERS,
		REMOVEALLWARNINGORDERS,
		SET_SOLUTION,
		SHOW_AUTOSOLUTION_DONE_DIALOG
	}

	public SeatManagementHandler() {
		// Binding to the main looper explicitly lets the handler be built from any thread.
		super(Looper.getMainLooper());
	}
}
