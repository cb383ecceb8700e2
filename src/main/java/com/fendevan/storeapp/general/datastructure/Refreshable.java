/*
 * Lets a component react to an EnumUICommand with an untyped payload.
 */
package com.fendevan.storeapp.general.datastructure;

public interface Refreshable {
	void refreshUI(EnumUICommand uiCmd, Object objData);
}
