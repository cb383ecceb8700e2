/*
 * Mutable holder for one CI test command: the command kind, its string parameters and SIP
 * destination, plus optional carriers for results such as an object, a cursor, the store time zone
 * and an order filter that defaults to ALL.
 */
package com.fendevan.storeapp.general;

import android.database.Cursor;

import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.EnumCICmd;

import java.util.ArrayList;
import java.util.TimeZone;

public class CITestCmd {
	public String strSIPDestination = "";
	public EnumCICmd eCmd = EnumCICmd.NONE;
	public ArrayList<String> alParam = new ArrayList<String>();

	public Object obj;
	public Cursor c;

	public TimeZone storeTimeZone;
	public EnumBookingStatusFilter eOrderListFilter = EnumBookingStatusFilter.ALL;
}
