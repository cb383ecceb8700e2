/*
 * Supplies three rows to StoreManagerConfigSwitchRowsFragment and maps each row's enum constant to
 * the myInfo field it edits. The base class reads the fields through addRows, writes them back
 * through setRowValue on each tap, and saves myInfo in onPause.
 */
package com.fendevan.storeapp;

import com.fendevan.storeapp.general.datastructure.EnumYesNo;

/**
 * 略過頁面設定: which steps of the booking flows are skipped.
 * eConfigSkipDonePage: after a booking is sent, go straight back to the booking list instead of
 * the done page. eConfigWalkinSkipInfoAndDonePage: a walk-in is sent as soon as its table is
 * chosen, with no info page and no done page. eConfigSkipPartyAdjustDialog: seating an order opens
 * the table choice directly, without the party-size dialog first.
 * The values are edited in myInfo and saved in onPause, like the other settings pages.
 */
public class StoreManagerConfigPageSkipFragment extends StoreManagerConfigSwitchRowsFragment<StoreManagerConfigPageSkipFragment.eConfigItems> {

    // StoreManagerConfigFragment passes no title for this row, so its row title is used.
    @Override
    protected int getDefaultTitleResId() {
        return R.string.smcf_title13;
    }

    @Override
    protected void addRows() {
        // The rows appear in the order added here, each starting from the value stored in myInfo.
        addRow(eConfigItems.ITEM_SKIP_DONEPAGE, "略過完成頁",
                "開單或改單送出後，直接回到訂位列表", myInfo.eConfigSkipDonePage);
        addRow(eConfigItems.ITEM_WALKIN_SKIP_INFOANDDONEPAGE, "現場開桌略過資料頁及完成頁",
                "選定桌位後直接開單，不再填寫來客資料", myInfo.eConfigWalkinSkipInfoAndDonePage);
        addRow(eConfigItems.ITEM_SKIP_PARTYADJUSTDIALOG, "略過人數調整視窗",
                "入座時直接進入選桌，不先確認人數", myInfo.eConfigSkipPartyAdjustDialog);
    }

    @Override
    protected void setRowValue(eConfigItems category, EnumYesNo eValue) {
        // A constant without a case here would flip on screen but never reach myInfo, so its
        // change would not be saved.
        switch (category) {
            case ITEM_SKIP_DONEPAGE:
                myInfo.eConfigSkipDonePage = eValue;
                break;
            case ITEM_WALKIN_SKIP_INFOANDDONEPAGE:
                myInfo.eConfigWalkinSkipInfoAndDonePage = eValue;
                break;
            case ITEM_SKIP_PARTYADJUSTDIALOG:
                myInfo.eConfigSkipPartyAdjustDialog = eValue;
                break;
            default:
                break;
        }
    }

    /**
     * Used only as row keys; adding a constant needs both an addRow call and a case in
     * setRowValue.
     */
    enum eConfigItems {ITEM_SKIP_DONEPAGE, ITEM_WALKIN_SKIP_INFOANDDONEPAGE, ITEM_SKIP_PARTYADJUSTDIALOG}
}
