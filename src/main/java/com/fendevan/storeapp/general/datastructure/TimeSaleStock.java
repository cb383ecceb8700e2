/*
 * Holds stock data for one item: id, stock, purchase limit, unit and an enabled flag.
 */
package com.fendevan.storeapp.general.datastructure;

public class TimeSaleStock {
    public String strId = "";
    public int iStock = -1;//available
    public int iMaxBuy = -1;
    public String strUnit = "";
    public boolean bEnabled = true;
}
