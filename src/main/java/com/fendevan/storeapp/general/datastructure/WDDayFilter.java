/*
 * Answers opening-hour questions for one date range, joining an open entry with the next one when
 * little time separates them. DayJudge tells whether a date belongs to the range, also counting
 * the day after when any entry crosses midnight. DateTimeJudge maps the query onto fixed 1970
 * days, finds the first open entry whose joined span covers it and returns that span placed on the
 * caller's date. The constructor copies the range, takes its zone from the start date and sets the
 * open and overnight flags the two queries read.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class WDDayFilter extends IWorkdayJudgement {

    /**
     * Year the query is moved to so its time of day can be compared with stored entries on the
     * same 1970 days.
     */
    private final int ZEROYEAR = 1970;

    private Calendar startDate;
    private Calendar endDate;
    private String strGroupId = "";

    public WDDayFilter(Calendar _startDate,
                       Calendar _endDate,
                       ArrayList<StoreOpenHours> _alOpenHours,
                       String _strDisplayName,
                       String _strGroupId)
    {
        super();

        // Start and end must be non-null; cloning keeps the range fixed if the caller later
        // changes its calendars.
        startDate = (Calendar) _startDate.clone();
        endDate = (Calendar) _endDate.clone();
        this.timeZone = _startDate.getTimeZone();

        strGroupId = _strGroupId;

        if(_strDisplayName!=null)
            this.strDisplayName = _strDisplayName;

        this.alOpenHours.clear();
        // With no entries the filter is closed and DateTimeJudge returns null for every time.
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

    @Override
    public EnumWorkDayFilterType getType(){
        return EnumWorkDayFilterType.DAY;
    }

    @Override
    public IWorkdayJudgement DayJudge(Calendar cal){
        if(cal==null)
            return null;
        Calendar cl = (Calendar) cal.clone();

        if(StoreAppUtils.isInDateDuration(cl, startDate, endDate))
            return this;

        // A date just after the range still matches when hours cross midnight, since the last
        // day's overnight hours reach into it.
        if(this.hasOverDayTime) {
            cl.add(Calendar.DAY_OF_YEAR, -1);
            if (StoreAppUtils.isInDateDuration(cl, startDate, endDate))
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
        // cal must be non-null, since it is cloned before any check; putting the clone in the
        // filter's zone makes its fields comparable to the stored hours.
        Calendar cl = (Calendar) cal.clone();
        cl.setTimeZone(timeZone);
        if(!this.bOpen)
            return null;

        //We use 1970/1/1 to mapping all open hours
        boolean bFind = false;

        Calendar clPrev = null;
        if(isInDateDuration(cl)){
            // The previous day's hours past midnight may still cover this time.
            Calendar clDay = (Calendar) cl.clone();
            clDay.add(Calendar.DAY_OF_YEAR, -1);
            boolean bPrevDay = hasOverDayTime && isInDateDuration(clDay);
            // Setting the year and then the first day of the year keeps the time of day, giving
            // that time on 1 January 1970.
            cl.set(Calendar.YEAR, ZEROYEAR);
            cl.set(Calendar.DAY_OF_YEAR, cl.getActualMinimum(Calendar.DAY_OF_YEAR));
            long lTimes = cl.getTimeInMillis();
            bFind = true;
            if(bPrevDay){
                clPrev = (Calendar) cl.clone();
                // clPrev is the same time on 2 January 1970, so early hours can fall in the
                // previous day's overnight entry when that day is also in the range.
                clPrev.add(Calendar.DAY_OF_YEAR, +1);
            }
        }else if(hasOverDayTime){
            // Reached only when the day is outside the range; if the day before is inside, the
            // time is put on 2 January 1970.
            cl.add(Calendar.DAY_OF_YEAR, -1);
            if(isInDateDuration(cl)){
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

                // Only the entry right after this one in list order is considered, and only one
                // step: a third entry is never added to the span.
                if(k+1<alOpenHours.size())
                    endOpn = alOpenHours.get(k+1);

                Calendar st = startOpn.getStartTime();
                Calendar ed = startOpn.getEndTime();

                //Extend to the next open hours if the gap between them is at most 30 minutes
                if(endOpn!=null) {
                    // The gap runs from this entry's end to the next one's start, truncated to
                    // whole minutes with its sign dropped: 12:00 to 12:30:40 gives 30 and joins,
                    // and a next entry starting up to 30 minutes before this one ends joins too.
                    if(Math.abs(TimeUnit.MILLISECONDS.toMinutes(
                            endOpn.getStartTime().getTimeInMillis() -
                                    startOpn.getEndTime().getTimeInMillis() )) <= 30
                            && endOpn.getIsOpen() == EnumYesNo.YES){

                        ed = endOpn.getEndTime();
                    }
                }

                Calendar clMatch = null;
                // Both bounds are inclusive; the real day is tried before the previous-day
                // mapping.
                if(st.compareTo(cl) <=0 && ed.compareTo(cl) >= 0)
                    clMatch = cl;
                else if(clPrev != null && st.compareTo(clPrev) <=0 && ed.compareTo(clPrev) >= 0)
                    clMatch = clPrev;
                // Only entries marked open can produce a result, even when the time lies inside a
                // closed entry's span.
                if(clMatch != null
                    && startOpn.getIsOpen() == EnumYesNo.YES){

                    // Example: entries 09:00 to 12:00 and 12:20 to 18:00 on day 1, query 12:10:
                    // the 20-minute gap joins them, 12:10 lies in 09:00 to 18:00, both shifts are
                    // 0, and the result is 09:00 to 18:00 on the caller's date.
                    int iStShift = st.get(Calendar.DAY_OF_YEAR) - clMatch.get(Calendar.DAY_OF_YEAR);
                    int iEdShift = ed.get(Calendar.DAY_OF_YEAR) - clMatch.get(Calendar.DAY_OF_YEAR);
                    st = (Calendar) st.clone();
                    ed = (Calendar) ed.clone();
                    // The result is placed on the caller's date, moved by the days each bound lies
                    // from the matched time; the joined end keeps the next entry's time.
                    st.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    st.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                    st.add(Calendar.DAY_OF_YEAR, iStShift);
                    ed.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    ed.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                    ed.add(Calendar.DAY_OF_YEAR, iEdShift);

                    // The span is built without setting its open flag.
                    return new StoreOpenHours(st, ed);
                }
            }
        }

        return null;
    }

    public String getGroupId(){
        return strGroupId;
    }

    public Calendar getStartDate(){
        // Returns the stored calendar, not a copy, so changing it moves the range; getEndDate does
        // the same.
        return startDate;
    }

    public Calendar getEndDate(){
        return endDate;
    }

    @Override
    public void setDisplayName(String _strDisplayName){
        this.strDisplayName = _strDisplayName;
    }

    @Override
    public boolean isInDateDuration(Calendar cl){
        // The calendar passed in keeps the filter's zone afterwards.
        cl.setTimeZone(timeZone);

        return StoreAppUtils.isInDateDuration(cl, startDate, endDate);
    }

    @Override
    public WDDayFilter clone(){

        ArrayList<StoreOpenHours> al = new ArrayList<>();
        // Each entry is cloned so the copy's list holds separate objects from this filter's list.
        for(StoreOpenHours g:alOpenHours){
            al.add(g.clone());
        }

        WDDayFilter gs = new WDDayFilter( (Calendar)startDate.clone(),
                                        (Calendar)endDate.clone(),
                                        al,
                                        strDisplayName,
                                        this.strGroupId);
        gs.setIsOpen(this.getIsOpen());
        // Copied again after construction so the flag carries over even when the list is empty.
        gs.hasOverDayTime = this.hasOverDayTime;
        copySettingsTo(gs);


        return gs;
    }
}
