/*
 * Describes one store discount as text fields: category, menu id, start and end time, function,
 * slogan, week day, type and attribute, each with a getter and setter.
 */
package com.fendevan.storeapp.general.datastructure;

/**
 * No field has an initializer, so every getter returns null until its setter is called, and
 * setters accept null.
 */
public class StoreDiscount {
    /**
     * discount{menuID:4,startTime:'2016-8-30 02:30:20',endTime:'2016-8-30 03:30:20'}
     */
    public String cas;
    public String discountCatory;
    public String menuID;
    /**
     * Start and end times are kept as raw strings. Nothing here parses or validates them, so a
     * malformed time is stored and returned unchanged.
     */
    public String startTime;
    public String endTime;
    public String function;
    public String slogan;
    /**
     * The week day is a single string, so how several days would be encoded depends on whoever
     * sets it.
     */
    public String weekDay;
    public String discountType;
    public String discountAttribute;

    public String getCas() {
        return cas;
    }

    public void setCas(String cas) {
        this.cas = cas;
    }

    public String getDiscountCatory() {
        return discountCatory;
    }

    public void setDiscountCatory(String discountCatory) {
        this.discountCatory = discountCatory;
    }

    public String getMenuID() {
        return menuID;
    }

    public void setMenuID(String menuID) {
        this.menuID = menuID;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getDiscountAttribute() {
        return discountAttribute;
    }

    public void setDiscountAttribute(String discountAttribute) {
        this.discountAttribute = discountAttribute;
    }
}
