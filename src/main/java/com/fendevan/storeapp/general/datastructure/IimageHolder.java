/*
 * Contract for objects that can hand out the ImageView they hold.
 */
package com.fendevan.storeapp.general.datastructure;

import android.widget.ImageView;

public interface IimageHolder {

    ImageView getImageView();
}
