/*
 * Gives access to the image view that a cell holder holds.
 */
package com.fendevan.storeapp.view;

import android.widget.ImageView;

public interface IimageCellHolder {
	public ImageView getImageView();
}
