/*
 * Callback that receives a ListView, a position, a new scroll offset and two flags.
 */
package com.fendevan.storeapp.general.view;

import android.widget.ListView;

/**
 * 此類別是設定滾動縮放大小的監聽
 */
public interface OnBounceEndListener {
    public void onBounceEnd(ListView listView, final int position, final int newScrollY, boolean isBuring, boolean isTop);
}
