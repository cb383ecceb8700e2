/*
 * Records the points tied to one order id and time; cTimeStamp starts null.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class PointsHistory
{
	public String strOrderId;
	public Calendar cTimeStamp;
	public Double dPoints;
	
	public PointsHistory()
	{
		strOrderId = "";
		dPoints = 0.0;
	}
}
