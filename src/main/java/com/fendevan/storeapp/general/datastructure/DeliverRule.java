/*
 * Typed delivery settings: the delivery type and a message, prepare-time acceptance and minimum
 * minutes, denied ZIP codes and time spans, a base cost, and tier lists per temperature sub type.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class DeliverRule {
    public EnumDeliverType eDeliverType;
    public String msg;
    public EnumYesNo eAcceptForNoPrepareTime = EnumYesNo.NO; // [Yes/No]
    public int iMinPrepareMinutes = 0;
    public ArrayList<String> alDeniedZIPCodes = new ArrayList<>();
    public ArrayList<StartEndDateTime> alDeniedDeliverTime = new ArrayList<>();
    public Double basicShippingCost = 0.0;
    /**
     * Maps NORMAL, LOWTEMP or FREEZETEMP to lists of DeliverGroup, which sort by radius.
     */
    public IndexLinkedHashMap<EnumDeliverSubType, ArrayList<DeliverGroup>> ilhmDeliverGroups = new IndexLinkedHashMap<>();

    public static enum EnumDeliverSubType {
        NORMAL,
        LOWTEMP,
        FREEZETEMP
    }
}
