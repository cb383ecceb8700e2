/*
 * Orders Calendar values by their instant in epoch milliseconds; the flag reverses the order by
 * swapping the operands.
 */
package com.fendevan.storeapp.general.datastructure.Comparator;

import java.util.Calendar;
import java.util.Comparator;

//not always ASC order

public class CalendarComparator implements Comparator<Calendar> {

	boolean isDSCOrder=false;

	public CalendarComparator() {
		super();
	}

	public CalendarComparator(boolean isDSCOrder) {
		super();
		this.isDSCOrder = isDSCOrder;
	}

	public int compare(Calendar c1, Calendar c2) {
		long l1=0;
		long l2=0;
		
		if (isDSCOrder){
			l1= c2.getTimeInMillis();
			l2= c1.getTimeInMillis();
		}
		else{
			l1= c1.getTimeInMillis();
			l2= c2.getTimeInMillis();
		}
		
		// Long.compare gives the sign without subtracting, so far-apart instants cannot overflow
		// the int result.
		return Long.compare(l1, l2);
	}
}
