/*
 * Holds a start and end Calendar; the no-argument constructor leaves both null.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class StartEndDateTime {
	public Calendar dtStartDateTime;
	public Calendar dtEndDateTime;
	
	public StartEndDateTime () {};
	public StartEndDateTime (Calendar _start, Calendar _end) {
		dtStartDateTime = _start;
		dtEndDateTime = _end;		
	}
}
