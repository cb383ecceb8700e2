/*
 * Answers opening-hour questions for one date range. DayJudge tells whether a date belongs to the
 * range, also counting the day after it when any entry runs past midnight. DateTimeJudge finds the
 * entry covering a given moment and returns it moved onto the caller's date. The constructor
 * copies the range, takes the time zone from the start date and records whether any hours exist
 * and whether any cross midnight, and both queries read those flags. Times of day are compared by
 * moving the query onto fixed 1970 days that line up with the stored entries, and the first entry
 * in list order that covers the time wins.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class WDAppDayFilter extends IWorkdayJudgement {

    /**
     * Year the query is moved to before it is compared with the stored open hours, which must sit
     * on the same 1970 days for the comparison to hold.
     */
    private final int ZEROYEAR = 1970;

    private Calendar startDate;
    private Calendar endDate;
    private String strGroupId = "";

    public WDAppDayFilter(Calendar _startDate,
                       Calendar _endDate,
                       ArrayList<StoreOpenHours> _alOpenHours,
                       String _strDisplayName,
                       String _strGroupId)
    {
        super();

        // Both bounds are cloned so later changes to the caller's calendars do not move the range;
        // start and end must be non-null.
        startDate = (Calendar) _startDate.clone();
        endDate = (Calendar) _endDate.clone();
        // The filter's zone comes from the start date; isInDateDuration and DateTimeJudge put
        // query calendars into this zone before reading their fields.
        this.timeZone = _startDate.getTimeZone();

        strGroupId = _strGroupId;

        if(_strDisplayName!=null)
            this.strDisplayName = _strDisplayName;

        this.alOpenHours.clear();
        // Without entries the filter is closed and keeps no hours, so DateTimeJudge returns null
        // at once; hasOverDayTime is then left untouched by this constructor.
        if(_alOpenHours==null || _alOpenHours.size()==0){
            this.bOpen = false;
            return;
        }
        this.bOpen = true;

        for(StoreOpenHours soh:_alOpenHours){
            // One entry running past midnight is enough to make both queries also test the
            // previous day.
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

        // The range check here reads the calendar in its own zone, not the filter's zone.
        if(StoreAppUtils.isInDateDuration(cl, startDate, endDate))
            return this;

        // A time after midnight on the day after the range can still belong to the last day's
        // overnight hours, so the day before is tested too; a range ending on the 5th then also
        // answers for the 6th.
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
        // cal must be non-null, since it is cloned before any check; the clone is put in the
        // filter's zone so its mapped time of day matches the stored entries.
        Calendar cl = (Calendar) cal.clone();
        cl.setTimeZone(timeZone);
        if(!this.bOpen)
            return null;

        //We use 1970/1/1 to mapping all open hours
        boolean bFind = false;

        Calendar clPrev = null;
        // isInDateDuration also sets the zone of the calendar it is given; cl is already in that
        // zone here.
        if(isInDateDuration(cl)){
            // The previous day's hours past midnight may still cover this time.
            Calendar clDay = (Calendar) cl.clone();
            clDay.add(Calendar.DAY_OF_YEAR, -1);
            boolean bPrevDay = hasOverDayTime && isInDateDuration(clDay);
            // Setting the year and then the first day of the year keeps the hour, minute and
            // second, so the query becomes that time on 1 January 1970.
            cl.set(Calendar.YEAR, ZEROYEAR);
            cl.set(Calendar.DAY_OF_YEAR, cl.getActualMinimum(Calendar.DAY_OF_YEAR));
            long lTimes = cl.getTimeInMillis();
            bFind = true;
            if(bPrevDay){
                clPrev = (Calendar) cl.clone();
                // clPrev is the same time on 2 January 1970, where the end of an overnight entry
                // lies, so 01:00 can match the previous day's 22:00 to 02:00 hours.
                clPrev.add(Calendar.DAY_OF_YEAR, +1);
            }
        }else if(hasOverDayTime){
            // Reached only when the day itself is outside the range: if the day before is inside,
            // the time is mapped to 2 January 1970 to hit the tail of an overnight entry.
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

                if(k+1<alOpenHours.size())
                    endOpn = alOpenHours.get(k+1);

                Calendar st = startOpn.getStartTime();
                Calendar ed = startOpn.getEndTime();
                Calendar clMatch = null;
                // Both bounds are inclusive, so a time equal to an entry's start or end matches;
                // the real day is tried before the previous-day mapping.
                if(st.compareTo(cl) <=0 && ed.compareTo(cl) >= 0)
                    clMatch = cl;
                else if(clPrev != null && st.compareTo(clPrev) <=0 && ed.compareTo(clPrev) >= 0)
                    clMatch = clPrev;
                if(clMatch != null){

                    // Example: entry 22:00 on day 1 to 02:00 on day 2, query 01:00 matched through
                    // clPrev on day 2: iStShift is -1 and iEdShift is 0, so the result runs from
                    // 22:00 the day before the caller's date to 02:00 on it.
                    int iStShift = st.get(Calendar.DAY_OF_YEAR) - clMatch.get(Calendar.DAY_OF_YEAR);
                    int iEdShift = ed.get(Calendar.DAY_OF_YEAR) - clMatch.get(Calendar.DAY_OF_YEAR);
                    // The entry's own calendars are cloned so the stored hours are not changed.
                    st = (Calendar) st.clone();
                    ed = (Calendar) ed.clone();
                    // The matched hours are moved onto the caller's date, moved by the days each
                    // bound lies from the matched time.
                    st.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    st.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                    st.add(Calendar.DAY_OF_YEAR, iStShift);
                    ed.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    ed.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
                    ed.add(Calendar.DAY_OF_YEAR, iEdShift);

                    StoreOpenHours soh = new StoreOpenHours(st, ed);
                    // The result carries the open flag of the stored entry it came from.
                    soh.setIsOpen(startOpn.getIsOpen());
                    return soh;
                }
            }
        }

        return null;
    }

    public String getGroupId(){
        return strGroupId;
    }

    public Calendar getStartDate(){
        // Returns the held calendar itself, not a copy, so changing it changes this filter's
        // range; getEndDate does the same.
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
    public WDAppDayFilter clone(){

        // Each entry is cloned into a new list so the copy does not share the stored entry
        // objects.
        ArrayList<StoreOpenHours> al = new ArrayList<>();
        for(StoreOpenHours g:alOpenHours){
            al.add(g.clone());
        }

        WDAppDayFilter gs = new WDAppDayFilter( (Calendar)startDate.clone(),
                (Calendar)endDate.clone(),
                al,
                strDisplayName,
                this.strGroupId);
        gs.setIsOpen(this.getIsOpen());
        // Copied again after construction, so the flag carries over even when the copy was built
        // from an empty list.
        gs.hasOverDayTime = this.hasOverDayTime;
        copySettingsTo(gs);


        return gs;
    }
}
