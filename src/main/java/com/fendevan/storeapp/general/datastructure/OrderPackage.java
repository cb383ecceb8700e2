/*
 * Carries one member's phone number, an item count held as text, and an item list. memberItems has
 * no setter and no initializer, so it is null unless the public field is assigned directly.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class OrderPackage {

    public String memberPhoneNumber;
    public String memberItemCount;
    public ArrayList<String> memberItems;

    public String getMemberPhoneNumber() {
        return memberPhoneNumber;
    }

    public void setMemberPhoneNumber(String memberPhoneNumber) {
        this.memberPhoneNumber = memberPhoneNumber;
    }

    public String getMemberItemCount() {
        return memberItemCount;
    }

    public void setMemberItemCount(String memberItemCount) {
        this.memberItemCount = memberItemCount;
    }

    public ArrayList<String> getMemberItems() {
        return memberItems;
    }
}
