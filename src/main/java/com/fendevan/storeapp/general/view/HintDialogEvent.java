package com.fendevan.storeapp.general.view;

/**
 * 此類別是提示對話框的確認處理
 */
public interface HintDialogEvent {

	/**
	 * 此interface是用作確認事件
	 */
    public void doConfirm();
}
