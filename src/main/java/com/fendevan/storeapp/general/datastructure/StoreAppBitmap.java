/*
 * Pairs a Bitmap with an integer sample scale; both start unset.
 */
package com.fendevan.storeapp.general.datastructure;

import android.graphics.Bitmap;

public class StoreAppBitmap {
	public Bitmap bitmap;
	public int iImageSampleScale;
}
