/*
 * Command names that parse leniently from numeric text or a name, with NONE as the fallback.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumCICmd {

    NONE,
    set_current_time,
    occupied_time_slot,
    table_status,
    operating_order,
    waiting_status,
    notification_list,
    query_order,
    clean_data_of_ci_test,
    refresh_store_info,
    switch_store
;
    /**
     * Null or empty input gives NONE. Numeric text indexes the declaration order, so "1" gives
     * set_current_time.
     */
    public static EnumCICmd parse(String tmpStr) {
        try {
            if (tmpStr != null && tmpStr.length() != 0) {
                Integer i = Integer.valueOf(tmpStr.trim());
                return EnumCICmd.values()[i.intValue()];
            } else {
                return NONE;
            }
        } catch (Exception ex) {
        }
        try {
            for (EnumCICmd ci_cmd : EnumCICmd.values()) {
                // Names compare ignoring case, so "TABLE_STATUS" gives table_status. A non-number
                // that matches no name gives NONE.
                if (ci_cmd.name().equalsIgnoreCase(tmpStr.trim())) {
                    return ci_cmd;
                }
            }
        } catch (Exception ex) {
        }

        return NONE;
    }



    /**
     * An index outside 0–10 gives NONE.
     */
    public static EnumCICmd parse(int idx) {
        try{
            return EnumCICmd.values()[idx];
        }catch (Exception ex) {
            return NONE;
        }
    }
}
