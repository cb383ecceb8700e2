package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds an ordered list of day and time judgements; DayJudge returns a new instance holding only
 * the ones that match a given day.
 */
public class WorkdayFilter {
	
	private ArrayList<IWorkdayJudgement> alWorkDayFilter =new ArrayList<IWorkdayJudgement>();
	private boolean isFiltered= false;
	
	
	public ArrayList<IWorkdayJudgement> getAlWorkDayFilter() {
		return alWorkDayFilter;
	}

	public void addFilter(IWorkdayJudgement ijDayFilter){
		this.alWorkDayFilter.add(ijDayFilter);
	}
	
	public void addFilterFromHead(IWorkdayJudgement ijDayFilter){
		this.alWorkDayFilter.add(0, ijDayFilter);
	}
	public void clearFilter(){
		this.alWorkDayFilter.clear();		
	}
	

	/**
	 * @return the isFiltered
	 */
	public final boolean getFiltered() {
		return isFiltered;
	}



	//DayJudge convention ::
	// returns a filter object holding every judgement that matches the given day, otherwise null
	//   if there is day filter, it will be first item,  all time filters follow that
	
	public WorkdayFilter DayJudge(Calendar dtDayCalendar){
		if (dtDayCalendar ==null) return null;
		IWorkdayJudgement ijTemp=null;

		WorkdayFilter wdFilter = null;
		for (IWorkdayJudgement iJDayFilter: alWorkDayFilter){
			ijTemp = iJDayFilter.DayJudge(dtDayCalendar);
			if (ijTemp!=null){
				if (wdFilter == null) {
					wdFilter = new WorkdayFilter();
					// Only a matched result is marked filtered, so isOpen and getWebBookingLimit
					// on the unfiltered source list always give false and 0.
					wdFilter.isFiltered=true;
				}
				// DAY judgements go to the head so index 0 is the day filter, which DateTimeJudge,
				// isAcrossClosedTime and getClosedTimeString read; time filters keep their order
				// after it.
				if (ijTemp.getType() == EnumWorkDayFilterType.DAY) {
					wdFilter.addFilterFromHead(ijTemp);
				}
				else {
					wdFilter.addFilter(ijTemp);
				}
			}
		}
		
		return wdFilter;
	}
	
	//DateTimeJudge returns the open hours judged by the first filter matching the given day
	public StoreOpenHours DateTimeJudge(Calendar dtDayCalendar){
		if (dtDayCalendar ==null) return null;

		WorkdayFilter wdFilter = DayJudge(dtDayCalendar);
		if (wdFilter!=null && wdFilter.alWorkDayFilter.size()>0)
			return wdFilter.alWorkDayFilter.get(0).DateTimeJudge(dtDayCalendar);
		return null;
	}
	
