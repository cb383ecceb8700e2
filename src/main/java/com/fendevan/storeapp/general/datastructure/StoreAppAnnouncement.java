/*
 * An announcement title with a validity period whose start and end begin null.
 */
package com.fendevan.storeapp.general.datastructure;

public class StoreAppAnnouncement {
	public String strTitle= "";
	public StartEndDateTime dtValid = new StartEndDateTime();
}
