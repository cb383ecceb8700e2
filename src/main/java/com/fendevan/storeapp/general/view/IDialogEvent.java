package com.fendevan.storeapp.general.view;

/**
 * 此類別是定義自訂Dialog的動作事件回傳
 */
public interface IDialogEvent {

	/**
	 * 此interface是用於回傳自訂Dialog的第一個動作事件
	 */
    public void doLeftEvent();

	/**
	 * 此interface是用於回傳自訂Dialog的第二個動作事件
	 */
    public void doRightEvent();

}
