/*
 * Keeps the date window shown by the booking calendar. The window runs from iDatesBeforeToday days
 * before the reference day to iDatesAfterToday days after it, is stretched when the store's open
 * period on the last day runs later, and both ends are truncated to midnight. initDate must run
 * first, because setReferenceDate reads the stored custom info's time zone and workday filter.
 * Only the first reference date also becomes the selected day.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.Calendar;

public class BookingCalendar {
    private int iDatesBeforeToday = 0;
    private int iDatesAfterToday = 14;
    public Calendar cStartDate;
    public Calendar cEndDate;
    private Calendar cSelectedDay;
    private StoreAppCustomInfo storeAppCustomInfo = null;

    public IndexLinkedHashMap<String, IntHolder> ilhmOrderCountByDate = new IndexLinkedHashMap<String, IntHolder>();

    public void initDate(StoreAppCustomInfo storeAppCustomInfo)
    {
        this.storeAppCustomInfo = storeAppCustomInfo;
        setReferenceDate(null);
    }

    public void setReferenceDate(Calendar cSelectedDay)
    {
        // A null argument means now, corrected to the server clock in the store time zone.
        if (cSelectedDay == null)
        {
            cSelectedDay = StoreAppUtils.getSIPServerCorrectedNow(storeAppCustomInfo.timeZone);
        }

        // Only the first call seeds the selected day, so later moves of the window leave the
        // selection alone.
        if (this.cSelectedDay == null)// for first entry page
            this.cSelectedDay = (Calendar) cSelectedDay.clone();

        cStartDate = (Calendar) cSelectedDay.clone();
        cEndDate = (Calendar) cSelectedDay.clone();

        // With the defaults 0 and 14, a reference day of the 10th gives a window from the 10th to
        // the 24th.
        cStartDate.add(Calendar.DAY_OF_YEAR, 0-iDatesBeforeToday);
        cEndDate.add(Calendar.DAY_OF_YEAR, iDatesAfterToday);

        // Suppose the 24th's open duration ends at 02:00 on the 25th. The end then moves to that
        // time, and truncation below makes it the 25th at midnight.
        StartEndDateTime startEndDateTime = storeAppCustomInfo.workdayFilter.getOpenDuration(cEndDate);
        if (startEndDateTime != null)
        {
            if (startEndDateTime.dtEndDateTime.after(cEndDate))
            {
                cEndDate = (Calendar) startEndDateTime.dtEndDateTime.clone();
            }
        }

        // truncate both dates to the start of their day
        {
            cEndDate.set(Calendar.HOUR_OF_DAY, cEndDate.getActualMinimum(Calendar.HOUR_OF_DAY));
            cEndDate.set(Calendar.MINUTE, cEndDate.getActualMinimum(Calendar.MINUTE));
            cEndDate.set(Calendar.SECOND, cEndDate.getActualMinimum(Calendar.SECOND));
            cEndDate.set(Calendar.MILLISECOND, cEndDate.getActualMinimum(Calendar.MILLISECOND));

            // getTimeInMillis makes the Calendar recompute its time after the field sets.
            cEndDate.getTimeInMillis();

            cStartDate.set(Calendar.HOUR_OF_DAY, cStartDate.getActualMinimum(Calendar.HOUR_OF_DAY));
            cStartDate.set(Calendar.MINUTE, cStartDate.getActualMinimum(Calendar.MINUTE));
            cStartDate.set(Calendar.SECOND, cStartDate.getActualMinimum(Calendar.SECOND));
            cStartDate.set(Calendar.MILLISECOND, cStartDate.getActualMinimum(Calendar.MILLISECOND));

            cStartDate.getTimeInMillis();
        }
    }

    /**
     * This stores the given Calendar itself, not a copy, so later changes to it show here.
     */
    public void setSeleceteDate(Calendar cSelectedDay)
    {
        this.cSelectedDay = cSelectedDay;
    }

    public int getDatesAfterToday()
    {
        return iDatesAfterToday;
    }

    public Calendar getSelectedDate()
    {
        return cSelectedDay;
    }
}
