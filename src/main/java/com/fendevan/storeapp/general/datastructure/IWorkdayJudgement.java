/*
 * Shared logic for a store's working-day filter: it holds a day's opening-hour entries, an open
 * flag and minute and capacity settings, and turns them into concrete time ranges on a given date.
 * getOpenHours places each open entry on that date and can stretch each end by the standard
 * duration. getClosedHours either takes the entries marked closed (weekly and day filters) or
 * builds the gaps around the stretched open ranges. isAcrossClosedTime and
 * getAcrossClosedTimeString use those closed ranges to tell whether a start-to-end span touches
 * one, and to show that range as HH:mm text.
 */
package com.fendevan.storeapp.general.datastructure;

import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class IWorkdayJudgement {
    private String TAG = "IWorkdayJudgement";
    //filter display name
    String strDisplayName = "";
    ArrayList<StoreOpenHours> alOpenHours = new ArrayList<StoreOpenHours>();
    boolean bOpen = false;
    boolean hasOverDayTime;
    TimeZone timeZone = TimeZone.getDefault();

    /**
     * These minute and capacity settings start at -1; while iStandardDurationMinutes is -1,
     * getOpenHours gives the last open range no extension.
     */
    public int iStandardDurationMinutes = -1;
    public int iBufferMinutes = -1;
    public int iBoxDurationMinutes = -1;

    public int iPeriodMinutes = -1;
    public int iMaxPeople = -1;
    public int iMaxOrder = -1;


    public abstract EnumWorkDayFilterType getType();
    public abstract StoreOpenHours DateTimeJudge(Calendar inTime);
    abstract IWorkdayJudgement DayJudge(String strDate);
    abstract IWorkdayJudgement DayJudge(Calendar date);
    abstract boolean isInDateDuration(Calendar date);

    public String getDisplayName() {
        return strDisplayName;
    }
    public void setDisplayName(String strDisplayName) {
        this.strDisplayName = strDisplayName;
    }
    public final boolean getIsOpen() {
        return this.bOpen;
    }
    public void setIsOpen(boolean bOpen) {
        this.bOpen = bOpen;
    }

    /** Gives a clone this filter's minute and capacity settings. */
    final void copySettingsTo(IWorkdayJudgement copy) {
        // Only these six numbers are copied; the display name, open flag, opening hours and time
        // zone stay as they are on the copy.
        copy.iStandardDurationMinutes = this.iStandardDurationMinutes;
        copy.iBufferMinutes = this.iBufferMinutes;
        copy.iBoxDurationMinutes = this.iBoxDurationMinutes;
        copy.iPeriodMinutes = this.iPeriodMinutes;
        copy.iMaxPeople = this.iMaxPeople;
        copy.iMaxOrder = this.iMaxOrder;
    }

    public final int getStandardDurationMinutes()
    {
        return iStandardDurationMinutes;
    }
    public final int getBufferMinutes()
    {
        return  iBufferMinutes;
    }
    public final int getBoxDurationMinutes()
    {
        return iBoxDurationMinutes;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    /**
     * Returns the live list, so changes made through it alter every later range calculation.
     */
    public ArrayList<StoreOpenHours> getOpenHours()
    {

        return this.alOpenHours;
    }


    /**
     * Returns null when the filter is closed; otherwise it returns one range per entry marked
     * open, in list order. Entries marked closed are skipped, so the list may be empty.
     */
    private ArrayList<StartEndDateTime> getOpenHours(Calendar inCalendarDate, boolean bAddBufferAndFinalEndTimeMinute)
    {
        if (!this.bOpen) {
            return null;
        }
        ArrayList<StartEndDateTime> al = new ArrayList<StartEndDateTime>();
        for(StoreOpenHours tmp : this.alOpenHours)
        {
            if (tmp.getIsOpen() == EnumYesNo.YES)
            {
                StartEndDateTime se = new StartEndDateTime();
                se.dtStartDateTime = (Calendar)tmp.getStartTime().clone();
                // Only the year and day of year are taken from the input date, so the entry's own
                // hour, minute and second are kept.
                se.dtStartDateTime.set(Calendar.YEAR, inCalendarDate.get(Calendar.YEAR));
                se.dtStartDateTime.set(Calendar.DAY_OF_YEAR, inCalendarDate.get(Calendar.DAY_OF_YEAR));
                // recompute the calendar fields
                se.dtStartDateTime.getTimeInMillis();
                se.dtEndDateTime = (Calendar)tmp.getEndTime().clone();
                se.dtEndDateTime.set(Calendar.YEAR, inCalendarDate.get(Calendar.YEAR));
                se.dtEndDateTime.set(Calendar.DAY_OF_YEAR, inCalendarDate.get(Calendar.DAY_OF_YEAR));
                se.dtEndDateTime.getTimeInMillis();
                // The stored end's day of year counts days from the start day: 1 keeps the end on
                // the input date and 2 moves it to the next day, as for a range ending after
                // midnight.
                se.dtEndDateTime.add(Calendar.DAY_OF_YEAR, tmp.getEndTime().get(Calendar.DAY_OF_YEAR) - 1);
                al.add(se);
            }
        }
        // extend each end time up to the next start, at most by the standard duration
        if (bAddBufferAndFinalEndTimeMinute)
        {
            for (int i = 0; i < al.size(); i++) {
                StartEndDateTime latest = al.get(i);
                long minutes = 0;
                // Gaps are taken between neighbours in list order, so the entries are expected to
                // be sorted by start time.
                if (i < al.size() - 1) {
                    StartEndDateTime next = al.get(i + 1);
                    // The gap is measured from this end to the next start, so an extension never
                    // reaches past the next start.
                    minutes = TimeUnit.MILLISECONDS.toMinutes(next.dtStartDateTime.getTimeInMillis() - latest.dtEndDateTime.getTimeInMillis());
                }
                else //last one time
                {
                    minutes = this.iStandardDurationMinutes;
                }
                // A gap of zero or less, as with touching or overlapping ranges, leaves the end
                // unchanged. E.g. with end 12:00, next start 12:20 and standard 30, the gap of 20
                // is used and the end becomes 12:19:59; with the next start at 13:00, the cap of
                // 30 gives 12:29:59.
                if (minutes > 0) {
                    if (minutes < this.iStandardDurationMinutes)
                        latest.dtEndDateTime.add(Calendar.MINUTE, (int) minutes);
                    else {
                        latest.dtEndDateTime.add(Calendar.MINUTE, this.iStandardDurationMinutes);
                    }
                    // The one-second pull-back keeps the extended end just before the minute it
                    // reached.
                    latest.dtEndDateTime.add(Calendar.SECOND, -1);
                }
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "getOpenHours minuteGap=" + minutes + ", sedt start= " + StoreAppUtils.getDateTimeStringDash(latest.dtStartDateTime) +  ", end=" + StoreAppUtils.getDateTimeStringDash(latest.dtEndDateTime));
                }

            }
        }
        return al;
    }

    /**
     * Returns the closed ranges on the input date, in the order of the entries or of the day's
     * gaps; the result is never null.
     */
    private ArrayList<StartEndDateTime> getClosedHours(Calendar inCalendarDate)
    {
        ArrayList<StartEndDateTime> al = new ArrayList<StartEndDateTime>();
        // Weekly and day filters read closed periods straight from the entries marked NO; every
        // other filter derives them as the gaps between the stretched open ranges.
        if( (this instanceof WDAppWeeklyFilter) || (this instanceof WDAppDayFilter)) {
            ArrayList<StoreOpenHours> sohs = this.getOpenHours();
            for (int i = 0; i < sohs.size(); i++) {
                StoreOpenHours each = sohs.get(i);
                if (each.getIsOpen() == EnumYesNo.NO) {
                    Calendar startTime = each.getStartTime();
                    Calendar endTime = each.getEndTime();
                    StartEndDateTime closeSED = new StartEndDateTime();
                    closeSED.dtStartDateTime = (Calendar)inCalendarDate.clone();
                    closeSED.dtStartDateTime .set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                    closeSED.dtStartDateTime .set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
                    closeSED.dtStartDateTime .set(Calendar.SECOND, 0);
                    closeSED.dtStartDateTime .set(Calendar.MILLISECOND, 0);

                    closeSED.dtStartDateTime .getTimeInMillis();

                    closeSED.dtEndDateTime = (Calendar)inCalendarDate.clone();
                    closeSED.dtEndDateTime .set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
                    closeSED.dtEndDateTime .set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
                    closeSED.dtEndDateTime .set(Calendar.SECOND, 0);
                    closeSED.dtEndDateTime .set(Calendar.MILLISECOND, 0);
                    closeSED.dtEndDateTime.getTimeInMillis();
                    // A stored end day of month above 1 marks a closed period that runs past
                    // midnight, so the end moves to the next day.
                    if (endTime.get(Calendar.DAY_OF_MONTH) > 1) {
                        closeSED.dtEndDateTime .add(Calendar.DAY_OF_MONTH, 1);
                    }
                    closeSED.dtEndDateTime.getTimeInMillis();
                    al.add(closeSED);
                }
            }
        }
        else {
            ArrayList<StartEndDateTime> allDayOpenHours = getOpenHours(inCalendarDate, true);
            Calendar calendarStartTime = (Calendar) inCalendarDate.clone();
            // The day's bounds run from its first to its last millisecond, 00:00:00.000 to
            // 23:59:59.999.
            calendarStartTime.set(Calendar.HOUR_OF_DAY, calendarStartTime.getActualMinimum(Calendar.HOUR_OF_DAY));
            calendarStartTime.set(Calendar.MINUTE, calendarStartTime.getActualMinimum(Calendar.MINUTE));
            calendarStartTime.set(Calendar.SECOND, calendarStartTime.getActualMinimum(Calendar.SECOND));
            calendarStartTime.set(Calendar.MILLISECOND, calendarStartTime.getActualMinimum(Calendar.MILLISECOND));
            calendarStartTime.getTimeInMillis();

            Calendar calendarEndTime = (Calendar) inCalendarDate.clone();
            calendarEndTime.set(Calendar.HOUR_OF_DAY, calendarEndTime.getActualMaximum(Calendar.HOUR_OF_DAY));
            calendarEndTime.set(Calendar.MINUTE, calendarEndTime.getActualMaximum(Calendar.MINUTE));
            calendarEndTime.set(Calendar.SECOND, calendarEndTime.getActualMaximum(Calendar.SECOND));
            calendarEndTime.set(Calendar.MILLISECOND, calendarEndTime.getActualMaximum(Calendar.MILLISECOND));
            calendarEndTime.getTimeInMillis();

            // A closed filter, or one with no open entries, is treated as closed for the whole
            // day.
            if (allDayOpenHours == null || allDayOpenHours.size() == 0) {
                StartEndDateTime sedt = new StartEndDateTime();
                sedt.dtStartDateTime = calendarStartTime;
                sedt.dtEndDateTime = calendarEndTime;
                al.add(sedt);
            } else {
                StartEndDateTime latest = allDayOpenHours.get(0);
                // The leading gap exists only when the first open range starts after midnight, and
                // it ends one second before that start; e.g. 00:00:00 to 08:59:59 for a 09:00
                // opening.
                if (  latest.dtStartDateTime.after( calendarStartTime) ){
                    StartEndDateTime tmp = new StartEndDateTime();
                    tmp.dtStartDateTime = calendarStartTime;
                    tmp.dtEndDateTime = (Calendar) allDayOpenHours.get(0).dtStartDateTime.clone();
                    tmp.dtEndDateTime.add(Calendar.SECOND, -1);
                    // Minutes are truncated, so a gap must last at least 11 whole minutes to be
                    // kept; shorter slivers are dropped.
                    if (TimeUnit.MILLISECONDS.toMinutes(tmp.dtEndDateTime.getTimeInMillis() - tmp.dtStartDateTime.getTimeInMillis()) > 10) {
                        al.add(tmp);
                    }
                }
                if (allDayOpenHours.size() > 1) {
                    for (int i = 0; i < allDayOpenHours.size() - 1; i++) {
                        StartEndDateTime tmp = new StartEndDateTime();
                        // E.g. open ranges 09:00-12:00 and 13:00-18:00 with a standard duration of
                        // 30 stretch to ends 12:29:59 and 18:29:59. Here 12:29:59 moves up one
                        // minute to 12:30:59, clearing the seconds gives 12:30:00, and the gap
                        // ends at 12:59:59; that is 29 minutes, so the gap is kept.
                        tmp.dtStartDateTime = (Calendar) allDayOpenHours.get(i).dtEndDateTime.clone();

                        // move up to the next quarter hour, for example minute 14 => 15, 15 => 30
                        tmp.dtStartDateTime.add(Calendar.MINUTE, 15 - tmp.dtStartDateTime.get(Calendar.MINUTE) % 15);
                        tmp.dtStartDateTime.set(Calendar.SECOND, 0);
                        tmp.dtStartDateTime.getTimeInMillis();

                        tmp.dtEndDateTime = (Calendar) allDayOpenHours.get(i+1).dtStartDateTime.clone();
                        tmp.dtEndDateTime.add(Calendar.SECOND, -1);
                        if (BuildConfigWrapper.inDebug()) {
                            Log.d(TAG, "tmp.dtStartDateTime=" + StoreAppUtils.getDateTimeStringDash(tmp.dtStartDateTime) +", tmp.dtEndDateTime=" + StoreAppUtils.getDateTimeStringDash(tmp.dtEndDateTime) );
                        }
                        if (TimeUnit.MILLISECONDS.toMinutes(tmp.dtEndDateTime.getTimeInMillis() - tmp.dtStartDateTime.getTimeInMillis()) > 10) {
                            al.add(tmp);
                        }
                    }
                }
                //last
                StartEndDateTime last = allDayOpenHours.get(allDayOpenHours.size() -1);
                if( last.dtEndDateTime.before(calendarEndTime) )
                {
                    StartEndDateTime tmp = new StartEndDateTime();

                    // With the example above, the last range ends at 18:29:59, so the closing gap
                    // runs from 18:30:00 to the day's last millisecond.
                    tmp.dtStartDateTime= (Calendar) last.dtEndDateTime.clone();
                    tmp.dtStartDateTime.add(Calendar.MINUTE, 15 - tmp.dtStartDateTime.get(Calendar.MINUTE) % 15);
                    tmp.dtStartDateTime.set(Calendar.SECOND, 0);
                    tmp.dtStartDateTime.getTimeInMillis();
                    tmp.dtEndDateTime = calendarEndTime;
                    if (TimeUnit.MILLISECONDS.toMinutes(tmp.dtEndDateTime.getTimeInMillis() - tmp.dtStartDateTime.getTimeInMillis()) > 10) {
                        al.add(tmp);
                    }
                }
            }
        }
        return al;
    }
    /**
     * Returns the index, in getClosedHours order for the start's date, of the first closed range
     * that the span from startDateTime to endDateTime touches. It returns -1 when either time is
     * null, when the filter has no open range that day, or when nothing overlaps.
     */
    public int isAcrossClosedTime(Calendar startDateTime, Calendar endDateTime)
    {
        if(startDateTime == null  || endDateTime == null)
        {
            return -1;
        }
        ArrayList<StartEndDateTime> allDayOpenHours = getOpenHours(startDateTime, true);
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "isAcrossClosedTime start= " + StoreAppUtils.getDateTimeStringDash(startDateTime) + ", timezone=" + startDateTime.getTimeZone().getDisplayName() + ", end= " + StoreAppUtils.getDateTimeStringDash(endDateTime) +  ", timezone=" + endDateTime.getTimeZone().getDisplayName() );
        }
        if (allDayOpenHours == null || allDayOpenHours.size() == 0) {
            return -1;
        }

        ArrayList<StartEndDateTime> al = getClosedHours(startDateTime);
        for (int i = 0; i < al.size(); i++) {
            StartEndDateTime sed = al.get(i);
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "isAcrossClosedTime sedt, start= " + StoreAppUtils.getDateTimeStringDash(sed.dtStartDateTime) + ", timezone=" + sed.dtStartDateTime.getTimeZone().getDisplayName() + ", end= " + StoreAppUtils.getDateTimeStringDash(sed.dtEndDateTime) + ", timezone=" + sed.dtEndDateTime.getTimeZone().getDisplayName());
            }

            // Both ends count: a span overlaps when it starts no later than the closed end and
            // ends no earlier than the closed start. Calendar.compareTo compares instants, so
            // differing time zones do not matter, but only ranges on the start's date are checked.
            if (startDateTime.compareTo(sed.dtEndDateTime) <= 0) {
                if (endDateTime.compareTo(sed.dtStartDateTime) >= 0) {
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Returns the overlapping closed range as text such as 12:30 - 12:59, formatted in the start's
     * time zone, or an empty string when nothing overlaps or either time is null.
     */
    public String getAcrossClosedTimeString(Calendar startDateTime, Calendar endDateTime)
    {
        StringBuilder sb = new StringBuilder();

        if(startDateTime == null  || endDateTime == null)
        {
            return sb.toString();
        }
        SimpleDateFormat hmFormat =  new SimpleDateFormat("HH:mm");
        hmFormat.setTimeZone(startDateTime.getTimeZone());
        int iWithIndex = isAcrossClosedTime(startDateTime, endDateTime);
        if (iWithIndex > -1)
        {
            int index = 0;
            // The closed ranges are rebuilt here, and the one at the index found above is the one
            // shown.
            ArrayList<StartEndDateTime> closedHours = getClosedHours(startDateTime);
            for (StartEndDateTime closedTimeRange : closedHours)
            {
                if (index == iWithIndex)
                {
                    sb.append(hmFormat.format(closedTimeRange.dtStartDateTime.getTime())).append(" - ").append(hmFormat.format(closedTimeRange.dtEndDateTime.getTime()));
                }
                index++;
            }
        }

        return sb.toString();
    }
}
