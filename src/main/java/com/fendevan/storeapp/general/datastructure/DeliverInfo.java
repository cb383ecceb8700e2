/*
 * Holds delivery settings as raw strings in the shape of the JSON in the class comment: delivery
 * type, lead time, an acceptance flag, a list of radius tiers, a list of unavailable time windows
 * and a set of excluded place codes. The nested classes model the three nested JSON parts, and
 * each field has a plain getter and setter. No value is parsed, checked or defaulted here. Numbers
 * and Yes/No flags stay text for callers to convert.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

/**
 * {
 * "DeliverType":["Deliver"],
 * "DeliverMinimumAheadOfTime":["60"],
 * "DeliverUnavailableTime":[
 * {
 * "DeliverUnavailableStartTime":["2017/07/01 13:00"],
 * "DeliverUnavailableEndTime":["2017/07/01 14:00"]
 * }],
 * "UnDeilverArea": {
 * "PlaceCode": [
 * "69",
 * "70"
 * ]
 * },
 * "Delivers":[
 * {
 * "DeliverRadius":["5"],
 * "DeliverMinimumAmount":["100"],
 * "ShippingCost":["100"],
 * "AcceptEvenNotMeet":["Yes"]
 * },
 * {
 * "DeliverRadius":["500"],
 * "DeliverMinimumAmount":["100"],
 * "ShippingCost":["100"], *****blank
 * "AcceptEvenNotMeet":["Yes"] *****blank
 * }],
 * "AcceptIfNoPrepareTime":["Yes"]
 * }
 */

public class DeliverInfo {


    /**
     * Raw type text such as "Deliver". EnumDeliverType.fromString turns words like this into a
     * type and falls back to PU.
     */
    public String deliverType;

    /**
     * "DeliverMinimumAheadOfTime":["60"],
     */
    public String deliverMinimumAheadOfTime;

    /**
     * "AcceptIfNoPrepareTime":["Yes"]
     */
    public String acceptIfNoPrepareTime;
    /**
     * These three references have no initializer, so they stay null until a setter or direct
     * assignment fills them.
     */
    public ArrayList<DeliverData> delivers;
    public ArrayList<DeliverUnavialableTime> deliverUnavialableTime;
    public UnDeliverArea unDeilverArea;


    public UnDeliverArea getUnDeilverArea() {
        return unDeilverArea;
    }

    public void setUnDeilverArea(UnDeliverArea unDeilverArea) {
        this.unDeilverArea = unDeilverArea;
    }

    public ArrayList<DeliverUnavialableTime> getDeliverUnavialableTime() {
        return deliverUnavialableTime;
    }

    public void setDeliverUnavialableTime(ArrayList<DeliverUnavialableTime> deliverUnavialableTime) {
        this.deliverUnavialableTime = deliverUnavialableTime;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object. It may be null.
     */
    public ArrayList<DeliverData> getDelivers() {
        return delivers;
    }

    public void setDelivers(ArrayList<DeliverData> delivers) {
        this.delivers = delivers;
    }

    public String getAcceptIfNoPrepareTime() {
        return acceptIfNoPrepareTime;
    }

    public void setAcceptIfNoPrepareTime(String acceptIfNoPrepareTime) {
        this.acceptIfNoPrepareTime = acceptIfNoPrepareTime;
    }

    public String getDeliverMinimumAheadOfTime() {
        return deliverMinimumAheadOfTime;
    }

    public void setDeliverMinimumAheadOfTime(String deliverMinimumAheadOfTime) {
        this.deliverMinimumAheadOfTime = deliverMinimumAheadOfTime;
    }

    public String getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(String deliverType) {
        this.deliverType = deliverType;
    }

    /**
     * One radius tier from the "Delivers" array, with all four values kept as strings, e.g. radius
     * "5", minimum "100", cost "100" and flag "Yes".
     */
    public static class DeliverData {

        public String shippingCost;
        public String deliverMinimumAmount;
        public String deliverRadius;
        public String acceptEvenNotMeet;

        public String getShippingCost() {
            return shippingCost;
        }

        public void setShippingCost(String shippingCost) {
            this.shippingCost = shippingCost;
        }

        public String getDeliverMinimumAmount() {
            return deliverMinimumAmount;
        }

        public void setDeliverMinimumAmount(String deliverMinimumAmount) {
            this.deliverMinimumAmount = deliverMinimumAmount;
        }

        public String getDeliverRadius() {
            return deliverRadius;
        }

        public void setDeliverRadius(String deliverRadius) {
            this.deliverRadius = deliverRadius;
        }

        public String getAcceptEvenNotMeet() {
            return acceptEvenNotMeet;
        }

        public void setAcceptEvenNotMeet(String acceptEvenNotMeet) {
            this.acceptEvenNotMeet = acceptEvenNotMeet;
        }
    }

    /**
     * One start–end window from "DeliverUnavailableTime". Both ends are kept as unparsed text in
     * the form shown below.
     */
    public static class DeliverUnavialableTime {

        /**
         "DeliverUnavailableStartTime":["2017/07/01 13:00"],
         "DeliverUnavailableEndTime":["2017/07/01 16:00"]
         */

        public String deliverUnavailableStartTime;
        public String deliverUnavailableEndTime;

        public String getDeliverUnavailableStartTime() {
            return deliverUnavailableStartTime;
        }

        public void setDeliverUnavailableStartTime(String deliverUnavailableStartTime) {
            this.deliverUnavailableStartTime = deliverUnavailableStartTime;
        }

        public String getDeliverUnavailableEndTime() {
            return deliverUnavailableEndTime;
        }

        public void setDeliverUnavailableEndTime(String deliverUnavailableEndTime) {
            this.deliverUnavailableEndTime = deliverUnavailableEndTime;
        }
    }

    /**
     * Wraps the "PlaceCode" list of excluded areas. The list field is package-private and has no
     * initializer, so it is null until setPlaceCodes is called.
     */
    public static class UnDeliverArea {

        /**
         * "UnDeliverArea": {
         "PlaceCode": [
         "69",
         "70"
         ]
         }
         */

        ArrayList<String> placeCodes;

        public ArrayList<String> getPlaceCodes() {
            return placeCodes;
        }

        /**
         * Keeps the given reference rather than a copy.
         */
        public void setPlaceCodes(ArrayList<String> placeCodes) {
            this.placeCodes = placeCodes;
        }
    }
}
