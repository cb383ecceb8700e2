/*
 * Defines one delivery tier with an unconditional flag, minimum amount, radius and shipping cost;
 * tiers order by radius.
 */
package com.fendevan.storeapp.general.datastructure;

public class DeliverGroup implements Comparable<DeliverGroup> {

    public EnumYesNo eUnconditional = EnumYesNo.NO; // [Yes/No]
    public int iMinAmount;
    public Double dRadius = 0.0;
    public Double dShippingCost = 0.0;

    @Override
    public int compareTo(DeliverGroup dg) {
        // Radii within 0.000001 of each other count as equal, so comparing 5.0 with 500.0 gives -1
        // and sorting puts smaller radii first.
        if (Math.abs(dRadius - dg.dRadius) < 0.000001) {
            return 0;
        } else if (dRadius > dg.dRadius) {
            return 1;
        } else {
            return -1;
        }
    }

}
