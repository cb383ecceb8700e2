/*
 * Delivery kinds that convert from several text spellings, back to order XML words, and to
 * localized labels from app string resources. fromString and forOrderXmlString are not inverses,
 * because several kinds share one XML word. Labels are cached per constant in a static map once a
 * context is supplied.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumDeliverType {

	PU,     //Pickup
	DL,     //Deliver
	HDL,    //Home Delivery
	CVS, //CVS take out
	LTHDL, //Cool Temp Home Delivery
	FTHDL //Freeze Temp Home Delivery
	;

    /**
     * Shared by all constants and filled lazily by getLocalizedString.
     */
    public static IndexLinkedHashMap<EnumDeliverType, String> ilhmLocalizedString = new IndexLinkedHashMap<>();

    /**
     * Trims the text and compares it ignoring case. It accepts the names PU, DL, HDL and CVS, the
     * letters O, T and D, the words Pickup, Deliver and Shipping, and rtemp, ctemp and ftemp.
     */
    public static EnumDeliverType fromString(String type) {
    	if (type != null) {
    		type = type.trim();
    		if (type.equalsIgnoreCase(EnumDeliverType.PU.name())) {
    			return EnumDeliverType.PU;
    		} else if (type.equalsIgnoreCase(EnumDeliverType.DL.name())) {
    			return EnumDeliverType.DL;
    		} else if (type.equalsIgnoreCase(EnumDeliverType.HDL.name())) {
    			return EnumDeliverType.HDL;
    		} else if (type.equalsIgnoreCase("O")) {
    			return EnumDeliverType.DL;
    		} else if (type.equalsIgnoreCase("T")) {
    			return EnumDeliverType.PU;
    		} else if (type.equalsIgnoreCase("D")) {
    			return EnumDeliverType.HDL;
    		} else if (type.equalsIgnoreCase(EnumDeliverType.CVS.name())) {
    			return EnumDeliverType.CVS;
    		} else if (type.equalsIgnoreCase("Pickup")) {
    			return EnumDeliverType.PU;
    		} else if (type.equalsIgnoreCase("Deliver")) {
    			return EnumDeliverType.DL;
    		} else if (type.equalsIgnoreCase("Shipping")) {
    			return EnumDeliverType.HDL;
    		} else if (type.equalsIgnoreCase("rtemp")) {
                return EnumDeliverType.HDL;
            } else if (type.equalsIgnoreCase("ctemp")) {
                return EnumDeliverType.LTHDL;
            } else if (type.equalsIgnoreCase("ftemp")) {
                return EnumDeliverType.FTHDL;
            }
    	}
		// Null, unknown text and the names LTHDL or FTHDL all fall through to PU.
		return EnumDeliverType.PU;
    }

    /**
     * PU gives "Pickup", DL gives "Deliver", and every other kind gives "Shipping". So CVS,
     * written out and read back with fromString, becomes HDL.
     */
    public String forOrderXmlString() {
        if (this == EnumDeliverType.PU) {
            return "Pickup";
        } else if (this == EnumDeliverType.DL) {
            return "Deliver";
        } else {
            return "Shipping";
        }
    }

    /**
     * Uses a fixed resource name per kind rather than one built from the constant. PU takes the
     * final else and reads "orderhistorypickup".
     */
    public String getLocalizedString(Context ctx) {
        String strLocalizedString =  ilhmLocalizedString.get(this);
        if (strLocalizedString == null) {
            strLocalizedString = "";
            if (ctx != null) {
                Resources resources = ctx.getResources();
                try {
                    if (this == EnumDeliverType.DL) {
                        strLocalizedString = resources.getString(resources.getIdentifier("orderhistorydeliver", "string", ctx.getPackageName()));
                    } else if (this == EnumDeliverType.HDL) {
                        strLocalizedString = resources.getString(resources.getIdentifier("orderhistoryshipping", "string", ctx.getPackageName()));
                    } else if (this == EnumDeliverType.CVS) {
                        strLocalizedString = resources.getString(resources.getIdentifier("orderhistorycvs", "string", ctx.getPackageName()));
                    } else if (this == EnumDeliverType.LTHDL) {
                        strLocalizedString = resources.getString(resources.getIdentifier("orderhistorylthdl", "string", ctx.getPackageName()));
                    } else if (this == EnumDeliverType.FTHDL) {
                        strLocalizedString = resources.getString(resources.getIdentifier("orderhistoryfthdl", "string", ctx.getPackageName()));
                    } else {
                        strLocalizedString = resources.getString(resources.getIdentifier("orderhistorypickup", "string", ctx.getPackageName()));
                    }
                } catch (Exception e) {
                    ;
                }
                // The label is cached only when a context was given. A failed lookup caches "",
                // and later calls return it without retrying.
                ilhmLocalizedString.put(this, strLocalizedString);
            }
        }
        return strLocalizedString;
    }
}
