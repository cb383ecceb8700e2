/*
 * Models a store listing: type, id, name, small and big icon, theme and open flag, plus a list of
 * opening periods held as StoreOpenInfo entries, each a start and end time string. Every value is
 * reachable both as a public field and through a getter and setter.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

/**
 * All fields start null, including openInfo, so a list must be set before getOpenInfo is iterated.
 */
public class StoreInfo {
    /**
     * {storeType:1,storeID:1243,storeIcon:1245,storeTheme:'2016-12-22 10:12:22',
     * openInfo:[{storeHoursStartTime:'8:12:34',storeHoursEndTime:'10:12:33'},...]},
     * {storeType:1,storeID:1246,storeIcon:1249,storeTheme:'2016-12-22 10:20:20',
     * openInfo:[{storeHoursStartTime:'10:12:34',storeHoursEndTime:'11:12:33'}]}]
     */
    public String storeType;
    public String storeID;
    public String storeName;
    public String storeIcon;
    public String storeIconBig;
    public String storeTheme;
    public String storeOpen;
    public ArrayList<StoreOpenInfo> openInfo;

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this object.
     */
    public ArrayList<StoreOpenInfo> getOpenInfo() {
        return openInfo;
    }

    /**
     * Keeps the caller's list by reference, so later edits the caller makes to that list show up
     * here.
     */
    public void setOpenInfo(ArrayList<StoreOpenInfo> openInfo) {
        this.openInfo = openInfo;
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreIcon() {
        return storeIcon;
    }

    public void setStoreIcon(String storeIcon) {
        this.storeIcon = storeIcon;
    }

    public String getStoreIconBig() {
        return storeIconBig;
    }

    public void setStoreIconBig(String storeIconBig) {
        this.storeIconBig = storeIconBig;
    }

    public String getStoreTheme() {
        return storeTheme;
    }

    public void setStoreTheme(String storeTheme) {
        this.storeTheme = storeTheme;
    }

    public String getStoreOpen() {
        return storeOpen;
    }

    public void setStoreOpen(String storeOpen) {
        this.storeOpen = storeOpen;
    }

    /**
     * Static, so an entry can be created without an enclosing StoreInfo. Its two times are plain
     * strings with no parsing or ordering check.
     */
    public static class StoreOpenInfo{
        public String storeHoursStartTime;
        public String storeHoursEndTime;

        public String getStoreHoursStartTime() {
            return storeHoursStartTime;
        }

        public void setStoreHoursStartTime(String storeHoursStartTime) {
            this.storeHoursStartTime = storeHoursStartTime;
        }

        public String getStoreHoursEndTime() {
            return storeHoursEndTime;
        }

        public void setStoreHoursEndTime(String storeHoursEndTime) {
            this.storeHoursEndTime = storeHoursEndTime;
        }
    }
}
