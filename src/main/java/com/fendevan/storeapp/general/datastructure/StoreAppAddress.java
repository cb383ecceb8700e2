/*
 * Holds a location's coordinates, zip values, address text parts and time zone.
 */
package com.fendevan.storeapp.general.datastructure;

public class StoreAppAddress {
	public Double dLatitude;
	public Double dLongitude;
	public int city_zip_id;
	public int zipCode;
	public String strCity= "";
	public String strDistrict= "";
	public String strAddress= "";
	public String strTimeZone = "";
	
	/**
	 * Joins the parts with no separator, e.g. "A", "B" and "C" give "ABC".
	 */
	public String getAddress () {
		return strCity + strDistrict + strAddress;
	}
	
	/**
	 * Copies field by field into a new object without Object.clone; Double and String values are
	 * shared.
	 */
	public StoreAppAddress clone() {
		StoreAppAddress addr = new StoreAppAddress();
		addr.dLatitude = dLatitude;
		addr.dLongitude = dLongitude;
		addr.city_zip_id = city_zip_id;
		addr.zipCode = zipCode;
		addr.strCity = strCity;
		addr.strDistrict = strDistrict;
		addr.strAddress = strAddress;
		addr.strTimeZone = strTimeZone;
		return addr;
	}
}
