/*
 * Shows app notifications by forwarding to AmstUtils.showNotification with the app logo, which is
 * kept in a static field after it is first decoded. The overloads supply defaults for the
 * home-page target class, the app-name title, the extras bundle and the notification number.
 */
package com.fendevan.storeapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

public class ShowNotification {
	private static Bitmap applogo = null;

	/**
	 * Show a notification that opens the store manager home page
	 * 
	 * @param context
	 * @param strMessage
	 * @param bundle
	 * @param iNotificationNo
	 */
	public static void showNotification(Context context, String strMessage,
			Bundle bundle, int iNotificationNo) {
		// A fresh bundle receives the caller's extras, so the passed bundle itself is not handed
		// on.
		Bundle bundleIntent = new Bundle();
		if (applogo == null) {
			applogo = StoreAppUtils.decodeSampledBitmapFromResource(context,
					R.drawable.app_logo, 0, 0);
		}

		// Any failure while showing is only printed, so callers of these overloads never see an
		// error.
		try {
			if (bundle != null) {
				bundleIntent.putAll(bundle);
			}
			AmstUtils.showNotification(context, applogo,
					StoreManagerHomePageActivity.class.getName(),
					context.getString(R.string.application_name), strMessage,
					iNotificationNo, bundleIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showNotification(Context context, String strMessage,
			int iNotificationNo) {
		showNotification(context, strMessage, null, iNotificationNo);
	}

	public static void showNotification(Context context, String strMessage) {
		// Uses notification number 0 and no extras.
		showNotification(context, strMessage, null, 0);
	}

	/**
	 * Here the caller picks the target class and the title. The bundle is passed on as is,
	 * exceptions are not caught, and AmstUtils' result is returned.
	 */
	public static int showNotification(Context context, String strClass,
			String contentTitle, String contentText, int iNotifyId,
			Bundle bundle) {
		if (applogo == null) {
			applogo = StoreAppUtils.decodeSampledBitmapFromResource(context,
					R.drawable.app_logo, 0, 0);
		}
		return AmstUtils.showNotification(context, applogo, strClass,
				contentTitle, contentText, iNotifyId, bundle);
	}
}
