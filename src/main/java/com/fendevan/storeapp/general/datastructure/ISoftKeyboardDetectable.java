/*
 * Callbacks for when the soft keyboard appears, with its height, or goes away.
 */
package com.fendevan.storeapp.general.datastructure;

public interface ISoftKeyboardDetectable {
    void onShowKeyboard(int keyboardheight);
    void onHideKeyboard();
}
