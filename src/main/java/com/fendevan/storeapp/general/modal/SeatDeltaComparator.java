/*
 * Sorts table solutions by how well their seat count fits a fixed party size, with the best fit
 * first.
 */
package com.fendevan.storeapp.general.modal;

import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;

import java.util.Comparator;

public class SeatDeltaComparator implements Comparator<TableSolutionSortingByTime> {

    public static String TAG = SeatDeltaComparator.class.getSimpleName();

    int iTotalPeople = 0;

    public SeatDeltaComparator(int iPN) {
        iTotalPeople  = iPN;
    }

    @Override
    public int compare(TableSolutionSortingByTime left, TableSolutionSortingByTime right) {

        // The delta is the number of spare seats, and a negative value means too few. For a party
        // of 4, 6 seats gives 2 and 3 seats gives -1.
        int iVal1 = left.getTotalSeats() - iTotalPeople;
        int iVal2 = right.getTotalSeats() - iTotalPeople;

        if (iVal1 >= 0 && iVal2 >= 0) {
            return iVal1-iVal2;

        } else if (iVal1 < 0 && iVal2 < 0) {
            // When both fall short, the one missing fewer seats comes first, so -1 sorts before
            // -3.
            return iVal2-iVal1;

        } else if (iVal1 < 0 && iVal2 >= 0) {
            // A solution that seats everyone always sorts ahead of one that does not.
            return 1;

        } else if (iVal1 >= 0 && iVal2 < 0) {
            return -1;

        }
        return 0;
    }
}
