/*
 * Groups tables with a waiting time and people count, and derives their total seats and a
 * comma-joined id list.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class TableSolutionSortingByTime {
    public Integer iWaitingTime = 0;
    public int iTotalPeople = 0;
    public ArrayList<StoreAppSeatInfo> alTables = new ArrayList<StoreAppSeatInfo>();

    public int getTotalSeats() {
        int iReturn = 0;
        for (StoreAppSeatInfo sis : this.alTables) {
            iReturn += sis.iSeats;
        }
        return iReturn;
    }

    public String getTableString() {
        StringBuilder sb = new StringBuilder();
        for (StoreAppSeatInfo sis : this.alTables) {
            // The comma is added only once the builder holds text, so ids A and B give "A,B". An
            // empty list gives "", and an empty first id drops the next comma.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(sis.strId);
        }
        return sb.toString();
    }
}
