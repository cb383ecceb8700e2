/*
 * Groups a titled time sale with its description, image, overall duration and list of cells.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class TimeSaleInfo {
    public String strTitle = "";
    public String strDesc = "";
    public String strImagePathName = "";
    public ArrayList<TimeSaleCell> alCells = new ArrayList<TimeSaleCell>();
    public StartEndDateTime dtDuration = new StartEndDateTime();
}
