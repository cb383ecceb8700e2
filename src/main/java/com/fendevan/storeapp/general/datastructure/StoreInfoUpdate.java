/*
 * Pairs a timestamp, null by default, with a list of store info update ids that starts empty.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;
import java.util.Calendar;

public class StoreInfoUpdate {
    public Calendar timestamp;
    public ArrayList<String> alStoreInfoUpdateId = new ArrayList<String>();
}
