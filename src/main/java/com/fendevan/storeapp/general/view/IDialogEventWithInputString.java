/*
 * Callback with left and right actions that each receive a string.
 */
package com.fendevan.storeapp.general.view;

public interface IDialogEventWithInputString {
    public void doLeftEvent(String str);
    public void doRightEvent(String str);

}
