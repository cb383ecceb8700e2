/*
 * Answers opening-hour questions for one weekday, joining an open entry with the next one when
 * they lie within 30 minutes of each other. DayJudge checks whether a date is that weekday, or the
 * day after when hours cross midnight. DateTimeJudge cuts the query to the minute, maps it onto
 * fixed 1970 days and returns the first open entry, joined where possible, that covers it, placed
 * on the caller's date. The constructor sets the weekday, zone, hours and the open and overnight
 * flags both queries depend on; setWeekDay can later move the filter to another weekday.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

//In WDWeeklyFilter, we use any of any year to go through the yearly calendar, after we find it.... We will change to 1970 year for mapping.

public class WDWeeklyFilter extends IWorkdayJudgement {

    private final int ZEROYEAR = 1970;
    /**
     * Compared with Calendar.DAY_OF_WEEK, so it must be one of Calendar's weekday values, 1 for
     * Sunday to 7 for Saturday, to ever match.
     */
    private int iWeekDay;

    public WDWeeklyFilter(int _iWeekDay,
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
        // No entries means closed: DateTimeJudge then returns null for every time.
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

    public WDWeeklyFilter(int _iWeekDay,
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

    /**
     * The value is stored without a range check.
     */
    public void setWeekDay(int iWeekDay){
        this.iWeekDay = iWeekDay;
    }

    @Override
    public IWorkdayJudgement DayJudge(Calendar cal){
        if(cal==null)
            return null;
        Calendar cl = (Calendar) cal.clone();

        // Read in the calendar's own zone, while isInDateDuration and DateTimeJudge use the
        // filter's zone.
        int iCurrDay = cl.get(cl.DAY_OF_WEEK);
        if(iCurrDay == iWeekDay)
            return this;

        // With overnight hours the day after the weekday also answers, so a Friday filter matches
        // Saturday.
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
        // 18:00:45 counts as 18:00 and matches an entry ending at 18:00.
        cl.set(Calendar.MILLISECOND, cl.getActualMinimum(Calendar.MILLISECOND));
        long lTimes = cl.getTimeInMillis();
        if(!this.bOpen)
            return null;

        boolean bFind = false;
        int iCurrDay = cl.get(cl.DAY_OF_WEEK);
        if(iCurrDay == iWeekDay){
            bFind = true;

            // Keeps the time of day and moves it to 1 January 1970, the base day of the stored
            // entries.
            cl.set(Calendar.YEAR, ZEROYEAR);
            cl.set(Calendar.DAY_OF_YEAR, cl.getActualMinimum(Calendar.DAY_OF_YEAR));
            long lNewTimes = cl.getTimeInMillis();
        }else if(hasOverDayTime){
            // Only the day before is tried; when it is the weekday the time goes to 2 January
            // 1970, where overnight entries end.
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

                // Only the next entry in list order can be joined, and only once: a third entry
                // never extends the span.
                if(k+1<alOpenHours.size())
                    endOpn = alOpenHours.get(k+1);

                Calendar st = startOpn.getStartTime();
                Calendar ed = startOpn.getEndTime();

                //Extend to the next open hours if the gap between them is at most 30 minutes
                if(endOpn!=null) {
                    // The next entry must be open; the gap in minutes is truncated and its sign
                    // dropped, so an overlap of up to 30 minutes also joins.
                    if(endOpn.getIsOpen() == EnumYesNo.YES
                            && Math.abs(TimeUnit.MILLISECONDS.toMinutes(
                            endOpn.getStartTime().getTimeInMillis() -
                                    startOpn.getEndTime().getTimeInMillis() )) <= 30){

                        ed = endOpn.getEndTime();
                    }
                }

                // Inclusive bounds; the first open entry in list order whose span covers the time
                // wins.
                if(st.compareTo(cl) <=0 && ed.compareTo(cl) >= 0
                        && startOpn.getIsOpen() == EnumYesNo.YES){

                    st = (Calendar) st.clone();
                    ed = (Calendar) ed.clone();
                    // Day offsets are taken against the mapped query. Example: entry 22:00 on day
                    // 1 to 02:00 on day 2, weekday Tuesday, query Wednesday 01:00: cl is day 2,
                    // iStDiff is -1 and iEdDiff is 0, giving 22:00 Tuesday to 02:00 Wednesday.
                    int iStDiff = st.get(Calendar.DAY_OF_YEAR) - cl.get(Calendar.DAY_OF_YEAR);
                    int iEdDiff = ed.get(Calendar.DAY_OF_YEAR) - cl.get(Calendar.DAY_OF_YEAR);
                    // The matched hours are moved onto the caller's year and day, keeping their day offsets.
                    st.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    st.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                    st.add(Calendar.DAY_OF_YEAR, iStDiff);
                    lTimes = st.getTimeInMillis();
                    ed.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    ed.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                    ed.add(Calendar.DAY_OF_YEAR, iEdDiff);
                    lTimes = ed.getTimeInMillis();

                    // The span is built without setting its open flag.
                    return new StoreOpenHours(st, ed);
                }
            }
        }

        return null;
    }

    @Override
    public boolean isInDateDuration(Calendar cl){
        // Sets the filter's zone on the passed calendar before reading its weekday, so the
        // caller's calendar is changed.
        cl.setTimeZone(timeZone);
        int iCurrDay = cl.get(cl.DAY_OF_WEEK);
        return iCurrDay == iWeekDay;
    }

    @Override
    public WDWeeklyFilter clone(){
        // Each entry is cloned into a new list; the open flag and base settings are then copied
        // onto the new filter.
        ArrayList<StoreOpenHours> al = new ArrayList<>();
        for(StoreOpenHours st:alOpenHours){
            al.add(st.clone());
        }

        WDWeeklyFilter wf = new WDWeeklyFilter(this.iWeekDay,
                this.timeZone, al, strDisplayName);
        wf.setIsOpen(this.getIsOpen());
        copySettingsTo(wf);
        return wf;
    }
}
