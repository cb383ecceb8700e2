/*
 * Collects the parameters of one store search: device location, search text, city, region and base
 * strings, page, booking filter, date, radius, delivery and registration filters, store types and
 * the location kind used.
 */
package com.fendevan.storeapp.general.datastructure;

import android.location.Location;

import java.util.ArrayList;

public class StoreSearchInfo
{
    public Location location;
    public String strSearch = "";
    public String strLocationCity = ""; //台灣,台南
    public String strLocationRegion = ""; //台南
    public String strLocationBase = "";// 桂林菜市場
    public int iPageNo = 1;
    public EnumBookingStatusFilter eBookingStatusFilter = EnumBookingStatusFilter.ALL;
    public String strDate = "";//格式為 "2017-01-01"
    /**
     * The default radius is 10,000 metres.
     */
    public int iRadiusinMeter = 10*1000;
    public boolean bCanDeliver;
    public boolean bIsNewSearch = true;
    public EnumYesNo isRegistered;
    public ArrayList<String> alStoreType = new ArrayList<String>();
    public EnumLocationType eLocationType = EnumLocationType.LBS;

    public static enum EnumLocationType
    {
        LBS,
        FREEWORD,
        ADDRESS,
        OFFICE
    }
}
