/*
 * Answers opening-hour questions for one day of the week. DayJudge checks whether a date falls on
 * that weekday, or on the day after it when an entry crosses midnight. DateTimeJudge returns the
 * first stored entry covering a given moment, placed on the caller's date and keeping that entry's
 * open flag. The constructor records the weekday, the zone, the hours and whether any exist or
 * cross midnight, and both queries depend on those flags. Times are compared by moving the query,
 * cut to the minute, onto fixed 1970 days that line up with the stored entries.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

//In WDAppWeeklyFilter, we use any of any year to go through the yearly calendar, after we find it.... We will change to 1970 year for mapping.

public class WDAppWeeklyFilter extends IWorkdayJudgement {

    private final int ZEROYEAR = 1970;
    /**
     * Compared with Calendar.DAY_OF_WEEK, so it only ever matches when given as one of Calendar's
     * weekday values, 1 for Sunday to 7 for Saturday.
     */
    private int iWeekDay;

    public WDAppWeeklyFilter(int _iWeekDay,
                             TimeZone _timeZone,
                             ArrayList<StoreOpenHours> _alOpenHours,
                             String _strDisplayName){
        super();

        this.iWeekDay = _iWeekDay;

        // A null zone keeps the inherited timeZone field as it was.
        if(_timeZone!=null)
            this.timeZone = _timeZone;

        if(_strDisplayName!=null)
            this.strDisplayName = _strDisplayName;

        this.alOpenHours.clear();
        // No entries means closed: DateTimeJudge returns null for every time.
        if(_alOpenHours==null || _alOpenHours.size()==0){
            this.bOpen = false;
            return;
        }
        this.bOpen = true;

        for(StoreOpenHours soh:_alOpenHours){
            if(soh.hasOverDay())
                this.hasOverDayTime = true;
            this.alOpenHours.add(soh);
        }
    }

    public WDAppWeeklyFilter(int _iWeekDay,
                             TimeZone _timeZone,
                             ArrayList<StoreOpenHours> _alOpenHours){
        this(_iWeekDay, _timeZone, _alOpenHours, "");
    }

    @Override
    public EnumWorkDayFilterType getType(){
        return EnumWorkDayFilterType.WEEKLY;
    }

    public int getWeekDay() {
        return iWeekDay;
    }

    @Override
    public IWorkdayJudgement DayJudge(Calendar cal){
        if(cal==null)
            return null;
        Calendar cl = (Calendar) cal.clone();

        // The weekday is read in the calendar's own zone here, unlike isInDateDuration and
        // DateTimeJudge, which use the filter's zone.
        int iCurrDay = cl.get(cl.DAY_OF_WEEK);
        if(iCurrDay == iWeekDay)
            return this;

        // With overnight hours the day after the weekday also qualifies, so a Friday filter
        // answers for Saturday.
        if(this.hasOverDayTime) {
            cl.add(Calendar.DAY_OF_YEAR, -1);
            iCurrDay = cl.get(cl.DAY_OF_WEEK);
            if (iCurrDay == iWeekDay)
                return this;
        }

        return null;
    }

    @Override
    public IWorkdayJudgement DayJudge(String strDate){
        Calendar cal = StoreAppUtils.getCalendarFromStr(strDate);
        return DayJudge(cal);
    }

    @Override
    public StoreOpenHours DateTimeJudge(Calendar cal) {
        if(cal==null)
            return null;
        Calendar cl = (Calendar) cal.clone();
        cl.setTimeZone(timeZone);

        //We use 1970/1/1 to mapping all open hours
        cl.set(Calendar.SECOND, cl.getActualMinimum(Calendar.SECOND));
        // With the seconds cleared just before, the query is compared at minute precision:
        // 10:00:59 counts as 10:00 and still matches an entry ending at 10:00.
        cl.set(Calendar.MILLISECOND, cl.getActualMinimum(Calendar.MILLISECOND));
        long lTimes = cl.getTimeInMillis();
        if(!this.bOpen)
            return null;

        boolean bFind = false;
        int iCurrDay = cl.get(cl.DAY_OF_WEEK);
        if(iCurrDay == iWeekDay){
            bFind = true;

            // Moves the query to the same time of day on 1 January 1970, the base day of the
            // stored entries.
            cl.set(Calendar.YEAR, ZEROYEAR);
            cl.set(Calendar.DAY_OF_YEAR, cl.getActualMinimum(Calendar.DAY_OF_YEAR));
            long lNewTimes = cl.getTimeInMillis();
        }else if(hasOverDayTime){
            // Only the day before is tested; if it is the weekday, the time is placed on 2 January
            // 1970, where an overnight entry's end lies.
            cl.add(Calendar.DAY_OF_YEAR, -1);
            iCurrDay = cl.get(cl.DAY_OF_WEEK);
            if(iCurrDay == iWeekDay){
                bFind = true;

                cl.set(Calendar.YEAR, ZEROYEAR);
                cl.set(Calendar.DAY_OF_YEAR, cl.getActualMinimum(Calendar.DAY_OF_YEAR));
                cl.add(Calendar.DAY_OF_YEAR, +1);

            }
        }

        if(bFind){
            for(int k=0; k<alOpenHours.size(); k++){
                StoreOpenHours startOpn = alOpenHours.get(k);
                StoreOpenHours endOpn = null;

                if(k+1<alOpenHours.size())
                    endOpn = alOpenHours.get(k+1);

                Calendar st = startOpn.getStartTime();
                Calendar ed = startOpn.getEndTime();

                // Bounds are inclusive and the first entry in list order that covers the time is
                // returned.
                if(st.compareTo(cl) <=0 && ed.compareTo(cl) >= 0){

                    st = (Calendar) st.clone();
                    ed = (Calendar) ed.clone();
                    // The entry's day span is kept: for 22:00 on day 1 to 02:00 on day 2 it is 1,
                    // so the result starts at 22:00 on the caller's date and ends at 02:00 the
                    // next day.
                    int iDayOffset = ed.get(Calendar.DAY_OF_YEAR) - st.get(Calendar.DAY_OF_YEAR);
                    st.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    st.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                    lTimes = st.getTimeInMillis();
                    ed.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    ed.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                    ed.add(Calendar.DAY_OF_YEAR, iDayOffset);
                    lTimes = ed.getTimeInMillis();

                    StoreOpenHours soh = new StoreOpenHours(st, ed);
                    soh.setIsOpen(startOpn.getIsOpen());
                    return soh;
                }
            }
        }

        return null;
    }

    @Override
    public boolean isInDateDuration(Calendar cl){
        // Sets the filter's zone on the calendar passed in before reading its weekday, so the
        // caller's calendar is changed.
        cl.setTimeZone(timeZone);
        int iCurrDay = cl.get(cl.DAY_OF_WEEK);
        return iCurrDay == iWeekDay;
    }

    @Override
    public WDAppWeeklyFilter clone(){
        // Each entry is cloned into a new list, then the open flag and the base settings are
        // copied onto the new filter.
        ArrayList<StoreOpenHours> al = new ArrayList<>();
        for(StoreOpenHours st:alOpenHours){
            al.add(st.clone());
        }

        WDAppWeeklyFilter wf = new WDAppWeeklyFilter(this.iWeekDay,
                this.timeZone, al, strDisplayName);
        wf.setIsOpen(this.getIsOpen());
        copySettingsTo(wf);
        return wf;
    }
}
