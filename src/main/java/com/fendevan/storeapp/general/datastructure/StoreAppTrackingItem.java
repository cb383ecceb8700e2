/*
 * Holds one tracked store item: serial, name, image path, time added and prizes keyed by prize
 * type, from which getPrize picks one value.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class StoreAppTrackingItem {
    public int _id;
    public String strItemSN = "";
    public String strName = "";
    public IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType,Double> ilhmDPrize = new IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType,Double>();
    public Calendar cWhenAdd = null;
    public String strPrize = "";
    public String strStoreId = "";
    public String strImagePathName= "";

    /**
     * Checks F19, then PROMOTION, then NORMAL, and returns the first non-null entry. If none of
     * the three is present it returns null, so callers must handle a missing prize.
     */
    public Double getPrize()
    {
        if (this.ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.F19)!=null)
        {
            return this.ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.F19);
        }
        else if (this.ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.PROMOTION)!=null)
        {
            return this.ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.PROMOTION);
        }
        else if (this.ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.NORMAL)!=null)
        {
            return this.ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.NORMAL);
        }
        return  null;
    }

    /**
     * The finally block makes super.finalize run even if clearing the map throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            this.ilhmDPrize.clear();
        } finally {
            super.finalize();
        }
    }

}