	//getOpenDuration convention ::
	// return a StartEndDateTime representing the opening hours on the given day
	// return null, if no filter matches the day and the full day is not forced
	public StartEndDateTime getOpenDuration(Calendar dtDayCalendar){
		return getOpenDuration(dtDayCalendar, false);
	}

	
	public StartEndDateTime getOpenDuration(Calendar dtDayCalendar, boolean bForceExclude){
		if (dtDayCalendar ==null) return null;

		// Clones keep the caller's calendar unchanged, since the time zone and fields are set on
		// these copies.
		Calendar dtStartDayCalendar =(Calendar) dtDayCalendar.clone();
		Calendar dtEndDayCalenar =(Calendar) dtDayCalendar.clone();
		
		StartEndDateTime seDateTime = new StartEndDateTime();
		seDateTime.dtStartDateTime=dtStartDayCalendar;
		seDateTime.dtEndDateTime=dtEndDayCalenar;
		
		WorkdayFilter wdFilter = DayJudge(dtDayCalendar);
		
		int iTemp=0;
		boolean bExclude=bForceExclude;
		
		
		ArrayList<StoreOpenHours> alStoreOpenHourss=new ArrayList<StoreOpenHours>();
		
		
		// A day with no matching judgement gives null, unless bForceExclude asks for the full-day
		// range built below.
		if (wdFilter==null) {
			if (bExclude) {
				//do nothing, the full day range is used below
			}
			else return null;
		}

		if (wdFilter!=null){
			
			iTemp=0;
			
			for (IWorkdayJudgement IWD: wdFilter.getAlWorkDayFilter()){
				// The time zone comes from the first judgement only, which is the day filter when
				// one matched.
				if (iTemp==0) {
					dtStartDayCalendar.setTimeZone(IWD.getTimeZone());
					dtEndDayCalenar.setTimeZone(IWD.getTimeZone());
					iTemp++;
				}
				
				
				//match day
				if (IWD.isInDateDuration(dtDayCalendar)) {
					alStoreOpenHourss.addAll(IWD.alOpenHours);
				}
				else { //handle only the hours running over into the given day
					// Only hours running past midnight count here, as the part that spills into
					// the given day.
					for (StoreOpenHours osh:IWD.alOpenHours) {
						if (osh.hasOverDay()) {
							Calendar dtTempStart=(Calendar) osh.getStartTime().clone();
							Calendar dtTempEnd=(Calendar) osh.getEndTime().clone();
							
							
							// A start on day 1 is moved to day 2 at 00:00, so the duration below
							// covers only the time after midnight; e.g. 22:00 on day 1 to 02:00 on
							// day 2 gives 7,200,000 ms.
							if ((dtTempStart.get(Calendar.DAY_OF_YEAR) - 1) == 0) {
								dtTempStart.set(Calendar.DAY_OF_YEAR, dtTempStart.getActualMinimum(Calendar.DAY_OF_YEAR) + 1);
								dtTempStart.set(Calendar.HOUR_OF_DAY, dtTempStart.getActualMinimum(Calendar.HOUR_OF_DAY));
								dtTempStart.set(Calendar.MINUTE, dtTempStart.getActualMinimum(Calendar.MINUTE));
								dtTempStart.set(Calendar.SECOND, dtTempStart.getActualMinimum(Calendar.SECOND));
								dtTempStart.set(Calendar.MILLISECOND, dtTempStart.getActualMinimum(Calendar.MILLISECOND));
							}
							
							long l1 = dtTempEnd.getTimeInMillis();
							long l2 = dtTempStart.getTimeInMillis();
							
							//clear day of year information
							
							dtTempStart.set(Calendar.DAY_OF_YEAR, dtTempStart.getActualMinimum(Calendar.DAY_OF_YEAR));
							// Calling getTimeInMillis recomputes the calendar fields after the set
							// calls.
							dtTempStart.getTimeInMillis();
							
							// Added at the head so it is taken as the earliest opening.
							alStoreOpenHourss.add(0, new StoreOpenHours(
									dtTempStart,
									(int)((l1 - l2))));
						}
					}
				}
			}			
		}
		
		if (alStoreOpenHourss.size()>0){
			Calendar dtTime=alStoreOpenHourss.get(0).getStartTime();
			
			dtStartDayCalendar.set(Calendar.HOUR_OF_DAY, dtTime.get(Calendar.HOUR_OF_DAY));
			dtStartDayCalendar.set(Calendar.MINUTE, dtTime.get(Calendar.MINUTE));
			dtStartDayCalendar.set(Calendar.SECOND, dtStartDayCalendar.getActualMinimum(Calendar.SECOND));
			dtStartDayCalendar.set(Calendar.MILLISECOND, dtStartDayCalendar.getActualMinimum(Calendar.MILLISECOND));
			
			
			dtStartDayCalendar.getTimeInMillis();
			
			
			dtTime=alStoreOpenHourss.get(alStoreOpenHourss.size()-1).getEndTime();
			// An end on day 2 or later runs past midnight, so the end moves forward that many
			// days.
			if(dtTime.get(Calendar.DAY_OF_YEAR)>1){
				dtEndDayCalenar.add(Calendar.DAY_OF_YEAR,dtTime.get(Calendar.DAY_OF_YEAR) - 1);
			}
			
			dtEndDayCalenar.set(Calendar.HOUR_OF_DAY, dtTime.get(Calendar.HOUR_OF_DAY));
			dtEndDayCalenar.set(Calendar.MINUTE, dtTime.get(Calendar.MINUTE));
			dtEndDayCalenar.set(Calendar.SECOND, dtEndDayCalenar.getActualMinimum(Calendar.SECOND));
			dtEndDayCalenar.set(Calendar.MILLISECOND, dtEndDayCalenar.getActualMinimum(Calendar.MILLISECOND));
			
			// One minute is taken off so the end is the last open minute; a 22:00 close gives
			// 21:59.
			dtEndDayCalenar.add(Calendar.MINUTE, -1);
		}
		else {
			dtStartDayCalendar.set(Calendar.HOUR_OF_DAY, dtStartDayCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
			dtStartDayCalendar.set(Calendar.MINUTE, dtStartDayCalendar.getActualMinimum(Calendar.MINUTE));
			dtStartDayCalendar.set(Calendar.SECOND, dtStartDayCalendar.getActualMinimum(Calendar.SECOND));
			dtStartDayCalendar.set(Calendar.MILLISECOND, dtStartDayCalendar.getActualMinimum(Calendar.MILLISECOND));
			
			
			dtStartDayCalendar.getTimeInMillis();


			dtEndDayCalenar.set(Calendar.HOUR_OF_DAY, dtEndDayCalenar.getActualMaximum(Calendar.HOUR_OF_DAY));
			dtEndDayCalenar.set(Calendar.MINUTE, dtEndDayCalenar.getActualMaximum(Calendar.MINUTE));
			dtEndDayCalenar.set(Calendar.SECOND, dtEndDayCalenar.getActualMinimum(Calendar.SECOND));
			dtEndDayCalenar.set(Calendar.MILLISECOND, dtEndDayCalenar.getActualMinimum(Calendar.MILLISECOND));
			// With no opening hours the range is 00:00 to 23:59 minus one minute, that is 23:58.
			dtEndDayCalenar.add(Calendar.MINUTE, -1);

		}
		
		return seDateTime;
		
	}
	
	public String generateString(){
		
		//for display opening hours on order detail
		// goes through all filters; for every day filter with opening hours, outputs the first opening hours of that filter, one per line
		//if we get nothing, send back an empty string
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		
		StringBuilder sb= new StringBuilder();
		for (IWorkdayJudgement jwd:alWorkDayFilter){
			if (jwd instanceof WDDayFilter){
				WDDayFilter wdf=(WDDayFilter) jwd;
				sdf.setTimeZone(wdf.getTimeZone());
				if (wdf.alOpenHours.size()>0){
					if (sb.length()>0) sb.append("\n");
					StoreOpenHours osh=wdf.alOpenHours.get(0);
					sb.append(sdf.format(osh.getStartTime().getTime())).append("-")
					.append(sdf.format(osh.getEndTime().getTime()));
				}
			}
		}
		return sb.toString();
	}
	
	
	//generate the start and end date time for order book query
	//current rule ::
	//     the start date time is the beginning of the open duration's start day (or of the query day)
	
	// 	   if the query day is today and the same day end time is requested,
	//     the query date time is used as end date time
	
	//     else if the end date time is on the same day as the start date time, extend it to the end of that day
	
	
	public StartEndDateTime getOrderQueryDuration(Calendar calOrderQuery)
	{
		return getOrderQueryDuration(calOrderQuery, false);
	}
	
	public StartEndDateTime getOrderQueryDuration(Calendar calOrderQuery, boolean bUseQuerySameDayEndTime){
	
	// The current time is read in the query's own time zone, so the same-day check below compares
	// dates in one zone.
	Calendar dtNow = StoreAppUtils.getSIPServerCorrectedNow(calOrderQuery.getTimeZone());
	StartEndDateTime se  = getOpenDuration(calOrderQuery);
	
	Calendar dtStart=null;
	Calendar dtEnd=null;
	// With no open duration the range falls back to the query day.
	if (se==null){
		se = new StartEndDateTime();
		dtStart=(Calendar)calOrderQuery.clone();
	}
	else{
		dtStart=se.dtStartDateTime;
		dtEnd=se.dtEndDateTime;
	}
	
	dtStart.set(Calendar.HOUR_OF_DAY, dtStart.getActualMinimum(Calendar.HOUR_OF_DAY));
	dtStart.set(Calendar.MINUTE, dtStart.getActualMinimum(Calendar.MINUTE));
	dtStart.set(Calendar.SECOND, dtStart.getActualMinimum(Calendar.SECOND));
	dtStart.set(Calendar.MILLISECOND, dtStart.getActualMinimum(Calendar.MILLISECOND));
	dtStart.getTimeInMillis();
	
	
	if (dtEnd==null)
	{
		dtEnd=(Calendar)calOrderQuery.clone();
	}
	
	// Only for today, and only when asked, does the end stop at the query time instead of the end
	// of the day.
	if (StoreAppUtils.isSameDate(calOrderQuery, dtNow) &&  bUseQuerySameDayEndTime){
		dtEnd =(Calendar)calOrderQuery.clone();
	}
	else if (dtStart.get(Calendar.DAY_OF_YEAR)==dtEnd.get(Calendar.DAY_OF_YEAR)){
		dtEnd.set(Calendar.HOUR_OF_DAY, dtEnd.getActualMaximum(Calendar.HOUR_OF_DAY));
		dtEnd.set(Calendar.MINUTE, dtEnd.getActualMaximum(Calendar.MINUTE));
		dtEnd.set(Calendar.SECOND, dtEnd.getActualMaximum(Calendar.SECOND));
		dtEnd.set(Calendar.MILLISECOND, dtEnd.getActualMinimum(Calendar.MILLISECOND));
		
		dtEnd.getTimeInMillis();
	}

	se.dtStartDateTime=dtStart;
	se.dtEndDateTime=dtEnd;
	
	return se;
	}
	
	public boolean isOpen(){
		if (isFiltered){
			
			// if there is day only role, then you can depend on open status to judge if this is open.
			// if there is no filter, then you got not way but to assume it is open
			
			
			for (IWorkdayJudgement IWD : alWorkDayFilter ){
				// Only the first judgement's bOpen counts, and after DayJudge that is the day
				// filter when one matched.
				return IWD.bOpen;
			}
			return true;
		}
		return false;
	}

	public boolean isAcrossClosedTime(Calendar dtStart, Calendar dtEnd){
		IWorkdayJudgement IWD=null;
		
		if (alWorkDayFilter.size()>0) IWD=alWorkDayFilter.get(0);
		
		// A result of 0 or more from the first judgement counts as crossing closed time; an empty
		// list gives false.
		return (IWD!=null?(IWD.isAcrossClosedTime(dtStart, dtEnd)>=0):false);
	}
	
	public String getClosedTimeString(Calendar dtStart, Calendar dtEnd){
		StringBuilder sb= new StringBuilder();
		
		if (alWorkDayFilter.size()>0) return alWorkDayFilter.get(0).getAcrossClosedTimeString(dtStart, dtEnd);
		
		return sb.toString();
	}
	
	
	
    /**
     * Returns the highest limit over all opening hours of open judgements, or 0 when nothing is
     * filtered or open.
     */
    public int getWebBookingLimit(Calendar calBookingTime){
    	int iTemp = 0;
    	if (isFiltered) {
    		for (IWorkdayJudgement ijwd: alWorkDayFilter){
    			if (ijwd.bOpen) {
    				for (StoreOpenHours osh: ijwd.alOpenHours) {
    					int iLimit = osh.getMaxPeopleByDateTime(calBookingTime);
    					if (iTemp < iLimit) iTemp = iLimit;
    				}
    			}
    		}
    	}
    	
    	return iTemp;
    }
    
    /**
     * Taken from the first judgement only; an empty list gives 0.
     */
    public int getStandardDurationMinutes(){
    	for (IWorkdayJudgement ijwd: alWorkDayFilter){
    		return ijwd.getStandardDurationMinutes();
    	}
    	return 0;
    }
    
    public int getBufferMinutes() {
    	for (IWorkdayJudgement ijwd: alWorkDayFilter){
    		return ijwd.getBufferMinutes();
    	}
    	return 0;
    }
    
    public int getBoxDurationMinutes() {
    	for (IWorkdayJudgement ijwd : alWorkDayFilter) {
    		return ijwd.getBoxDurationMinutes();
    	}
    	return 0;
    }
	

}
