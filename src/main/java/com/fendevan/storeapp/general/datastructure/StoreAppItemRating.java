/*
 * Holds one rating; text fields start empty, the date starts null, and _id and iRating keep Java's
 * default 0.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class StoreAppItemRating
{
	public int _id;
	public String strName;
	public String strComment;
	public int iRating;
	public Calendar cRatingDate;
	public String strItemID;
	public String strProfileImagePathName;
	public String strSipAccount;
	
	public StoreAppItemRating()
	{
		strName = strComment = strItemID = strProfileImagePathName = strSipAccount = "";
		cRatingDate = null;
	}
}
