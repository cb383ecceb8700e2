/*
 * Describes one time-sale slot: store and item ids and names, image, normal and promotion prize, a
 * duration fixed at construction, and a stock record created fresh for each cell.
 */
package com.fendevan.storeapp.general.datastructure;

public class TimeSaleCell {
    public String strStoreID = "";
    public String strStoreName = "";
    public String strItemID = "";
    public String strItemName = "";
    public String strImagePathName="";
    public Double dPrize = 0.0D;
    public Double dPromoPrize = 0.0D;
    public final StartEndDateTime dtDuration;
    public TimeSaleStock timeSaleStock;

    public TimeSaleCell(StartEndDateTime _dtDuration)
    {
        this.dtDuration = _dtDuration;
        this.timeSaleStock = new TimeSaleStock();
    }
}
