/*
 * Plain record of one calendar event: a title, start and end times, and two record ids.
 */
package com.fendevan.storeapp.general;

import java.util.Calendar;

public class CalendarEvent {
    public int _id;
    public int iAndroidCalendarDBRecordid;
    public String strTitle = "";
    public Calendar cStartDate;
    public Calendar cEndDate;
}
