/*
 * Names the action kinds, in lower case except NONE; it has no behavior.
 */
package com.fendevan.storeapp.general.datastructure;

public enum  EnumActionType {

	NONE, youtube, app, coupon, facebook, webview, search, reward, couponList, img, menuitem, menucategory;
}
