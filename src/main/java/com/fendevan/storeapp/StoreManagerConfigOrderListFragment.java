/*
 * Supplies two rows to StoreManagerConfigSwitchRowsFragment and maps each row's enum constant back
 * to its myInfo field. The base class builds the list, flips a value on a tap and saves myInfo in
 * onPause.
 */
package com.fendevan.storeapp;

import com.fendevan.storeapp.general.datastructure.EnumYesNo;

/**
 * 訂位列表設定: whether the booking list insists on seating when the day is overloaded
 * (eConfigHighLoadMustSeat) or when booked seats overlap (eConfigOverlapMustSeat). With either on,
 * StoreManagerBookingListFragment draws its "not accepted" header button in the warning colours,
 * and with the high-load rule it first lists only the orders that should change seats.
 * Both values are edited in myInfo and saved in onPause, like the other settings pages.
 */
public class StoreManagerConfigOrderListFragment extends StoreManagerConfigSwitchRowsFragment<StoreManagerConfigOrderListFragment.eConfigItems> {

    // StoreManagerConfigFragment passes its row title; without it the same row title is used.
    @Override
    protected int getDefaultTitleResId() {
        return R.string.smcf_title10;
    }

    @Override
    protected void addRows() {
        // The rows are shown in the order they are added, and each row starts from the field's
        // current value.
        addRow(eConfigItems.ITEM_HIGHLOAD_MUSTSEAT, "高乘載時必須配座",
                "訂位超過可用座位時，列表以警示色提示，並先列出應換座的訂單", myInfo.eConfigHighLoadMustSeat);
        addRow(eConfigItems.ITEM_OVERLAP_MUSTSEAT, "座位重疊時必須配座",
                "有訂單的座位時段重疊時，列表以警示色提示", myInfo.eConfigOverlapMustSeat);
    }

    @Override
    protected void setRowValue(eConfigItems category, EnumYesNo eValue) {
        // Each constant needs a case here. Under default, a tap would flip the switch but leave
        // myInfo unchanged, so nothing would be saved.
        switch (category) {
            case ITEM_HIGHLOAD_MUSTSEAT:
                myInfo.eConfigHighLoadMustSeat = eValue;
                break;
            case ITEM_OVERLAP_MUSTSEAT:
                myInfo.eConfigOverlapMustSeat = eValue;
                break;
            default:
                break;
        }
    }

    /**
     * The constants only tell rows apart; the base class stores one per row and passes it back to
     * setRowValue.
     */
    enum eConfigItems {ITEM_HIGHLOAD_MUSTSEAT, ITEM_OVERLAP_MUSTSEAT}
}
