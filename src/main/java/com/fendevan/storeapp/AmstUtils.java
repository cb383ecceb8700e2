/*
 * Provides static Android helpers for a store-side booking app: posting and cancelling
 * notifications, swapping fragments, one shared progress dialog, showing and hiding the soft
 * keyboard, sizing lists to their rows, turning dates, order states, delivery rules, seats and
 * deposits into display text, building drawables and masked bitmaps, counting reserved seats per
 * five-minute slot, and diffing two versions of an order into change logs. Static fields hold the
 * shared state: the notification channel and a running notification id, the progress dialog with
 * the activity that owns it, and a lazily created text-to-speech engine. The bitmap helpers chain:
 * they draw text or an image, then call generateCircleMaskedBitmap or
 * generateRoundRectMaskedBitmap, and both of those call generateMaskedBitmap. The three log
 * builders compare a new order with its earlier state and return lists of StoreAppLog for the
 * caller.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.DeliverGroup;
import com.fendevan.storeapp.general.datastructure.DeliverRule;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumOwnerRole;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.GroupMessage;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.RegisterModal;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.VerticalImageSpan;
import com.fendevan.storeapp.services.StoreAppReceiver;
import com.fendevan.storeapp.view.MyProgressDialog;
import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

/**
 * All fields and methods are static, so the notification counter, the progress dialog and the
 * speech engine are shared by every caller in the process.
 */
public class AmstUtils {
	private static final String TAG = AmstUtils.class.getSimpleName();
	/**
	 * The radius is in dip and is converted by dipToPixels each time a drawable helper runs.
	 * Because it is a non-final public static, changing it alters the rounded drawables built
	 * after the change.
	 */
	public static float DEFAULT_CORNER_RADIUS_DIP = 8;

	private static IndexLinkedHashMap<String, String> ilhmCategoryString = null;

    /**
     * Shared by SendTextSpeech and AmstTextToSpeechOnInitListener. It is null until the first
     * SendTextSpeech call creates the engine.
     */
    private static TextToSpeech textToSpeech = null;

	/**
	 * Holds the object from the latest CreateNotificationChannel call; a new channel object is
	 * built on each call.
	 */
	private static NotificationChannel notificationChannel;
	/**
	 * Runs before each notification is posted. On API 26 and later the system drops a notification
	 * whose channel id has not been created, so this call must come before notify. Registering an
	 * id that already exists does not add a second channel: the system keeps the existing one and
	 * updates only its name and description. The vibration, light and sound set here therefore
	 * take effect only when the channel is first created on a device.
	 */
	private static void CreateNotificationChannel(Context context) {
		// Channels exist only from API 26. On older versions the builders in showNotification and
		// showOwnerappNotification supply sound, vibration and lights instead.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			return;
		}

		// The channel id doubles as its visible name
		String id = context.getString(R.string.notification_channel_name);
		String Description = context.getString(R.string.notification_channel_description);

		notificationChannel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_DEFAULT);
		notificationChannel.setDescription(Description);
		// The array alternates off and on durations in milliseconds: start at once, vibrate 250,
		// pause 100, vibrate 500. The pre-26 builders use the same array, so both platform ranges
		// vibrate alike.
		notificationChannel.setVibrationPattern(new long[]{0, 250, 100, 500});
		notificationChannel.setLightColor(context.getColor(R.color.sm_maincolor));
		// A null sound makes the channel silent. The pre-26 path below asks for the default sound,
		// so the audible alert differs between the two platform ranges.
		notificationChannel.setSound(null, null);

		NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
		notificationManager.createNotificationChannel(notificationChannel);
	}

	// Running id used when a caller passes 0 as notification id
	private static int notification_id_sn = 10000;

	/**
	 * Posts a big-text notification that opens the activity named by className, and returns an int
	 * id, or -1 when nothing was posted. The notification is posted under iAutoDelay, which is
	 * also the PendingIntent request code, but the returned value is the running counter before it
	 * advances. Example: with the counter at 10000 and iAutoDelay 0, the call posts id 10000,
	 * returns 10000 and leaves the counter at 10001. With iAutoDelay 7 it posts id 7 and still
	 * returns 10000. Cancel with the id the notification was posted under.
	 */
	public static int showNotification(Context context, Bitmap bmpNotification, String className, String strTitle, String strMsg, int iAutoDelay, Bundle bundle) {
		if (bmpNotification == null) {
			// A null icon is replaced by the empty drawable resource, decoded through
			// decodeSampledBitmapFromResource with 0 for both requested sizes.
			bmpNotification = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.empty, 0, 0);
		}

		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without the notification service nothing can be posted, so -1 tells the caller there is
		// no id to cancel.
		if (notifyMgr == null) {
			return -1;
		}

		CreateNotificationChannel(context);

		Notification.Builder notiBuilder;

		// From API 26 the builder must name its channel, and the same string resource serves as
		// the channel id in CreateNotificationChannel. Vibration and defaults belong to the
		// channel there, so they are set on the builder only for older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notiBuilder = new Notification.Builder(context.getApplicationContext(), context.getString(R.string.notification_channel_name));
		} else {
			notiBuilder = new Notification.Builder(context.getApplicationContext());
			notiBuilder.setVibrate(new long[] {0, 250, 100, 500});
			notiBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		}
		// Title, text and ticker go through fromHtml, so markup in the strings is rendered in the
		// collapsed view.
		notiBuilder.setContentTitle(StoreAppUtils.fromHtml(strTitle));
		notiBuilder.setContentText(StoreAppUtils.fromHtml(strMsg));
		notiBuilder.setTicker(StoreAppUtils.fromHtml(strMsg));
		notiBuilder.setSmallIcon(R.drawable.empty);
		notiBuilder.setLargeIcon(bmpNotification);
		notiBuilder.setAutoCancel(true);

		// Zero means the caller has no fixed id. The running counter is used instead, so
		// successive notifications do not replace each other.
		if (iAutoDelay == 0) {
			iAutoDelay = notification_id_sn;
		}

		PendingIntent pi = null;
		// The target activity is resolved by name through reflection. An unknown name makes
		// Class.forName throw, and the method returns -1 before posting. A null or empty name also
		// returns -1, so this method posts nothing without a tap target.
		if (className != null && className.length() > 0) {
			try {
				Intent intent = new Intent(context, Class.forName(className));
				// With CLEAR_TOP plus SINGLE_TOP, an existing instance of the activity in the task
				// is brought forward and receives the extras through onNewIntent; no second
				// instance is created.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				// The request code equals the notification id, so notifications with different ids
				// get separate PendingIntents and do not overwrite each other's extras.
				// FLAG_ONE_SHOT allows the intent to be sent once.
				pi = PendingIntent.getActivity(context, iAutoDelay, intent, PendingIntent.FLAG_ONE_SHOT);
			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}

		if (pi != null) {
			notiBuilder.setContentIntent(pi);
		}


		// The expanded style receives strMsg and strTitle as passed, without the fromHtml
		// conversion applied to the collapsed fields.
		Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();
		bigStyle.setBuilder(notiBuilder);
		bigStyle.bigText(strMsg);
		bigStyle.setBigContentTitle(strTitle);
		// build() on the style returns the builder's notification with the big-text style applied.
		// Posting under an id that is already shown replaces that notification.
		notifyMgr.notify(iAutoDelay, bigStyle.build());


		// This is a post-increment: the caller gets the counter value from before this call, and
		// the next call starts one higher.
		return notification_id_sn++;
	}

	/**
	 * Removes a posted notification. The id must be the one it was posted under: iAutoDelay in
	 * showNotification, or the returned iID in showOwnerappNotification. A missing notification
	 * service is ignored.
	 */
	public static void cancelNotification(Context context, int iSeqId) {
		NotificationManager nMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nMgr != null) {
			nMgr.cancel(iSeqId);
		}
	}

	/**
	 * Plain variant with no dial button, no booking filter and priority 0, so the text button
	 * clears the notification through StoreAppReceiver.
	 */
	public static int showOwnerappNotification(Context context, String strClassName, String strTitle, String strMsg, int iID, Bundle bundle) {
		return showOwnerappNotification(context, strClassName, strTitle, strMsg, null, null, iID, 0, bundle);
	}

	/**
	 * Variant whose button dials strBtnPhoneNumber; no booking filter is passed.
	 */
	public static int showOwnerappNotification(Context context, String strClassName, String strTitle, String strMsg, String strBtnPhoneNumber, int iID, int iPriority, Bundle bundle) {
		return showOwnerappNotification(context, strClassName, strTitle, strMsg, strBtnPhoneNumber, null, iID, iPriority, bundle);
	}

	/**
	 * Variant whose button clears the given booking state filter instead of dialing.
	 */
	public static int showOwnerappNotification(Context context, String strClassName, String strTitle, String strMsg, EnumBookingStateFilter cBookingStateFilter, int iID, int iPriority, Bundle bundle) {
		return showOwnerappNotification(context, strClassName, strTitle, strMsg, null, cBookingStateFilter, iID, iPriority, bundle);
	}
	/**
	 * Posts a notification with a custom layout. Its text button dials a number, clears a booking
	 * state filter, or clears this notification. Returns -1 when the warn-activity preference is
	 * off, when there is no notification service, or when strClassName names a class that cannot
	 * be loaded; otherwise returns the id it posted under. Unlike showNotification, the class name
	 * is optional: without one the notification has no content intent but is still posted.
	 */
	public static int showOwnerappNotification(Context context, String strClassName, String strTitle, String strMsg, String strBtnPhoneNumber, EnumBookingStateFilter cBookingStateFilter, int iID, int iPriority, Bundle bundle) {
		SharedPreferencesSettings spSettings = new SharedPreferencesSettings(context);
		// The preference defaults to true, so these notifications show until the user switches the
		// setting off.
		if (!spSettings.getPreferenceValue(SharedPreferencesSettings.PK_WARN_ACTIVITY, true)) {
			return -1;
		}

		StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.app_logo, 0, 0);

		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notifyMgr == null) {
			return -1;
		}

		CreateNotificationChannel(context);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(context.getApplicationContext(), context.getString(R.string.notification_channel_name));
		} else {
			builder = new Notification.Builder(context.getApplicationContext());
			builder.setVibrate(new long[] {0, 250, 100, 500});
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
			// The builder's priority counts only before API 26. From 26 the channel's
			// IMPORTANCE_DEFAULT governs instead, so iPriority has no effect there.
			builder.setPriority(iPriority);
		}

		// Same fallback as in showNotification: an id of 0 takes the running counter value.
		if (iID == 0) {
			iID = notification_id_sn;
		}

		if (strClassName != null && strClassName.length() > 0) {
			try {
				Intent intent = new Intent(context, Class.forName(strClassName));
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				// FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with the same request code
				// and an equal intent, so the newest bundle extras are the ones delivered.
				PendingIntent pi = PendingIntent.getActivity(context, iID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				if (pi != null) {
					builder.setContentIntent(pi);
				}
			} catch (Exception e) {
				return -1;
			}
		}

		// The sm_cell_bookingstatus layout also backs the top-of-screen toast helper further down.
		// Here tv_msg1 takes the title and tv_btn takes the message, so the message text is the
		// button's label.
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sm_cell_bookingstatus);
		views.setTextViewText(R.id.tv_msg1, StoreAppUtils.fromHtml(strTitle));
		views.setTextViewText(R.id.tv_btn, StoreAppUtils.fromHtml(strMsg));

		// The button dials the given number, clears the booking state filter, or just clears this notification
		if (strBtnPhoneNumber != null && strBtnPhoneNumber.length() > 0) {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			// The number is trimmed by TrimPhoneNumber and then percent-encoded, so characters
			// such as '#' or spaces survive inside the URI; the prefix string from resources
			// supplies the scheme. ACTION_DIAL opens the dialer with the number filled in and does
			// not place the call.
			String strPhoneNumber = Uri.encode(StoreAppUtils.TrimPhoneNumber(strBtnPhoneNumber));
			dialIntent.setData(Uri.parse(context.getString(R.string.dial_action_url_prefix) + strPhoneNumber));
			// The request code iID is shared with the content intent, but the dial intent differs
			// in action and data, so the two PendingIntents stay distinct.
			views.setOnClickPendingIntent(R.id.tv_btn, PendingIntent.getActivity(context, iID, dialIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		} else {
			// NONE counts as no filter and falls through to the plain clear-notification button.
			if (cBookingStateFilter != null && cBookingStateFilter != EnumBookingStateFilter.NONE) {
				Intent clearFilterIntent = new Intent(context, StoreAppReceiver.class);
				clearFilterIntent.setAction(StoreAppReceiver.RECEIVER_CLEAR_BOOKING_STATUS);
				// The filter travels as its ordinal, with the enum's class name as the key.
				// StoreAppReceiver has to map the ordinal back, so reordering the
				// EnumBookingStateFilter constants changes what a notification that is already
				// showing will clear.
				clearFilterIntent.putExtra(EnumBookingStateFilter.class.getName(), cBookingStateFilter.ordinal());
				views.setOnClickPendingIntent(R.id.tv_btn, PendingIntent.getBroadcast(context, iID, clearFilterIntent, PendingIntent.FLAG_CANCEL_CURRENT));
			} else {
				Intent clearIntent = new Intent(context, StoreAppReceiver.class);
				clearIntent.setAction(StoreAppReceiver.RECEIVER_CLEAR_NOTIFICATION_WITH_ID);
				// The receiver reads "id" to know which notification to cancel, so it must match
				// the id passed to notify below.
				clearIntent.putExtra("id", iID);
				views.setOnClickPendingIntent(R.id.tv_btn, PendingIntent.getBroadcast(context, iID, clearIntent, PendingIntent.FLAG_CANCEL_CURRENT));
			}
		}

		builder.setTicker(StoreAppUtils.fromHtml(strTitle));
		builder.setSmallIcon(R.drawable.app_logo);
		builder.setContent(views);
		builder.setAutoCancel(true);
		// Posting under an id that is already shown replaces that notification in place.
		notifyMgr.notify(iID, builder.build());

		// The counter advances even when the caller supplied its own id, so the next call with id
		// 0 skips a value.
		notification_id_sn++;
		return iID;
	}
	
	/**
	 * Replaces the contents of iContainerId with frgmTo, tagged and back-stacked under its class
	 * name so the class-based overload can later find it by tag. Arguments are set before the
	 * commit because the fragment reads them when it is created. commitAllowingStateLoss lets the
	 * swap run after onSaveInstanceState, but the change is lost if the activity state is later
	 * restored. Exceptions are printed and the transaction is dropped.
	 */
	public static void FragmentTran(final Fragment frgmTo, FragmentManager fragmentManager, int iContainerId, Bundle args) {
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = fragmentManager.beginTransaction();
		try {
			if (args != null) {
				frgmTo.setArguments(args);
			}
			fragmentTransaction.replace(iContainerId, frgmTo, frgmTo.getClass().getName());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			fragmentTransaction.addToBackStack(frgmTo.getClass().getName());
			fragmentTransaction.commitAllowingStateLoss();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Defaults to putting a newly created fragment on the back stack.
	 */
	public static void FragmentTran(final Class<?> frgClass, FragmentManager fragmentManager, int iContainerId, Bundle args) {
		FragmentTran(frgClass, fragmentManager, iContainerId, true, args);
	}

	/**
	 * Creates the fragment by reflection when no tagged instance exists. newInstance needs a
	 * public no-argument constructor, and a failure there is printed and the swap is skipped. With
	 * bBackStack false even a new fragment stays off the back stack, so Back does not return to
	 * the previous screen.
	 */
	public static void FragmentTran(final Class<?> frgClass, FragmentManager fragmentManager, int iContainerId, boolean bBackStack, Bundle args) {
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = fragmentManager.beginTransaction();
		try {
			// Reuse an existing fragment with this tag; only a new one goes on the back stack
			Fragment frgmTo = fragmentManager.findFragmentByTag(frgClass.getName());
			boolean addToBackStack = (frgmTo == null);
			if (frgmTo == null) {
				frgmTo = (Fragment) frgClass.newInstance();
			}

			if (args != null) {
				// A reused fragment gets its arguments replaced too. setArguments throws once the
				// fragment's state has been saved; the catch below absorbs that.
				frgmTo.setArguments(args);
			}
			// The container and tag match those of the instance overload, so the two overloads can
			// find each other's fragments.
			fragmentTransaction.replace(iContainerId, frgmTo, frgClass.getName());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);

			if (addToBackStack && bBackStack) {
				fragmentTransaction.addToBackStack(frgClass.getName());
			}
			fragmentTransaction.commitAllowingStateLoss();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * One dialog serves the whole process. When a second activity asks for it, that activity takes
	 * the dialog over instead of getting its own.
	 */
	private static MyProgressDialog myProgressDialog = null;
	
	/**
	 * The activity that owns myProgressDialog. It is compared by reference to decide whether the
	 * dialog can be reused.
	 */
	private static Context myProgressDialogContext = null;
	
	/**
	 * Uses the default loading message.
	 */
	public static void ShowProgressDialog(Activity activity, boolean bCancelAble) {
		ShowProgressDialog(activity, bCancelAble, null);
	}
	/**
	 * Shows the shared progress dialog for activity, reusing it when the same activity already
	 * owns one. A reused dialog keeps its earlier message and cancel setting; the new strMsg and
	 * cancelable apply only when a dialog is created. Pair each call with CloseProgressDialog.
	 */
	public static void ShowProgressDialog(Activity activity, boolean cancelable, String strMsg) {
		// A dialog left over from another activity is dismissed and dropped first, because a
		// dialog is bound to the window of the activity that created it.
		if (myProgressDialog != null && myProgressDialogContext != activity) {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			myProgressDialog = null;
		}

		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(activity, cancelable, strMsg);
			myProgressDialogContext = activity;
			myProgressDialog.setCancelable(cancelable);
			// A null message falls back to the dataloadmessage string resource.
			if (strMsg == null) {
				String strMessage = myProgressDialogContext.getResources().getString(R.string.dataloadmessage);
				myProgressDialog.setMessage(strMessage);
			} else {
				myProgressDialog.setMessage(strMsg);
			}
			myProgressDialog.show();
		}
		
		// If the activity is already finishing, the dialog just shown is closed at once, so it is
		// not left attached to a window that is going away.
		if(activity.isFinishing()) {
			CloseProgressDialog();
		}		

		
	}
	
	/**
	 * Does nothing when no dialog exists. Dismissing can throw once the owner's window is gone, so
	 * the catch still clears the reference and the next ShowProgressDialog builds a fresh dialog.
	 */
	public static void CloseProgressDialog() {
		try {
			if (myProgressDialog != null) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				myProgressDialog = null;
			}
		} catch (Exception ex) {
			myProgressDialog = null;
		}
	}
	
	/**
	 * Returns false when no dialog exists, or when one exists but is not on screen.
	 */
	public static boolean isShowingProgressDialog() {
		if (myProgressDialog != null) {
			return myProgressDialog.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * Stores one GroupMessage from fromUserInfo in the database and, when bShowNoti is set, raises
	 * a notification reading name, colon, message. The time stamp comes from
	 * getSIPServerCorrectedNow and doubles as the reference id at millisecond precision, so two
	 * messages created in the same millisecond share a reference id. fromUserInfo must not be
	 * null, since its name is read directly.
	 */
	public static void insertMessage(Context context, GroupMessage.EnumMessageType messageType, String strMessage, StoreAppGeneralUserInfo fromUserInfo, String strParentOrderId, boolean bShowNoti) {
		GroupMessage gMessage = new GroupMessage();

		Calendar calNow = StoreAppUtils.getSIPServerCorrectedNow();
		// No time zone is set, so the reference id is written in the device's default zone even
		// when calNow carries another zone.
		SimpleDateFormat sdfMessageRefId = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		gMessage.fromUserInfo = fromUserInfo;
		gMessage.cTimeStamp = calNow;
		gMessage.strParentOrderId = strParentOrderId;
		gMessage.MessageRefId = sdfMessageRefId.format(calNow.getTime());
		gMessage.Type = messageType;
		// The receiver field is filled with the sender's own name, not with a separate recipient.
		gMessage.Receiver = fromUserInfo.strName;
		gMessage.Message = strMessage;

		StoreAppDBUtils.insertGroupMessageToDB(gMessage);

		if (bShowNoti) {
			ShowNotification.showNotification(context, gMessage.fromUserInfo.strName + ":" + gMessage.Message);
		}
	}

	/**
	 * Renders a DeliverRule as multi-line text from localized format strings. For HDL rules, each
	 * subtype gets a heading and one line per DeliverGroup, and the first, last and middle groups
	 * are worded differently. For DL rules, only the first subtype's groups are listed. Shipping
	 * amounts are cast to int, and a cost of at most 0.0001 is shown as free. Any other delivery
	 * type, or a rule without groups, yields an empty string.
	 */
	public static String getDeliverRuleString(Context context, DeliverRule deliverRule) {
		StringBuilder sbResult = new StringBuilder();
		Resources resources = context.getResources();

		// A rule whose group map is empty falls through to the empty result.
		if (deliverRule.eDeliverType == EnumDeliverType.HDL && deliverRule.ilhmDeliverGroups.size() > 0) {
			// Holds the previous group's iMinAmount. It is updated after each group's line, so a
			// middle group can print a from~to range.
			int iPreviousLevelAmount = 0;
			for (Map.Entry<DeliverRule.EnumDeliverSubType, ArrayList<DeliverGroup>> deliverGroupsEntry : deliverRule.ilhmDeliverGroups.entrySet()) {
				DeliverRule.EnumDeliverSubType eDeliverSubType = deliverGroupsEntry.getKey();
				ArrayList<DeliverGroup> arrayDeliverGroup = deliverGroupsEntry.getValue();

				// A blank line separates subtype blocks; none is added before the first block.
				if (sbResult.length() > 0) {
					sbResult.append("\n\n");
				}
				// LOWTEMP is headed with the LTHDL type's text, and any other subtype with the HDL
				// text.
				if (eDeliverSubType == DeliverRule.EnumDeliverSubType.LOWTEMP) {
					sbResult.append(EnumDeliverType.LTHDL.getLocalizedString(context)).append("：\n");
				} else {
					sbResult.append(EnumDeliverType.HDL.getLocalizedString(context)).append("：\n");
				}

				// Example with basicShippingCost 0 and groups (500, 60), (1000, 30), (1000, 0):
				// the lines read under 499 at 60, 500~1000 at 30, and over 1000 free, in the
				// resource wording. A single-group list takes the first-group branch, because i ==
				// 0 is tested before the last index.
				for (int i=0; i<arrayDeliverGroup.size(); i++) {
					DeliverGroup deliverGroup = arrayDeliverGroup.get(i);

					// The first group states an upper bound (its iMinAmount minus 1) and its cost.
					// When iMinAmount is 9999998 or more, the one-rule wording is used and no
					// bound is printed.
					if (i == 0) {
						// The tiered cost adds the rule's basic shipping to the group cost and
						// truncates to int: basic 20 plus group 60.5 shows 80.
						Double dAllShipping = deliverRule.basicShippingCost + deliverGroup.dShippingCost;
						
						if (deliverGroup.iMinAmount < 9999998) {
							// Example: iMinAmount 500 prints the under-format with the amount 499.
							// An iMinAmount of 0 prints no bound, only the cost.
							if (deliverGroup.iMinAmount != 0) {
								sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_under_f),
										String.format(resources.getString(R.string.amst_ntd_unit_f), (deliverGroup.iMinAmount - 1))));
							}
	
							if (deliverGroup.dShippingCost > 0.0001) {
								sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_shippingcost_f),
										String.format(resources.getString(R.string.amst_ntd_unit_f), dAllShipping.intValue())));
							} else {
								sbResult.append(resources.getString(R.string.ju_deliverstr_free));
							}
						} else {
							// In the one-rule wording the cost shown is the group cost alone,
							// without basicShippingCost.
							if (deliverGroup.dShippingCost > 0.0001) {
								sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_oneshippingcost_f),
										String.format(resources.getString(R.string.amst_ntd_unit_f), deliverGroup.dShippingCost.intValue())));
							} else {
								sbResult.append(resources.getString(R.string.ju_deliverstr_totalfree));
							}
						}
					} else if (i == arrayDeliverGroup.size() - 1) {
						// The last group states a lower bound ("over" its iMinAmount), again
						// showing basic plus group cost.
						Double dAllShipping = deliverRule.basicShippingCost + deliverGroup.dShippingCost;
						
						if (deliverGroup.iMinAmount != 0) {
							sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_over_f),
									String.format(resources.getString(R.string.amst_ntd_unit_f), deliverGroup.iMinAmount)));
						}

						if (deliverGroup.dShippingCost > 0.0001) {
							sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_shippingcost_f),
									String.format(resources.getString(R.string.amst_ntd_unit_f), dAllShipping.intValue())));
						} else {
							sbResult.append(resources.getString(R.string.ju_deliverstr_free));
						}
					} else {
						// Middle groups print previous~current as a range: previous 500 and
						// current 1000 give "500~" followed by 1000 in the currency format. A
						// current value of 0 prints "over" the previous amount instead.
						Double dAllShipping = deliverRule.basicShippingCost + deliverGroup.dShippingCost;
						
						if (deliverGroup.iMinAmount != 0) {
							if (iPreviousLevelAmount != 0) {
								sbResult.append(iPreviousLevelAmount).append("~");
							}
							sbResult.append(String.format(resources.getString(R.string.amst_ntd_unit_f), deliverGroup.iMinAmount));
						} else {
							if (iPreviousLevelAmount != 0) {
								sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_over_f), String.format(resources.getString(R.string.amst_ntd_unit_f), iPreviousLevelAmount)));
							}
						}
						
						if (deliverGroup.dShippingCost > 0.0001) {
							sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_shippingcost_f), String.format(resources.getString(R.string.amst_ntd_unit_f), dAllShipping.intValue())));
						} else {
							sbResult.append(resources.getString(R.string.ju_deliverstr_free));
						}
					}

					// A radius above 0.0001 appends a distance clause, through
					// FloatDistanceToString, on the same line.
					if (deliverGroup.dRadius > 0.0001) {
						sbResult.append(", ").append(String.format(resources.getString(R.string.ju_deliverstr_distance_f), StoreAppUtils.FloatDistanceToString(context, deliverGroup.dRadius.floatValue())));
					}
					
					sbResult.append("\n");

					iPreviousLevelAmount = deliverGroup.iMinAmount;
				}
				
				// The preparation time is appended after each subtype's block, so a rule with two
				// subtypes prints it twice.
				if (deliverRule.iMinPrepareMinutes > 0) {
					sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_prepare_time_f), deliverRule.iMinPrepareMinutes));
				}
			}
		} else if (deliverRule.eDeliverType == EnumDeliverType.DL && deliverRule.ilhmDeliverGroups.size() > 0) {
			// DL rules read only the first subtype's list, by index; any further subtypes in the
			// map are ignored.
			ArrayList<DeliverGroup> arrayDeliverGroup = deliverRule.ilhmDeliverGroups.getValueByIndex(0);

			for (int i=0; i<arrayDeliverGroup.size(); i++) {
				DeliverGroup deliverGroup = arrayDeliverGroup.get(i);
				
				// Unconditional groups are listed whatever their amount; other groups are listed
				// only when iMinAmount is positive. Both print the optional radius first, then the
				// minimum-price clause.
				if (deliverGroup.eUnconditional == EnumYesNo.YES) {
					if (deliverGroup.dRadius > 0.0001) {
						sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_distance_in_f), StoreAppUtils.FloatDistanceToString(context, deliverGroup.dRadius.floatValue())));
					}

					sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_prizeover_f),
							String.format(resources.getString(R.string.amst_ntd_unit_f), deliverGroup.iMinAmount))).append("\n");
				} else if (deliverGroup.iMinAmount > 0) {
					if (deliverGroup.dRadius > 0.0001) {
						sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_distance_in_f), StoreAppUtils.FloatDistanceToString(context, deliverGroup.dRadius.floatValue())));
					}
					
					sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_prizeover_f),
							String.format(resources.getString(R.string.amst_ntd_unit_f), deliverGroup.iMinAmount))).append("\n");
				}
			}
			
			if (deliverRule.iMinPrepareMinutes > 0) {
				sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_prepare_time_f), deliverRule.iMinPrepareMinutes));
			}
		}
		
		return sbResult.toString();
	}

	/**
	 * Posts to the main looper, so it may also be called from a background thread. The keyboard
	 * request runs after the main-thread work already queued, including focus changes posted
	 * before it.
	 */
	public static void show_soft_keyboard(Activity activity) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new OpenSoftKeyboardRunnable(activity));
	}

    /** Inner class - a Runnable to open the soft keyboard */
    private static class OpenSoftKeyboardRunnable implements Runnable {

        /**
         * Held until run executes. The runnable is posted without delay, so this reference is
         * short-lived.
         */
        Activity context;

        public OpenSoftKeyboardRunnable(Activity context) {
            this.context = context;
        }

        @Override
        public void run() {
            // show the keyboard
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = context.getCurrentFocus();
            // With no focused view, the keyboard is toggled at window level; otherwise it is
            // requested for the focused view. SHOW_FORCED keeps it open until it is closed
            // explicitly.
            if (view == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

	/**
	 * Makes view enabled, focusable and focused, then asks for the keyboard 200 ms later on the
	 * view's own queue, after the focus change has been handled.
	 */
	public static void RequestViewFocus(final Activity activity, final View view, boolean bJustEnable)
	{
		view.setEnabled(true);
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		view.requestFocus();
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				show_soft_keyboard(activity);
			}
		}, 200);
	}

	/**
	 * Hides the keyboard on the main thread after iDelayMs milliseconds.
	 */
	public static void close_soft_keyboard(Activity activity, int iDelayMs) {
		Handler mydelayhandler = new Handler(Looper.getMainLooper());
		mydelayhandler.postDelayed(new CloseSoftKeyboardRunnable(activity), iDelayMs);
	}

	/**
	 * Hides the keyboard as soon as the main thread is free, using the activity's focused view.
	 */
	public static void close_soft_keyboard(Activity activity) {
		Handler myhandler = new Handler(Looper.getMainLooper());
		myhandler.post(new CloseSoftKeyboardRunnable(activity));
	}

	/**
	 * Hides the keyboard using the focused child of view when view is a ViewGroup;
	 * CloseSoftKeyboardRunnable supplies the fallbacks.
	 */
	public static void close_soft_keyboard(Activity activity, View view) {
		Handler myhandler = new Handler(Looper.getMainLooper());
		myhandler.post(new CloseSoftKeyboardRunnable(activity, view));
	}

	/**
	 * Brings the home activity forward and finishes the activities above it in the task;
	 * SINGLE_TOP reuses the existing instance instead of recreating it. context should be an
	 * Activity, because starting an activity from another context without FLAG_ACTIVITY_NEW_TASK
	 * can throw.
	 */
	public static void ForceReturnToHomeActivity(Context context)
	{
		Intent intent = new Intent(context, StoreManagerHomePageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * With no adapter the limit passed is 0, and the two-argument form returns before touching the
	 * layout.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		setListViewHeightBasedOnChildren(listView, listView.getAdapter() == null ? 0 : listView.getAdapter().getCount());
	}

	// Measures at most iMaxItems rows and sizes the list to show them without scrolling
	public static void setListViewHeightBasedOnChildren(ListView listView, int iMaxItems)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int iCount = listAdapter.getCount();
		if (iCount > iMaxItems)
		{
			iCount = iMaxItems;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int totalHeight = 0;
		for (int i = 0; i < iCount; i++)
		{
			// Each row is inflated fresh with a null convertView and measured with measure(0, 0),
			// which is UNSPECIFIED in both directions, so rows report their natural height with no
			// width constraint.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			// Example: three 40 px rows, iMaxItems 3 and a 2 px divider give 120 + 2 × 2 = 124 px.
			totalHeight += listItem.getMeasuredHeight();
		}
		// Divider count uses iMaxItems, not the measured row count. The one-argument overload
		// passes the adapter's row count, so every row is measured.
		params.height = totalHeight + listView.getDividerHeight() * (iMaxItems - 1);
		// requestLayout makes the new height take effect on the next layout pass.
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Sizes an ExpandableListView to its full content. Each group row and each child row is
	 * measured whether or not the group is expanded, and one divider is added between each pair of
	 * rows. Example: two groups with three children each count 8 rows and 7 dividers. Without an
	 * adapter nothing changes.
	 */
	public static void setExpandableListViewHeightBaseOnChildren(ExpandableListView expandableListView)
	{
		ExpandableListAdapter listAdapter = expandableListView.getExpandableListAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int iGroupCount = listAdapter.getGroupCount();
		int iItemCount = iGroupCount;
		int totalHeight = 0;
		for (int i = 0; i < iGroupCount; i++)
		{
			View groupItem = listAdapter.getGroupView(i, true, null, expandableListView);
			groupItem.measure(0, 0);
			totalHeight += groupItem.getMeasuredHeight();
			int iChildrenCount = listAdapter.getChildrenCount(i);
			iItemCount += iChildrenCount;
			for (int j = 0; j < iChildrenCount; j++)
			{
				View childItem = listAdapter.getChildView(i, j, j == iChildrenCount - 1, null, expandableListView);
				childItem.measure(0, 0);
				totalHeight += childItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
		params.height = totalHeight + expandableListView.getDividerHeight() * (iItemCount - 1);
		expandableListView.setLayoutParams(params);
		expandableListView.requestLayout();
	}

	/**
	 * Resumes registration from the temporary name and id saved in preferences and configures the
	 * RegisterModal singleton from string-resource switches. It then starts the home activity when
	 * continueRegister reports REG_PROCESS_END, or the certification activity for any other
	 * result. The switches are compared case-insensitively with "true" or "ownerapp" and can only
	 * turn features on, so a false switch leaves whatever value the singleton held before.
	 */
	public static void RegisterActivityChoose(Activity activity, Class<?> classnothing)
	{
		Resources resources = activity.getResources();
		SharedPreferencesSettings sharedPreferencesSettings = new SharedPreferencesSettings(activity);
		String inputname = sharedPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_INPUT_NAME, "");
		String sID = sharedPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_ID, "");

		// RegisterModal is a singleton, so the settings below persist for later callers of
		// getInstance.
		RegisterModal registerModal = RegisterModal.getInstance(activity);
		if ("true".equalsIgnoreCase(resources.getString(R.string.function_email_register)))
			registerModal.setCanEmailRegister(true);
		if ("true".equalsIgnoreCase(resources.getString(R.string.function_register_no_step3_input_name)))
			registerModal.setHasStep3(true);

		if ("ownerapp".equalsIgnoreCase(resources.getString(R.string.storeapp_mode)))
		{
			registerModal.setisOwnerApp(true);
		}

		registerModal.setRegisterID(sID);
		registerModal.setName(inputname);
		Intent intent = null;
		switch (registerModal.continueRegister())
		{
			case REG_PROCESS_END:
				intent = new Intent(activity, StoreManagerHomePageActivity.class);
				break;
			default:
				intent = new Intent(activity, StoreAppOnePageCertActivity.class);
				break;
		}

		activity.startActivity(intent);
	}

	/**
	 * Shows a toast when no app can open the URL.
	 */
	public static boolean callWebBrowser(Context context, String url)
	{
		return callWebBrowser(context, url, true);
	}

	/**
	 * Opens url in a viewer app and returns true, or false when no activity can handle it. A url
	 * without "://" gets the http scheme prepended, so a bare host name still parses. url must not
	 * be null, because contains is called on it first. Only ActivityNotFoundException is caught.
	 */
	public static boolean callWebBrowser(Context context, String url, boolean bShowMessage)
	{
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url.contains("://") ? url : ("http://" + url)));
			context.startActivity(i);
			return true;
		} catch (ActivityNotFoundException e) {
			if (bShowMessage == true)
			{
				StoreAppUtils.showToast(context, context.getResources().getString(R.string.hasnofeature));
			}
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns message in iFirstTextColor, or, when it is longer than iMaxTextLength, cuts it and
	 * appends a space and addstring. Example: a 30-char message with limit 20 and a 3-char
	 * addstring keeps 17 chars, then the space and addstring, 21 chars in all; the second color
	 * starts at the space. iMaxTextLength must exceed addstring's length, or a span bound goes
	 * negative and setSpan throws. A null message gives an empty string.
	 */
	public static SpannableString generateDotMoreText(String message, int iMaxTextLength, String addstring, int iFirstTextColor, int iSecondTextColor)
	{
		SpannableString ss = null;

		if( message == null )
		{
			ss = new SpannableString("");
		}
		else if( message.length() <= iMaxTextLength)
		{
			ss = new SpannableString(message);
			ss.setSpan(new ForegroundColorSpan(iFirstTextColor), 0, ss.length(), 0);

		}
		else
		{
			message = message.substring(0, iMaxTextLength - addstring.length()) + " " + addstring;
			ss = new SpannableString(message);
			ss.setSpan(new ForegroundColorSpan(iFirstTextColor), 0, iMaxTextLength - addstring.length() - 1, 0);
			ss.setSpan(new ForegroundColorSpan(iSecondTextColor), iMaxTextLength - addstring.length(), ss.length(), 0);
		}
		return ss;
	}

	/**
	 * No reference time is given: the same-day check uses the corrected current time in Date's
	 * zone, and other days show year, month, day and time.
	 */
	public static String formattedDateTime(Calendar Date)
	{
		return formattedDateTime(Date, null, false);
	}

	/**
	 * Other days show the year-month-day hour:minute form.
	 */
	public static String formattedDateTime(Calendar Date, Calendar CurrentCalendar)
	{
		return formattedDateTime(Date, CurrentCalendar, false);
	}

	/**
	 * Returns HH:mm when Date falls on the same day as NowCal, otherwise a date text: month/day
	 * when bFullDate is true, or year-month-day with the time when it is false. Both formatters
	 * use Date's own time zone. A null NowCal is replaced by the corrected current time in that
	 * zone, so the day comparison happens in one zone. A null Date yields "".
	 */
	public static String formattedDateTime(Calendar Date, Calendar NowCal, boolean bFullDate)
	{
		SimpleDateFormat sdfDate = null;
		if (bFullDate == true)
		{
			sdfDate = new SimpleDateFormat("MM/dd");
		}
		else
		{
			sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

		if (Date != null)
		{
			if (NowCal == null)
			{
				NowCal = StoreAppUtils.getSIPServerCorrectedNow(Date.getTimeZone());
			}

			sdfDate.setTimeZone(Date.getTimeZone());
			sdfTime.setTimeZone(Date.getTimeZone());
			if (StoreAppUtils.isSameDate(Date, NowCal) == true)
			{
				return sdfTime.format(Date.getTime());
			}
			else
			{
				return sdfDate.format(Date.getTime());
			}
		}
		else
		{
			return "";
		}
	}

	// With bAddBefore only the largest non-zero unit is given, followed by the "before" text
	public static String formattedDateDifference(Context context, Calendar date1, Calendar date2, boolean bAddBefore)
	{
		// Builds localized day, hour, minute and second parts for date2 minus date1 and skips any
		// unit that is zero. Example without bAddBefore: 1 day 3 h 0 min 10 s gives day, hour and
		// second parts only. A negative or sub-second difference produces no parts, because Java's
		// / and % keep the sign and each unit is then 0 or less. Null dates give "".
		Resources resources = context.getResources();

		StringBuilder sb = new StringBuilder();

		if (date2 == null || date1 == null)
		{return sb.toString();}

		long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

		long seconds = diff / 1000 % 60;
		long minutes = diff / (60 * 1000) % 60;
		long hours = diff / (60 * 60 * 1000) % 24;
		long days = diff / (24 * 60 * 60 * 1000);

		if (days > 0) {sb.append(days).append(resources.getString(R.string.jmip_timer_day)); if (bAddBefore) return sb.append(resources.getString(R.string.jmip_timer_before)).toString();}
		if (hours > 0) {sb.append(hours).append(resources.getString(R.string.jmip_timer_hour)); if (bAddBefore) return sb.append(resources.getString(R.string.jmip_timer_before)).toString();}
		if (minutes > 0) {sb.append(minutes).append(resources.getString(R.string.jmip_timer_min)); if (bAddBefore) return sb.append(resources.getString(R.string.jmip_timer_before)).toString();}
		if (seconds > 0) {sb.append(seconds).append(resources.getString(R.string.jmip_timer_sec)); if (bAddBefore) return sb.append(resources.getString(R.string.jmip_timer_before)).toString();}

		return sb.toString();
	}

	/**
	 * Formats date2 minus date1 as HH:mm:ss, with hours taken modulo 24 so whole days are dropped:
	 * 26 h 3 min 5 s shows 02:03:05. Zero, negative or null input yields "".
	 */
	public static String formattedDateDifference(Calendar date1, Calendar date2)
	{
		StringBuilder sb = new StringBuilder();

		if (date2 == null || date1 == null)
		{return sb.toString();}

		long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

		if( diff > 0 )
		{
			long seconds = diff / 1000 % 60;
			long minutes = diff / (60 * 1000) % 60;
			long hours = diff / (60 * 60 * 1000) % 24;

			sb.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
		}

		return sb.toString();
	}

	/**
	 * Shortcut for a bare state: the order is treated as not a group buy, with no owner role or
	 * source, and the cancel id -1 makes a Canceled state read as cancelled by the user.
	 */
	public static String getOrderStateDisplayString(Context context, OrderState orderState)
	{
	   return getOrderStateDisplayString(context, orderState, EnumYesNo.NO, null, null, -1);
	}

	/**
	 * Takes the group-buy flag, owner role, source and cancelling operator id from the order
	 * itself.
	 */
	public static String getOrderStateDisplayString(Context context, StoreAppOrder storeAppOrder)
	{
		return getOrderStateDisplayString(context, storeAppOrder.orderState, storeAppOrder.isAGroupBuyOrder, storeAppOrder.eOwnerRole, storeAppOrder.eOrderFrom ,storeAppOrder.iOrderCanceledByOPId);
	}

	/**
	 * Maps an order state to its localized label. Group-buy orders (flag YES) and any other flag
	 * value share most labels, but differ for Requested, GroupBuySent (member or master wording)
	 * and TimeOut (group-buy or personal wording). Canceled reads as a standby cancellation for
	 * standby orders; otherwise iOrderCanceledByOPId decides: positive is staff, 0 is system,
	 * negative is user. Reserved and NoShow switch to standby wording for standby orders.
	 */
	public static String getOrderStateDisplayString(Context context, OrderState orderState, EnumYesNo eOrderIsAGroupBuyOrder, EnumOwnerRole eOwnerRole, EnumOrderFrom eOrderFrom, int iOrderCanceledByOPId)
	{
		if( context == null )
			return "";
		Resources resources = context.getResources();
		// A null flag takes the non-group branch.
		if( eOrderIsAGroupBuyOrder == EnumYesNo.YES)
		{
			if( orderState == OrderState.Requested )
			{
				// In a group buy, only the master sees the plain requested label. Other roles,
				// including a null role, see that their member order was sent.
				if( eOwnerRole == EnumOwnerRole.Master )
				{
					return resources.getString(R.string.orderstate_requested);
				}
				else
				{
					return resources.getString(R.string.orderstate_memberordersent);
				}
			}
			else if( orderState == OrderState.Accepted)
				return resources.getString(R.string.orderstate_accepted);
			else if( orderState == OrderState.Canceled )
			{
				if( eOrderFrom == EnumOrderFrom.Standby)
				{
					return resources.getString(R.string.orderstate_standbycanceled);
				}
				else if (iOrderCanceledByOPId > 0)
				{
					return resources.getString(R.string.canceledbystaff);
				}
				else if( iOrderCanceledByOPId == 0 )
				{
					return resources.getString(R.string.canceledbysystem);
				}
				else
				{
					return resources.getString(R.string.canceledbyuser);
				}
			}
			else if( orderState == OrderState.Done )
				return resources.getString(R.string.orderstate_done);
			else if( orderState == OrderState.Opened )
				return resources.getString(R.string.orderstate_opened);
			else if( orderState == OrderState.Telephone )
				return resources.getString(R.string.orderstate_telephone);
			else if( orderState == OrderState.FaxApproved )
				return resources.getString(R.string.orderstate_faxapproved);
			else if( orderState == OrderState.IVRApproved )
				return resources.getString(R.string.orderstate_ivrapproved);
			else if( orderState == OrderState.Delay )
				return resources.getString(R.string.orderstate_delay);
			else if( orderState == OrderState.Join )
				return resources.getString(R.string.orderstate_join);
			else if( orderState == OrderState.NotDecided )
				return resources.getString(R.string.orderstate_notdecided);
			else if( orderState == OrderState.TimeOut )
				return resources.getString(R.string.orderstate_timeout_groupbuy);
			else if( orderState == OrderState.GroupBuySent )
			{
				// Master or member wording here. In the non-group branch below, the master wording
				// is used whatever the role.
				if( eOwnerRole == EnumOwnerRole.Master )
				{
					return resources.getString(R.string.orderstate_groupbuysent_master);
				}
				else
				{
					return resources.getString(R.string.orderstate_groupbuysent_member);
				}
			}
			else if( orderState == OrderState.GroupBuyCancel )
				return resources.getString(R.string.orderstate_groupbuycancel);
			else if( orderState == OrderState.GroupBuyDone )
				return resources.getString(R.string.orderstate_groupbuydone);
			else if( orderState == OrderState.Reject )
				return resources.getString(R.string.orderstate_reject);
			else if( orderState == OrderState.Deliver_OK )
				return resources.getString(R.string.orderstate_deliver_ok);
			else if( orderState == OrderState.InStore_OK )
				return resources.getString(R.string.orderstate_instore_ok);
			else if( orderState == OrderState.CDRefund_Process )
				return resources.getString(R.string.orderstate_cdrefund_process);
			else if( orderState == OrderState.CDRefund_Done )
				return resources.getString(R.string.orderstate_cdrefund_done);

			else if( orderState == OrderState.ATMPaid )
				return resources.getString(R.string.orderstate_atmpaid);
			else if( orderState == OrderState.IBONPaid )
				return resources.getString(R.string.orderstate_ibonpaid);
			else if( orderState == OrderState.CDPaid )
				return resources.getString(R.string.orderstate_cdpaid);
			else if( orderState == OrderState.ATMProcess )
				return resources.getString(R.string.orderstate_atmprocess);
			else if( orderState == OrderState.IBONProcess )
				return resources.getString(R.string.orderstate_ibonprocess);
			else if( orderState == OrderState.Shortage )
				return resources.getString(R.string.orderstate_shortage);

			else if( orderState == OrderState.Reserved)
			{
				if ( eOrderFrom == EnumOrderFrom.Standby)
					return resources.getString(R.string.orderstate_standby);
				else
					return resources.getString(R.string.orderstate_reserved);
			}
			else if( orderState == OrderState.NoShow )
			{
				if ( eOrderFrom == EnumOrderFrom.Standby)
					return resources.getString(R.string.orderstate_standbynoshow);
				else
					return resources.getString(R.string.orderstate_noshow);
			}
			else if( orderState == OrderState.Tension )
				return resources.getString(R.string.orderstate_tension);
		}
		else
		{
			if( orderState == OrderState.Requested )
				return resources.getString(R.string.orderstate_requested);
			else if( orderState == OrderState.Accepted)
				return resources.getString(R.string.orderstate_accepted);
			else if( orderState == OrderState.Canceled)
			{
				if( eOrderFrom == EnumOrderFrom.Standby )
				{
					return resources.getString(R.string.orderstate_standbycanceled);
				}
				else if (iOrderCanceledByOPId > 0)
				{
					return resources.getString(R.string.canceledbystaff);
				}
				else if( iOrderCanceledByOPId == 0 )
				{
					return resources.getString(R.string.canceledbysystem);
				}
				else
				{
					return resources.getString(R.string.canceledbyuser);
				}
			}
			else if( orderState == OrderState.Done )
				return resources.getString(R.string.orderstate_done);
			else if( orderState == OrderState.Opened )
				return resources.getString(R.string.orderstate_opened);
			else if( orderState == OrderState.Telephone )
				return resources.getString(R.string.orderstate_telephone);
			else if( orderState == OrderState.FaxApproved )
				return resources.getString(R.string.orderstate_faxapproved);
			else if( orderState == OrderState.IVRApproved )
				return resources.getString(R.string.orderstate_ivrapproved);
			else if( orderState == OrderState.Delay )
				return resources.getString(R.string.orderstate_delay);
			else if( orderState == OrderState.Join )
				return resources.getString(R.string.orderstate_join);
			else if( orderState == OrderState.NotDecided )
				return resources.getString(R.string.orderstate_notdecided);
			else if( orderState == OrderState.TimeOut )
				return resources.getString(R.string.orderstate_timeout_personal);
			else if( orderState == OrderState.GroupBuySent )
				return resources.getString(R.string.orderstate_groupbuysent_master);
			else if( orderState == OrderState.GroupBuyCancel )
				return resources.getString(R.string.orderstate_groupbuycancel);
			else if( orderState == OrderState.GroupBuyDone )
				return resources.getString(R.string.orderstate_groupbuydone);
			else if( orderState == OrderState.Reject )
				return resources.getString(R.string.orderstate_reject);
			else if( orderState == OrderState.Deliver_OK )
				return resources.getString(R.string.orderstate_deliver_ok);
			else if( orderState == OrderState.InStore_OK )
				return resources.getString(R.string.orderstate_instore_ok);
			else if( orderState == OrderState.CDRefund_Process )
				return resources.getString(R.string.orderstate_cdrefund_process);
			else if( orderState == OrderState.CDRefund_Done )
				return resources.getString(R.string.orderstate_cdrefund_done);

			else if( orderState == OrderState.ATMPaid )
				return resources.getString(R.string.orderstate_atmpaid);
			else if( orderState == OrderState.IBONPaid )
				return resources.getString(R.string.orderstate_ibonpaid);
			else if( orderState == OrderState.CDPaid )
				return resources.getString(R.string.orderstate_cdpaid);
			else if( orderState == OrderState.ATMProcess )
				return resources.getString(R.string.orderstate_atmprocess);
			else if( orderState == OrderState.IBONProcess )
				return resources.getString(R.string.orderstate_ibonprocess);
			else if( orderState == OrderState.Shortage )
				return resources.getString(R.string.orderstate_shortage);

			else if( orderState == OrderState.Reserved)
			{
				if ( eOrderFrom == EnumOrderFrom.Standby)
					return resources.getString(R.string.orderstate_standby);
				else
					return resources.getString(R.string.orderstate_reserved);
			}
			else if( orderState == OrderState.NoShow )
			{
				if ( eOrderFrom == EnumOrderFrom.Standby)
					return resources.getString(R.string.orderstate_standbynoshow);
				else
					return resources.getString(R.string.orderstate_noshow);
			}
			else if( orderState == OrderState.Tension )
				return resources.getString(R.string.orderstate_tension);

		}
		// Reached for a null context-free state, for a null state, or for any state not matched in
		// the branch taken.
		return resources.getString(R.string.orderstate_unknown);
	}

	/**
	 * Picks the background color by state: Requested and Tension share one color, Canceled,
	 * Accepted and NoShow each have their own, and other states get white. orderState must not be
	 * null, because a switch on a null enum throws NullPointerException.
	 */
	public static int getOrderStateBackgroundColor(Context context, OrderState orderState)
	{
		int color;

		switch( orderState )
		{
			case Requested:
			case Tension:
				color = ContextCompat.getColor(context, R.color.orderstate_requested_bg);
				break;
			case Canceled:
				color = ContextCompat.getColor(context, R.color.orderstate_canceled_bg);
				break;
			case Accepted:
				color = ContextCompat.getColor(context, R.color.orderstate_seated_bg);
				break;
			case NoShow:
				color = ContextCompat.getColor(context, R.color.orderstate_noshow_bg);
				break;
			default:
				color = ContextCompat.getColor(context, R.color.white);
				break;
		}
		return color;
	}

	/**
	 * Text-color counterpart of getOrderStateBackgroundColor, with the same grouping of states and
	 * black for the rest. It also needs a non-null state.
	 */
	public static int getOrderStateTextColor(Context context, OrderState orderState)
	{
		int color;

		switch( orderState )
		{

			case Requested:
			case Tension:
				color = ContextCompat.getColor(context, R.color.orderstate_requested_txt);
				break;
			case Canceled:
				color = ContextCompat.getColor(context, R.color.orderstate_canceled_txt);
				break;
			case Accepted:
				color = ContextCompat.getColor(context, R.color.orderstate_seated_txt);
				break;
			case NoShow:
				color = ContextCompat.getColor(context, R.color.orderstate_noshow_txt);
				break;
			default:
				color = ContextCompat.getColor(context, R.color.black);
				break;
		}
		return color;
	}

	public static void setOrderStateBackgroundColor(Context context, View view, OrderState orderState)
	{
		// The 20 goes straight to setCornerRadius, so it is in pixels, not dip.
		setOrderStateBackgroundColor(context, view, orderState, 20.0f);
	}

    /**
     * Gives cell a rounded background in the state's color with a 2 px outline, and sets the
     * matching text color when cell is a TextView. A null state leaves the view untouched.
     */
    public static void setOrderStateBackgroundColor(Context context, View cell, OrderState orderstate, float corner){
        if(orderstate == null){
            return;
        }
        int bgcolor = getOrderStateBackgroundColor(context, orderstate);
        int txtcolor = getOrderStateTextColor(context, orderstate);

        GradientDrawable shape =  new GradientDrawable();
        shape.setStroke(2, ContextCompat.getColor(context, R.color.amst_chatroom_text_color));
        shape.setColor(bgcolor);
        shape.setCornerRadius(corner);

        cell.setBackground(shape);
        if(cell instanceof TextView){
            TextView tv = (TextView)cell;
            tv.setTextColor(txtcolor);
        }
    }

    /**
     * Builds the people text, followed by a seat count for orders that are neither Canceled nor
     * NoShow and have tables. The count adds one value per table: arInteger[0] when arInteger[2]
     * is 1, otherwise arInteger[1]. Example: tables [4, 6, 1] and [2, 4, 0] give 4 + 4 = 8. A
     * seat-locked order shows a lock symbol and then the count, with the whole text black;
     * otherwise " / " separates the people text from the count.
     */
    public static SpannableStringBuilder GeneratePeopleWithSeatCountText(Context context, StoreAppOrder order){
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String peopleText = GeneratePeopleText(context, order.iTotalPeople, order.iChild, order.iBabySeat);
        ssb.append(peopleText);

        if(order.orderState != OrderState.Canceled && order.orderState != OrderState.NoShow){
            if (order.ilhmTables.size() == 0){
                return ssb;
            }
            int seatCnt = 0;
            for (Map.Entry<String, IntHolder> entry : order.ilhmTables.entrySet()) {
                IntHolder intHolder = entry.getValue();
                seatCnt += intHolder.arInteger[2] == 1 ? intHolder.arInteger[0] : intHolder.arInteger[1];
            }

            if(order.iSeatLock > 0){
                String lock = "🔒";
                ssb.append(lock);
                String seatCntString = String.valueOf(seatCnt);
                ssb.append(seatCntString).append(" ").append(context.getString(R.string.seat_unit));
                int endIndex = ssb.length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black));
                // The span starts at 0, so the people text before the lock is colored black as
                // well.
                ssb.setSpan(foregroundColorSpan, 0, endIndex, 0);
            }else{
                ssb.append(" / ");
                String seatCntString = String.valueOf(seatCnt);
                ssb.append(seatCntString).append(" ").append(context.getString(R.string.seat_unit));
            }
        }

        return ssb;
    }

    /**
     * Reads the three counts from the order.
     */
    public static String GeneratePeopleText(Context context, StoreAppOrder order){
        return GeneratePeopleText(context,order.iTotalPeople, order.iChild, order.iBabySeat );
    }

    /**
     * Formats head counts with adults = total minus children, clamped at 0. Example: total 5,
     * child 2 and baby seat 1 use the three-value format with 3, 2 and 1. Total 4, no child and
     * baby seat 1 use the people format with 4, because baby seats are shown only alongside
     * children.
     */
    public static String GeneratePeopleText(Context context, int iTotalPeople, int iChild, int iBabySeat){
        int adultNum = iTotalPeople - (iChild > 0 ? iChild : 0);
        if(adultNum < 0){
            adultNum = 0;
        }
        String peopleText = "";
        if(iChild > 0){
            if(iBabySeat > 0){
                peopleText = String.format( context.getResources().getString(R.string.amst_adultchildbaby_unit_f),
                        adultNum,
                        iChild,
                        iBabySeat);
            }else{
                peopleText = String.format( context.getResources().getString(R.string.amst_adult_and_child_unit_f),
                        adultNum,
                        iChild);
            }
        }else{
            peopleText = String.format( context.getResources().getString(R.string.amst_people_unit_f), adultNum );
        }
        return peopleText;
    }

    /**
     * Appends the same counts to ssb, with each number in color and fixed literal labels between
     * them; a baby-seat count is added only when there are children. With no children it appends
     * the adult count and the people_unit string. Spans start at ssb's current length, so existing
     * content keeps its styling.
     */
    public static void GeneratePeopleText(Context context, SpannableStringBuilder ssb, int iTotalPeople, int iChild, int iBabySeat, int color){
        int adultNum = iTotalPeople - (iChild > 0 ? iChild : 0);
        if(adultNum < 0){
            adultNum = 0;
        }
        int startindex, endindex;
        String number = "";

        if(iChild > 0){
            startindex = ssb.length();
            number = String.valueOf(adultNum);
            ssb.append(number);
            endindex = startindex + number.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(foregroundColorSpan, startindex, endindex, 0);

            ssb.append(" 大 ");

            startindex = ssb.length();
            number = String.valueOf(iChild);
            ssb.append(number);
            endindex = startindex + number.length();
            foregroundColorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(foregroundColorSpan, startindex, endindex, 0);

            ssb.append(" 小 ");

            if(iBabySeat > 0){
                startindex = ssb.length();
                number = String.valueOf(iBabySeat);
                ssb.append(number);
                endindex = startindex + number.length();
                foregroundColorSpan = new ForegroundColorSpan(color);
                ssb.setSpan(foregroundColorSpan, startindex, endindex, 0);

                ssb.append(" 椅");
            }
        }else{
            startindex = ssb.length();
            number = String.valueOf(adultNum);
            ssb.append(number);
            endindex = startindex + number.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(foregroundColorSpan,startindex, endindex, 0);
            ssb.append(" ").append(context.getResources().getString( R.string.people_unit));
        }
    }

    public static void setBookingCellColorWithOrderState_notused(Context context, View cell, StoreAppOrder order, int expiration){
        if(order == null){
            return;
        }
        int bkColor, fgColor = 0;

        fgColor = ContextCompat.getColor(context, R.color.black);

        Calendar calendarCare = order.getCareStartDateTime();
        long ordertime = calendarCare.getTimeInMillis();
        Calendar calendarServer = StoreAppUtils.getSIPServerCorrectedNow();
        long servertime = calendarServer.getTimeInMillis();
        long diffInMillies = servertime - ordertime;
        int minuteDiff = (int)TimeUnit.MILLISECONDS.toMinutes(diffInMillies);
        boolean isLate = false;
        if(minuteDiff > 0){
            isLate = true;
        }
        if(order.orderState == OrderState.Requested || order.orderState == OrderState.Tension){
            bkColor = ContextCompat.getColor(context, R.color.orderstate_requested_bg);
            fgColor = ContextCompat.getColor(context, R.color.orderstate_requested_txt);
        }else if(order.orderState == OrderState.Canceled){
            bkColor = ContextCompat.getColor(context, R.color.orderstate_canceled_bg);
            fgColor = ContextCompat.getColor(context, R.color.orderstate_canceled_txt);

        }else if(order.orderState == OrderState.Accepted){
            bkColor = ContextCompat.getColor(context, R.color.orderstate_seated_bg);
            fgColor = ContextCompat.getColor(context, R.color.orderstate_seated_txt);

        }else if(order.orderState == OrderState.Done){
            bkColor = ContextCompat.getColor(context, R.color.light_gray);
            fgColor = ContextCompat.getColor(context, R.color.black);

        }else if(order.orderState == OrderState.NoShow){
            bkColor = ContextCompat.getColor(context, R.color.orderstate_noshow_bg);
            fgColor = ContextCompat.getColor(context, R.color.orderstate_noshow_txt);

        }else{
            bkColor = ContextCompat.getColor(context, R.color.white);
            fgColor = ContextCompat.getColor(context, R.color.black);
            if(isLate){
                if(expiration > 0 && minuteDiff > expiration){
                    bkColor = ContextCompat.getColor(context, R.color.orderstate_noshow_bg);
                    fgColor = ContextCompat.getColor(context, R.color.black);
                }else{
                    bkColor = ContextCompat.getColor(context,R.color.order_list_bg_unread);
                    fgColor = ContextCompat.getColor(context,R.color.black);
                }
            }else if (minuteDiff > -20){
                bkColor = ContextCompat.getColor(context,R.color.order_list_bg_unread);
                fgColor = ContextCompat.getColor(context,R.color.black);
            }
        }

        cell.setBackgroundColor(bkColor);
        AmstUtils.SetAllViewChildrenTextColor( cell, fgColor);
    }

    /**
     * Disabled views use the default color.
     */
    public static ColorStateList generateColorStateList(int defaultColor, int textActiveColor){
        return generateColorStateList(defaultColor, textActiveColor, defaultColor);
    }

    /**
     * ColorStateList uses the first row whose states match, so a disabled view shows disableColor
     * even while pressed or checked, and the empty last row catches the remaining states. Example:
     * an enabled, pressed view gets textActiveColor.
     */
    public static ColorStateList generateColorStateList(int defaultColor, int textActiveColor, int disableColor){
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled}, // disabled
                new int[] { android.R.attr.state_pressed},  // pressed
                new int[] { android.R.attr.state_checked},   // checked
                new int[] { android.R.attr.state_selected}, // selected
                new int[] {}  // default
        };

        int[] colors = new int[] {
                disableColor,
                textActiveColor,
                textActiveColor,
                textActiveColor,
                defaultColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Sets textcolor on cell when it is a TextView, or on the TextView descendants of a ViewGroup,
     * recursing into child groups that have children. Buttons and EditTexts are TextView
     * subclasses, so they are recolored too. A ViewGroup has no text color of its own and is only
     * walked.
     */
    public static void SetAllViewChildrenTextColor(View cell, int textcolor){
        if (cell instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)cell;
            for (int i=0; i < vg.getChildCount(); i++){
                View v = vg.getChildAt(i);
                if( v instanceof ViewGroup && ((ViewGroup)v).getChildCount() > 0){
                    SetAllViewChildrenTextColor(v, textcolor);
                }
                if( v instanceof TextView) {
                    TextView tv = (TextView)v;
                    tv.setTextColor(textcolor);
                }
            }
        }else{
            if( cell instanceof TextView) {
                TextView tv = (TextView)cell;
                tv.setTextColor(textcolor);
            }
        }
    }

    /**
     * Same walk as the two-argument form, but sets a state list so that selected, pressed or
     * checked TextViews show selectedcolor. A new ColorStateList is built at each level of
     * recursion.
     */
    public static void SetAllViewChildrenTextColor(View cell, int textcolor, int selectedcolor){
        ColorStateList csl = AmstUtils.generateColorStateList(textcolor, selectedcolor);
        if (cell instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)cell;
            for (int i=0; i < vg.getChildCount(); i++){
                View v = vg.getChildAt(i);
                if( v instanceof ViewGroup && ((ViewGroup)v).getChildCount() > 0){
                    SetAllViewChildrenTextColor(v, textcolor, selectedcolor);
                }
                if( v instanceof TextView) {
                    TextView tv = (TextView)v;
                    tv.setTextColor(csl);
                }
            }
        }else{
            if( cell instanceof TextView) {
                TextView tv = (TextView)cell;
                tv.setTextColor(csl);
            }
        }
    }

    /**
     * Labels cell with the localized order source and a rounded background whose color depends on
     * the source. Walk-in, standby and store-self each have their own color, and other sources
     * share one; the text is white in all four cases. A null source is shown as None.
     */
    public static void setBookingFromCell(Context context, TextView cell, EnumOrderFrom fromenum,  String from ){
        if(fromenum == null)
            fromenum = EnumOrderFrom.None;
        cell.setText(fromenum.getLocalizedString(context));
        if(fromenum == EnumOrderFrom.Walkin){
            cell.setTextColor(ContextCompat.getColor(context, R.color.white));
            cell.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.lightgreen)) );
        }else if(fromenum == EnumOrderFrom.Standby){
            cell.setTextColor(ContextCompat.getColor(context, R.color.white));
            cell.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown)) );
        }else if(fromenum == EnumOrderFrom.StoreSelf){
            cell.setTextColor(ContextCompat.getColor(context, R.color.white));
            cell.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.dialog_title_color)) );
        }else{
            cell.setTextColor(ContextCompat.getColor(context, R.color.white));
            cell.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.order_item_status)) );
        }
    }

    /**
     * Converts dip to pixels for the current display density and truncates toward zero. Example: 8
     * dip at density 2.625 is 21.0, giving 21 px; 1 dip at density 0.75 is 0.75, giving 0 px.
     */
    public static int dipToPixels(Context context, float dipValue){
        Resources r = context.getResources();
        Float px = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics()));
        return px.intValue();
    }

    /**
     * Square corners and no border: a width of 0 skips the stroke, so contourColor has no visible
     * effect. Pressed, checked and selected states show pressColor.
     */
    public static Drawable getSquareDrawable(Context context, int color, int pressColor, int contourColor) {
        return getRoundRectDrawable(0, 0, color, contourColor, pressColor, contourColor);
    }

    /**
     * Square version with an outline of borderWidth pixels in contourColor, for both normal and
     * pressed states.
     */
    public static Drawable getSquareDrawable(Context context, int borderWidth, int color, int pressColor, int contourColor) {
        return getRoundRectDrawable(borderWidth, 0, color, contourColor, pressColor, contourColor);
    }

    /**
     * Flat fill with the default rounded corners and no outline.
     */
    public static Drawable getRoundRectDrawable(Context context, int color) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(0, corner, color, color);
    }

    /**
     * Default corners and a 1 px outline in contourColor; pressColor shows for pressed, checked or
     * selected states.
     */
    public static Drawable getRoundRectDrawable(Context context, int color, int pressColor, int contourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(1, corner, color, contourColor, pressColor, contourColor);
    }

    public static Drawable getRoundRectDrawable(Context context, int borderWidth, int color, int contourColor, int pressColor, int pressContourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(borderWidth, corner, color, contourColor, pressColor, pressContourColor);
    }

    public static Drawable getRoundRectDrawable(Context context, int borderWidth, int color, int contourColor, int pressColor, int pressContourColor, int checkedColor, int checkedContourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(borderWidth, corner, color, contourColor, pressColor, pressContourColor, checkedColor, checkedContourColor);
    }

    /**
     * The outline width is 1 dip converted to pixels, unlike the 1 px outline of the four-argument
     * form.
     */
    public static Drawable getRoundRectDrawable(Context context, int color, int contourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(dipToPixels(context, 1.0f), corner, color, contourColor);
    }

    /**
     * Fill only: a contour color of 0 means no outline.
     */
    public static Drawable getRoundRectDrawable(int corner, int color) {
        return getRoundRectDrawable(0, corner, color, 0);
    }

    /**
     * Base builder for the rounded-rectangle helpers. A corner of 0 leaves the corners square. The
     * outline is drawn only when borderWidth is positive and contourColor is non-zero, so a fully
     * transparent black outline (value 0) cannot be requested.
     */
    public static Drawable getRoundRectDrawable(int borderWidth, int corner, int color, int contourColor) {
        GradientDrawable gd = new GradientDrawable() ;
        gd.setColor(color);

        if (corner > 0) {
            gd.setCornerRadius(corner);
        }

        if ( borderWidth > 0 && contourColor != 0) {
            gd.setStroke(borderWidth, contourColor);
        }

        return gd;
    }

    /**
     * Returns a state list whose pressed, checked and selected entries use the press colors and
     * whose empty last entry uses the normal colors. StateListDrawable picks the first matching
     * entry, so the order of addState sets the priority.
     */
    public static StateListDrawable getRoundRectDrawable(int borderWidth, int corner, int color, int contourColor, int pressColor, int pressContourColor) {
        Drawable drawableSelected = getRoundRectDrawable(borderWidth, corner, color, contourColor);
        Drawable drawablePressed = getRoundRectDrawable(borderWidth, corner, pressColor, pressContourColor);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, drawablePressed);
        drawable.addState(new int[]{}, drawableSelected);
        return drawable;
    }

    /**
     * Checked and selected states use the checked colors, and pressed uses the press colors.
     * Checked is listed first, so a checked view that is pressed keeps the checked look.
     */
    public static StateListDrawable getRoundRectDrawable(int borderWidth, int corner, int color, int contourColor, int pressColor, int pressContourColor,int checkedColor, int checkedContour) {
        Drawable drawableSelected = getRoundRectDrawable(borderWidth, corner, color, contourColor);
        Drawable drawablePressed = getRoundRectDrawable(borderWidth, corner, pressColor,pressContourColor);
        Drawable drawableChecked = getRoundRectDrawable(borderWidth,corner,checkedColor,checkedContour);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, drawableChecked);
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, drawableChecked);
        drawable.addState(new int[]{}, drawableSelected);
        return drawable;
    }

    /**
     * Uses the default radius converted to pixels; color is a color resource id.
     */
    public static Drawable getBottomRoundOnlyDrawable(Context context,int color){
        return getBottomRoundOnlyDrawable(context,dipToPixels(context,DEFAULT_CORNER_RADIUS_DIP),color);
    }

    /**
     * Rounds only the bottom corners. RoundRectShape reads the radii as x/y pairs for top-left,
     * top-right, bottom-right and bottom-left. color here is a color resource id resolved with
     * ContextCompat, unlike the other helpers, which take a color value.
     */
    public static ShapeDrawable getBottomRoundOnlyDrawable(Context context, int corner,int color){
        float[] radii = { 0, 0, 0, 0, corner, corner, corner, corner };
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawableSelected = new ShapeDrawable(roundRectShape);
        shapeDrawableSelected.getPaint().setColor(ContextCompat.getColor(context,color));
        return shapeDrawableSelected;
    }

    /**
     * Rounds the chosen corners by the default radius and leaves the others square, using the same
     * top-left, top-right, bottom-right, bottom-left pair order. Pressed, checked and selected
     * states show pressColor, and both states share one shape.
     */
    public static StateListDrawable getRoundCornerDrawable(Context context, int color, int pressColor,  boolean tl, boolean tr, boolean br, boolean bl) {
        float [] radii = new float[8];
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        if (tl) {
            radii[0] = corner;
            radii[1] = corner;
        }
        if ( tr ) {
            radii[2] = corner;
            radii[3] = corner;
        }
        if ( br ) {
            radii[4] = corner;
            radii[5] = corner;
        }
        if ( bl ) {
            radii[6] = corner;
            radii[7] = corner;
        }

        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);

        ShapeDrawable shapeDrawableSelected = new ShapeDrawable(roundRectShape);
        shapeDrawableSelected.getPaint().setColor(color);

        ShapeDrawable shapeDrawablePressed = new ShapeDrawable(roundRectShape);
        shapeDrawablePressed.getPaint().setColor(pressColor);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, shapeDrawablePressed);
        drawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, shapeDrawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, shapeDrawablePressed);
        drawable.addState(new int[]{}, shapeDrawableSelected);
        return drawable;
    }

    /**
     * Seat cells use the default corners and a 1 px outline in the sm_whitebtn_p color.
     */
    public static Drawable getSeatCellBackground(Context context, int color) {
        return getRoundRectDrawable(1, dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP), color, ContextCompat.getColor(context, R.color.sm_whitebtn_p));
    }

    /**
     * An oval with an outline. setSize gives the drawable an intrinsic size of size × size px,
     * which a view wrapping its content uses.
     */
    public static Drawable getCircleDrawable(Context context, int color, int size, int contourColor, int strokeWidth) {
        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setColor(color);
        drawableSelected.setShape(GradientDrawable.OVAL);
        drawableSelected.setStroke(strokeWidth, contourColor);
        drawableSelected.setSize(size, size);

        return drawableSelected;
    }

    public static Drawable getCircleDrawable(Context context, int color, int size) {
        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setColor(color);
        drawableSelected.setShape(GradientDrawable.OVAL);
        drawableSelected.setSize(size, size);
        return drawableSelected;
    }

    /**
     * Builds a rounded card with a soft bottom shadow from four translucent black layers under the
     * content, their alpha falling from 0x40 beside the card to 0x10 at the outer edge.
     * setLayerInset takes left, top, right and bottom, and the insets grow by 1, 0, 1, 3 per
     * layer. The content, layer 4, therefore sits 5 px in from the sides and 15 px up from the
     * bottom, and each shadow band shows 1 px at the sides and 3 px below. Pressed, checked and
     * selected states swap in color_selected.
     */
    public static Drawable getRoundRectShadowDrawable(Context context, int color, int color_selected, int contourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setColor(color);
        drawableSelected.setCornerRadius(corner);
        if (contourColor != 0) {
            drawableSelected.setStroke(1, contourColor);
        }

        GradientDrawable drawableCheck = new GradientDrawable();
        drawableCheck.setColor(color_selected);
        drawableCheck.setCornerRadius(corner);
        if (contourColor != 0) {
            drawableCheck.setStroke(1, contourColor);
        }

        GradientDrawable drawableFirstShadow = new GradientDrawable();
        drawableFirstShadow.setColor(Color.parseColor("#40000000"));
        drawableFirstShadow.setCornerRadius(corner);

        GradientDrawable drawableSecondShadow = new GradientDrawable();
        drawableSecondShadow.setColor(Color.parseColor("#30000000"));
        drawableSecondShadow.setCornerRadius(corner);

        GradientDrawable drawableThirdShadow = new GradientDrawable();
        drawableThirdShadow.setColor(Color.parseColor("#20000000"));
        drawableThirdShadow.setCornerRadius(corner);

        GradientDrawable drawableFourthShadow = new GradientDrawable();
        drawableFourthShadow.setColor(Color.parseColor("#10000000"));
        drawableFourthShadow.setCornerRadius(corner);

        LayerDrawable drawableNormal = new LayerDrawable(new Drawable[] { drawableFourthShadow, drawableThirdShadow, drawableSecondShadow, drawableFirstShadow, drawableSelected });
        drawableNormal.setLayerInset(0, 1, 0, 1, 3);
        drawableNormal.setLayerInset(1, 2, 0, 2, 6);
        drawableNormal.setLayerInset(2, 3, 0, 3, 9);
        drawableNormal.setLayerInset(3, 4, 0, 4, 12);
        drawableNormal.setLayerInset(4, 5, 0, 5, 15);

        LayerDrawable drawableChecked = new LayerDrawable(new Drawable[] { drawableFourthShadow, drawableThirdShadow, drawableSecondShadow, drawableFirstShadow, drawableCheck });
        drawableChecked.setLayerInset(0, 1, 0, 1, 3);
        drawableChecked.setLayerInset(1, 2, 0, 2, 6);
        drawableChecked.setLayerInset(2, 3, 0, 3, 9);
        drawableChecked.setLayerInset(3, 4, 0, 4, 12);
        drawableChecked.setLayerInset(4, 5, 0, 5, 15);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, drawableChecked);
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawableChecked);
        drawable.addState(new int[]{android.R.attr.state_selected}, drawableChecked);
        drawable.addState(new int[]{}, drawableNormal);

        return drawable;
    }

  /**
   * Combines up to three drawables into a state list: pressed, selected and checked use
   * checkedDrawable, disabled uses disableDrawable, and other states the default. The checked
   * entries are added before the disabled one, so a disabled view that is also checked shows
   * checkedDrawable. A null checked or disabled drawable leaves those states out.
   */
  public static StateListDrawable generateStateListDrawable(Drawable defaultDrawable, Drawable checkedDrawable, Drawable disableDrawable){
    StateListDrawable mSLD = new StateListDrawable();
    
    if (checkedDrawable != null) {
      mSLD.addState(new int[]{android.R.attr.state_pressed}, checkedDrawable);
      mSLD.addState(new int[]{android.R.attr.state_selected}, checkedDrawable);
      mSLD.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
    }

    if (disableDrawable != null) {
      mSLD.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
    }
    //默认状态
    mSLD.addState(new int[]{}, defaultDrawable);

    return mSLD;
  }

  //取得座位對應的桌子資訊及資料，如果沒有資訊或無法自動的提示
  public static SpannableStringBuilder generateSeatText(Context context, StoreAppOrder order) {

    //seat
    String strSeatAll = StoreAppUtils.ArrayListToDelimiterString(order.ilhmTables.keySet());
    // String.split on an empty string returns one empty element, so an order without tables counts
    // 1 seat and has an empty first name, which selects a placeholder below.
    int iSeatNumber = strSeatAll.split(",").length;
    // A '|' inside a table key is shown as a space.
    String strFirstSeat = strSeatAll.replace("|", " ").split(",")[0];
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    int iLen = ssb.length();
    if (strFirstSeat.length() == 0) {
      // Placeholder choice: seating status 1 shows the cannot-auto-seat text padded with spaces,
      // Requested or Reserved orders show the not-assigned filter text, and other orders show the
      // accepting-not-assigned text.
      if (order.iSeatingStatus == 1) {
        strFirstSeat = " "+context.getString(R.string.smblf_cantautoseat)+" ";
      } else if (order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved){
        strFirstSeat = context.getString(R.string.smblf_filter_notassigned);
      }else {
        strFirstSeat = context.getString(R.string.smblf_accepting_notassigned);
      }

    }
    ssb.append(strFirstSeat);
    // Extra tables are summarised as a warning-colored full-width plus and the number of tables
    // beyond the first. If the joined keys read A1,B2,C3, the text is "A1 ＋ 2".
    if (iSeatNumber > 1) {
      ssb.append(" ");
      iLen = ssb.length();
      ssb.append("＋").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iLen, iLen + 1, 0);
      ssb.append(" ").append(String.valueOf(iSeatNumber - 1));
    }
    return ssb;
  }

  //取得與現在時間相比，已等待多久，或已超過多久
  //回傳字串包含，iRemainTime, iDelayTime
  public static SpannableStringBuilder GetBookingTimeStatusString(
      Context context, Calendar cCurrentTime,
      StoreAppOrder order, int iTextColor, boolean bDeleyWithPrefix
  ){
    // Called without a prefix builder and without forcing the time-left text.
    return GetBookingTimeStatusString(context, null, cCurrentTime, order,  iTextColor, bDeleyWithPrefix, false);
  }

  public static SpannableStringBuilder GetBookingTimeStatusString(
      Context context, Calendar cCurrentTime,
      StoreAppOrder order, int iTextColor, boolean bDeleyWithPrefix, boolean bShowTimeLeftAlways
  ){
    // Forwards with a fresh builder.
    return GetBookingTimeStatusString(context, null, cCurrentTime, order,  iTextColor, bDeleyWithPrefix, bShowTimeLeftAlways);
  }

  /**
   * Describes where a booking stands against the current time, appending to ssbWait when one is
   * given. Minutes since the accepted time are rounded up: accepted 18:00 and now 18:10:30 give
   * 10.5, so iOverMinute is 11, and with a 90-minute lot iRemainTime is 79. Accepted orders show
   * time left or overtime, finished orders show their due time, and waiting orders show wait,
   * arrival or delay text depending on source and flags. getAcceptedDateTime must not return null,
   * because it is used before the try block.
   */
  public static SpannableStringBuilder GetBookingTimeStatusString(
      Context context, SpannableStringBuilder ssbWait,
      Calendar cCurrentTime,
      StoreAppOrder order, int iTextColor, boolean bDeleyWithPrefix, boolean bShowTimeLeftAlways
  ) {

    Calendar cAccepted=order.getAcceptedDateTime();

    Calendar cRef = (Calendar) cCurrentTime.clone();

    double dOverMilli = cRef.getTimeInMillis() - cAccepted.getTimeInMillis();
    // Math.ceil rounds toward positive infinity, so before the accepted time the value moves
    // toward zero: -10.5 minutes becomes -10.
    int iOverMinute = (int) Math.ceil(dOverMilli/60000);


    int iRemainTime = order.iBookingLotTime - iOverMinute;
    if (BuildConfigWrapper.inDebug()) Log.d(TAG, "GetBookingTimeStatusString, " +
        "cRef= " + StoreAppUtils.getDateTimeStringDash(cRef) +", timezone="+cRef.getTimeZone().getDisplayName()+
        ", cAccepted= "+StoreAppUtils.getDateTimeStringDash(cAccepted)+", timezone="+cAccepted.getTimeZone().getDisplayName());
    if (BuildConfigWrapper.inDebug()) Log.d(TAG, "GetBookingTimeStatusString, dOverMilli= "+String.valueOf(dOverMilli)+", iOverMinute="+iOverMinute+", iRemainMinute= "+iRemainTime);

    SimpleDateFormat sdfFormat = new SimpleDateFormat("HH:mm");
    // Times are printed in cCurrentTime's zone.
    sdfFormat.setTimeZone(cCurrentTime.getTimeZone());

    SpannableStringBuilder ssb;
    if (ssbWait == null) ssb = new SpannableStringBuilder();
    else ssb = ssbWait;
    try {
      if (order.orderState == OrderState.Accepted) {

        if (iRemainTime >= 0 ) {
          // When a buffer is set and the remaining minutes drop below it, only the number is drawn
          // in the overtime color. Example: a 15-minute buffer with 10 minutes left.
          if (order.iBufferTime > 0 && iRemainTime < order.iBufferTime) {
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_time_left_prefix) + " ";
            ssb.append(strWait)
                .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                    0);
            iLen = ssb.length();
            strWait = String.valueOf(iRemainTime);
            ssb.append(strWait)
                .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                    R.color.sm_overtime_text)), iLen, iLen + strWait.length(),
                    0);
            iLen = ssb.length();
            strWait = " "+context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
                .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                    0);

          } else {
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_time_left_prefix) + " " + String.valueOf(iRemainTime) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
                .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                    0);
          }
        } else {
          // A negative remainder means the lot time is used up: a 90-minute lot after 95 minutes
          // shows overtime with 5.
          int iLen = ssb.length();
          String strDelay = context.getString(R.string.smblf_overtime) + " " + String.valueOf(Math.abs(iRemainTime)) + " " + context.getString(R.string.amst_minute_shortunit);
          ssb.append(strDelay)
              .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_overtime_text)), iLen, iLen + strDelay.length(),
                  0);

        }
      } else if (order.orderState == OrderState.Done ||
          order.orderState == OrderState.Canceled ||
          order.orderState == OrderState.NoShow
      ) {

          // Finished orders need cDueDate. A null value throws inside the try and leaves the
          // builder as it was.
          int iLen = ssb.length();
          String strDueDate = sdfFormat.format(order.cDueDate.getTime());
          ssb.append(strDueDate)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strDueDate.length(),
                  0);


      } else {
        // Standby orders that already hold tables get a new builder, so text in ssbWait is not
        // carried over and the caller's builder is not changed. The sign of the rounded minutes
        // until the accepted time picks one of two fixed literals, followed by the absolute
        // minutes, with no color spans.
        if (order.eOrderFrom == EnumOrderFrom.Standby &&
          order.ilhmTables.size() > 0 && !bShowTimeLeftAlways) {
          int iRemainTimeStandBy = -(int) Math.ceil((cRef.getTimeInMillis() - order.getAcceptedDateTime().getTimeInMillis()) / 60000.0);
          ssb = new SpannableStringBuilder();
          int iLen = ssb.length();
          String strWait = iRemainTimeStandBy > 0 ? "再等":"超過";
          int iRemainTimeStandAbsBy = Math.abs(iRemainTimeStandBy);
          ssb.append(strWait).append(" ").append(String.valueOf(iRemainTimeStandAbsBy)).append(" ").append(context.getString(R.string.amst_minute_shortunit));
        } else if (iOverMinute >= 0) {
          // Standby orders past their accepted time show how long they have been waiting.
          if (order.eOrderFrom == EnumOrderFrom.Standby && !bShowTimeLeftAlways) {
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_waiting) + " " + String.valueOf(Math.abs(iOverMinute)) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                0);
          }
          else if (order.isWait > 0) {
            // isWait is treated as an epoch time in milliseconds, the moment of arrival; the
            // minutes since then are rounded up.
            int iArrived = (int) Math.ceil((cRef.getTimeInMillis() - order.isWait) / 60000.0);
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_arrive) + " " + String.valueOf(Math.abs(iArrived)) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                0);


          }
          else if (bShowTimeLeftAlways) {
            // With bShowTimeLeftAlways, the absolute remaining minutes are shown even after the
            // lot has run out.
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_time_left_prefix) + " " + String.valueOf(Math.abs(iRemainTime)) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                0);
          }
          else {
            // Otherwise the order is late, and iOverMinute is shown as the delay.
            int iLen = ssb.length();
            String strDelay = context.getString(R.string.smblf_delayed_short) + " " + Math.abs(iOverMinute) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strDelay)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strDelay.length(),
                0);
          }
        } else {
          // Before the accepted time: with bDeleyWithPrefix, the minutes still to wait are shown
          // with the wait suffix. Otherwise non-standby orders show the accepted time, and standby
          // orders get nothing appended.
          if (bDeleyWithPrefix ) {
            int iLen = ssb.length();
            String strDelay = String.valueOf(Math.abs(iOverMinute)) + " " + context.getString(R.string.amst_minute_shortunit) + context.getString(R.string.smblf_waitsuffix);
            ssb.append(strDelay)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strDelay.length(),
                0);
          } else if (order.eOrderFrom != EnumOrderFrom.Standby){
            //如果準時，顯示時間
            int iLen = ssb.length();
            String strAcceptedDate = sdfFormat.format(order.getAcceptedDateTime().getTime());
            ssb.append(strAcceptedDate)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strAcceptedDate.length(),
                0);
          }
        }


      }

    } catch (Exception e) {
      // Any failure while building is printed, and the text built so far is returned.
      e.printStackTrace();
    }


    return ssb;
  }

  /**
   * Sends strAction as a broadcast limited to this app's package. Naming the package lets
   * manifest-declared receivers get it on API 26 and later and keeps other apps from receiving it.
   */
  public static  void BroadcastMessage(Context context, String strAction, Bundle extras) {
    Intent intent = new Intent();
    intent.setPackage(context.getPackageName());
    intent.setAction(strAction);
    if (extras != null) {
      intent.putExtras(extras);
    }
    context.sendBroadcast(intent);

  }

  /**
   * 在螢幕上方顯示多行的toast
   * */
  public static void showEricStyleToast(Context context, String strTitle) {
    // Reuses the notification layout: tv_msg1 shows the HTML-rendered text, the button is hidden,
    // and the toast appears at the top of the screen for the short duration.
    Spanned spanned = StoreAppUtils.fromHtml(strTitle);
    if (BuildConfigWrapper.inDebug()) Log.d(TAG," strTitle="+strTitle+", spanned="+spanned.toString());
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.sm_cell_bookingstatus, null);
    TextView textView = (TextView) view.findViewById(R.id.tv_msg1);
    textView.setText(spanned);
    view.findViewById(R.id.tv_btn).setVisibility(View.GONE);
    Toast toast = new Toast(context.getApplicationContext());
    toast.setGravity(Gravity.TOP, 0, 0);
    toast.setView(view);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.show();

  }

  /**
   * 設定DrawerLayout左右兩側的拖曳感應寬度（最小20）
   */
  public static void setDrawerEdgeSize(DrawerLayout layout, int dp) {

    // The value is written unchanged into ViewDragHelper's mEdgeSize, which holds pixels, so dp is
    // not scaled by the screen density here.
    if ( null == layout ) return;
    if ( dp < 20 ) {
      dp = 20;
    }
    // Private fields are looked up by exact name on layout's runtime class. getDeclaredField does
    // not search superclasses, so a subclass of DrawerLayout fails the lookup and nothing changes.
    try {
      // find ViewDragHelper and set an accessible field
      Field mDrag = layout.getClass().getDeclaredField("mLeftDragger");
      mDrag.setAccessible(true);
      ViewDragHelper mDragHelper = (ViewDragHelper) mDrag.get(layout);

      // The edge size is the band along the screen edge in which a drag starts opening the drawer.
      Field mEdgeSize = mDragHelper.getClass().getDeclaredField("mEdgeSize");
      mEdgeSize.setAccessible(true);
      mEdgeSize.setInt(mDragHelper, dp);

      Field peekRunnableField = layout.getClass().getDeclaredField("mLeftCallback");
      peekRunnableField.setAccessible(true);
      ViewDragHelper.Callback callback = (ViewDragHelper.Callback) peekRunnableField.get(layout);

      Field peekRunnable = callback.getClass().getDeclaredField("mPeekRunnable");
      peekRunnable.setAccessible(true);
      // Replacing the peek runnable with an empty one stops the drawer from peeking out when the
      // edge is touched and held.
      peekRunnable.set(callback, new Runnable() {
        @Override
        public void run() {

        }
      });

      //set right
      Field mDragRight = layout.getClass().getDeclaredField("mRightDragger");
      // The right side repeats the same steps. A missing field stops the method at that point, so
      // the left side may already be changed while the right keeps its default.
      mDragRight.setAccessible(true);
      ViewDragHelper mDragRightHelper = (ViewDragHelper) mDragRight.get(layout);

      Field mEdgeSizeRight = mDragRightHelper.getClass().getDeclaredField("mEdgeSize");
      mEdgeSizeRight.setAccessible(true);
      mEdgeSizeRight.setInt(mDragRightHelper, dp);

      Field peekRunnableRightField = layout.getClass().getDeclaredField("mRightCallback");
      peekRunnableRightField.setAccessible(true);
      ViewDragHelper.Callback callbackRight = (ViewDragHelper.Callback) peekRunnableRightField.get(layout);

      Field peekRunnableRight = callbackRight.getClass().getDeclaredField("mPeekRunnable");
      peekRunnableRight.setAccessible(true);
      peekRunnableRight.set(callbackRight, new Runnable() {
        @Override
        public void run() {

        }
      });
    } catch (NoSuchFieldException e) {
      // ignore
    } catch (IllegalArgumentException e) {
      // ignore
    } catch (IllegalAccessException e) {
      // ignore
    }
  }

  /**
   * 產生圓形縮圖
   */
  public static Bitmap generateCircleMaskedBitmap(int iBitmapWidth, int iBitmapHeight, Bitmap bmSrc) {
    // Builds a mask of iBitmapWidth × iBitmapHeight holding an opaque white circle;
    // generateMaskedBitmap then keeps bmSrc only inside the circle. bmSrc is not recycled here,
    // but the temporary mask is.
    Bitmap output = Bitmap.createBitmap(iBitmapWidth, iBitmapHeight, Bitmap.Config.ARGB_8888);
    Canvas maskCanvas = new Canvas(output);
    maskCanvas.drawColor(Color.TRANSPARENT);
    // The integer division happens before the float conversion, so a 101 px width gives a centre
    // of 50.0.
    float fCx = maskCanvas.getWidth() / 2;
    float fCy = maskCanvas.getHeight() / 2;


    // radius is the larger half-dimension
    float fRadius = Math.max(fCx, fCy);
    Path circularPath = new Path();
    circularPath.addCircle(fCx, fCy, fRadius, Path.Direction.CCW);

    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    maskPaint.setColor(Color.WHITE);
    // Only the alpha of the white paint matters to the later DST_IN step; antialiasing softens the
    // circle's edge.
    maskCanvas.drawPath(circularPath, maskPaint);


    Bitmap bmOutputTemp = generateMaskedBitmap(bmSrc, output);
    // The mask is no longer needed once the result has been composed.
    output.recycle();

    return bmOutputTemp;
  }

  /**
   * 產生與遮罩大小相符的位圖
   */
  public static Bitmap generateMaskedBitmap(Bitmap bmOverLayer, Bitmap bmMask) {
    //it will be this big
    Bitmap output = Bitmap.createBitmap(bmMask.getWidth(), bmMask.getHeight(), Bitmap.Config.ARGB_8888);
    // The output takes the mask's size, and bmOverLayer is drawn centred, so a larger source is
    // cropped evenly: a 120 px source on a 100 px mask starts at -10. Drawing the mask with DST_IN
    // then keeps the destination pixels scaled by the mask's alpha and clears everything outside
    // the mask.
    Canvas maskCanvas = new Canvas(output);
    //draw the bitmap on top

    maskCanvas.drawBitmap(bmOverLayer, (bmMask.getWidth()-bmOverLayer.getWidth())/2, (bmMask.getHeight()-bmOverLayer.getHeight())/2, null);


    Paint bitmapMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //add the custom mask without resizing
    bitmapMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    maskCanvas.drawBitmap(bmMask,0,0,bitmapMaskPaint);
    //remove the xfermode for the next time we use paint
    bitmapMaskPaint.setXfermode(null);


    return output;
  }

  /**
   * 產生圓角的文字圖片
   */
  public static Bitmap generateRoundRectMaskedTextBitmap(int iBitmapWidth, int iBitmapHeight, int iRoundCorner,
                                                         int iTextColor, int iBackgroundColor, Typeface typeFace, String strText) {

    // Draws strText on a filled background and clips the result to a rounded rectangle. Text size
    // is two thirds of the width in integer math (90 px gives 60). Centring uses the bounds of the
    // first character only, so a longer string is centred on its first glyph and runs to the
    // right.
    Bitmap bmOverlay = Bitmap.createBitmap(iBitmapWidth, iBitmapHeight, Bitmap.Config.ARGB_8888);
    Rect bounds = new Rect();
    Canvas canvas = new Canvas(bmOverlay);

    //Draw background
    canvas.drawColor(iBackgroundColor);

    iBitmapWidth = bmOverlay.getWidth();
    iBitmapHeight = bmOverlay.getHeight();
    if (strText != null && strText.length() > 0) {
      Paint textFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textFillPaint.setColor(iTextColor);
      textFillPaint.setTextSize(iBitmapWidth - iBitmapWidth / 3);
      textFillPaint.setTypeface(typeFace);

      textFillPaint.getTextBounds(strText, 0, 1, bounds);
      int iTextCenterX = bounds.centerX();
      int iTextCenterY = bounds.centerY();
      // Subtracting the glyph bounds' centre from the bitmap centre puts the glyph's visual
      // middle, not its baseline, at the centre.
      canvas.drawText(strText, iBitmapWidth / 2 - iTextCenterX, iBitmapHeight / 2 - iTextCenterY, textFillPaint);
    }
    Bitmap bmOutputTemp = generateRoundRectMaskedBitmap(iBitmapWidth, iBitmapHeight, iRoundCorner, bmOverlay);
    bmOverlay.recycle();
    return bmOutputTemp;
  }

  /**
   * 產生圓角圖片
   * @param iRoundCorner  圓角
   */
  public static Bitmap generateRoundRectMaskedBitmap(int iBitmapWidth, int iBitmapHeight, int iRoundCorner, Bitmap bmSrc) {
    // The mask is an opaque white rounded rectangle filling the whole bitmap, with iRoundCorner as
    // both radii at all four corners; generateMaskedBitmap then cuts bmSrc to that shape.
    Bitmap output = Bitmap.createBitmap(iBitmapWidth, iBitmapHeight, Bitmap.Config.ARGB_8888);
    RectF canvasRect = new RectF();
    canvasRect.left = 0;
    canvasRect.top = 0;
    canvasRect.right = iBitmapWidth;
    canvasRect.bottom = iBitmapHeight;
    Canvas maskCanvas = new Canvas(output);
    maskCanvas.drawColor(Color.TRANSPARENT);

    float roundPx = iRoundCorner;;
    Paint canvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    canvasPaint.setColor(Color.WHITE);
    canvasPaint.setStyle(Paint.Style.FILL);

    // making rectangular shape
    // draw rectangle on canvas
    float[] rad = new float[]{roundPx, roundPx, roundPx, roundPx, roundPx, roundPx,
    roundPx, roundPx};
    // create a rect canvas with rounded corners
    Path circularPath = new Path();
    // Construct a path with the rectangle passed and radius of corners passed
    circularPath.addRoundRect(canvasRect, rad, Path.Direction.CW);

    maskCanvas.drawPath(circularPath, canvasPaint);


    Bitmap bmOutputTemp = generateMaskedBitmap(bmSrc, output);
    output.recycle();

    return bmOutputTemp;
  }

  /**
   * Uses the default typeface.
   */
  public static Bitmap generateCircleMaskedTextBitmap(int iBitmapWidth, int iBitmapHeight,
                                                      int iTextColor, int iBackgroundColor, String strText) {
    return generateCircleMaskedTextBitmap(iBitmapWidth, iBitmapHeight, iTextColor, iBackgroundColor, Typeface.DEFAULT, strText);
  }

  /**
   * Works like the rounded-rectangle text helper, but the text size is width / 3 + 10 (90 px gives
   * 40) and the result is clipped to a circle.
   */
  public static Bitmap generateCircleMaskedTextBitmap(int iBitmapWidth, int iBitmapHeight,
                                                      int iTextColor, int iBackgroundColor, Typeface typeFace, String strText) {

    Bitmap bmOverlay = Bitmap.createBitmap(iBitmapWidth, iBitmapHeight, Bitmap.Config.ARGB_8888);
    Rect bounds = new Rect();
    Canvas canvas = new Canvas(bmOverlay);

    //Draw background
    canvas.drawColor(iBackgroundColor);

    iBitmapWidth = bmOverlay.getWidth();
    iBitmapHeight = bmOverlay.getHeight();
    if (strText != null && strText.length() > 0) {
      Paint textFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textFillPaint.setColor(iTextColor);
      textFillPaint.setTextSize(iBitmapWidth / 3 + 10);
      textFillPaint.setTypeface(typeFace);

      textFillPaint.getTextBounds(strText, 0, 1, bounds);
      int iTextCenterX = bounds.centerX();
      int iTextCenterY = bounds.centerY();
      canvas.drawText(strText, iBitmapWidth / 2 - iTextCenterX, iBitmapHeight / 2 - iTextCenterY, textFillPaint);
    }
    Bitmap bmOutputTemp = generateCircleMaskedBitmap(iBitmapWidth, iBitmapHeight, bmOverlay);
    bmOverlay.recycle();
    return bmOutputTemp;
  }

  /**
   * 產生雙圈的圓形縮圖
   */
  public static Bitmap generateDoubleCircleMaskedTextBitmap(Context context, int iBitmapWidth, int iCircleThickness, int iCircleColor, int iTextColor, String strText) {

    // Draws two rings and a label centred on its first character on an iCircleColor square, then
    // clips the square to a circle. Example: width 100 and thickness 5 give ring diameters 90 and
    // 80, that is radii 45 and 40. Because a stroke straddles its radius, the outer ring covers
    // 42.5 to 47.5 px from the centre.
    int iDoubleThickness = iCircleThickness * 2;
    //原圈
    int iDiameter = iBitmapWidth - iDoubleThickness;

    //新圈
    int iDiameter2 = iDiameter - iDoubleThickness;


    // The bitmap is square: iBitmapWidth is used for both sides.
    Bitmap bmOverlay = Bitmap.createBitmap(iBitmapWidth, iBitmapWidth, Bitmap.Config.ARGB_8888);
    Rect bounds = new Rect();
    Canvas canvas = new Canvas(bmOverlay);

    //Draw background
    canvas.drawColor(iCircleColor);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(iCircleThickness);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(ContextCompat.getColor(context, R.color.oin_login_profilepic_circle1));

    canvas.drawCircle(iBitmapWidth/2, iBitmapWidth/2, iDiameter/2, paint);


    //內圈
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(ContextCompat.getColor(context, R.color.oin_login_profilepic_circle2));
    canvas.drawCircle(iBitmapWidth/2, iBitmapWidth/2, iDiameter2/2, paint);



    int iBitmapWidthTemp = bmOverlay.getWidth();
    if (strText != null && strText.length() > 0) {
      Paint textFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textFillPaint.setColor(iTextColor);
      textFillPaint.setTextSize(iBitmapWidthTemp / 3 + 10);

      textFillPaint.getTextBounds(strText, 0, 1, bounds);
      int iTextCenterX = bounds.centerX();
      int iTextCenterY = bounds.centerY();
      canvas.drawText(strText, iBitmapWidth/2 - iTextCenterX, iBitmapWidth/2 - iTextCenterY, textFillPaint);
    }
    Bitmap bmOutputTemp = generateCircleMaskedBitmap(iBitmapWidth, iBitmapWidth, bmOverlay);
    bmOverlay.recycle();
    return bmOutputTemp;
  }

  /**
   * Paints a square background and hands it to the six-argument overload by position:
   * iBitmapHeight becomes the ring's border width, iTextColor the ring color, and
   * iBackgroundColor2 the text color. The bitmap is width × width whatever iBitmapHeight is.
   */
  public static Bitmap generateCircleMaskedTextBitmap(int iBitmapWidth, int iBitmapHeight,
                                                      int iTextColor, int iBackgroundColor, int iBackgroundColor2, String strText) {

    Bitmap bmOverlay = Bitmap.createBitmap(iBitmapWidth, iBitmapWidth, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmOverlay);

    //Draw background
    canvas.drawColor(iBackgroundColor);

    return generateCircleMaskedTextBitmap(iBitmapWidth, iBitmapHeight, iTextColor, bmOverlay, iBackgroundColor2, strText);

  }

    /**
     * Draws original, a label centred on its first character, and a ring, then clips the result to
     * a circle of the full width. Example: width 100 and border 4 give workingPadded 92, so the
     * ring is stroked at radius 46 and covers 44 to 48 px, inside the clip radius of 50.
     */
    public static Bitmap generateCircleMaskedTextBitmap(int width, int borderWidth, int color, Bitmap original, int textColor, String str) {
        final int workingPadded = width - borderWidth * 2;
        final Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawBitmap(original, 0, 0, null);

        Rect bounds = new Rect();

        if ((str !=null) && (str.length() > 0)) {
            Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            txtPaint.setColor(textColor);
            txtPaint.setTextSize(width/3 + 10);
            txtPaint.getTextBounds(str, 0, 1, bounds);
            int xPos = (canvas.getWidth() / 2) - bounds.centerX();
            int yPos = (canvas.getHeight() / 2) - bounds.centerY();
            canvas.drawText(str, xPos, yPos, txtPaint);
        }

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(color);
        canvas.drawCircle(width / 2, width / 2, workingPadded / 2, innerPaint);

        final Bitmap finalBmp = generateCircleMaskedBitmap(width, width, output);
        output.recycle();

        return finalBmp;
    }

    /**
     * Does not force the crop to the exact inner size.
     */
    public static Bitmap generateCircleMaskedImageBitmap(int width, int borderWidth, int color, int transparencyColor, Bitmap bmpImage) {
        return generateCircleMaskedImageBitmap(width, borderWidth, color, transparencyColor, bmpImage, false);
    }

    /**
     * Places bmpImage, centre-cropped and circle-clipped, inside a ring. The image size is first
     * limited to workingPadded and then enlarged by an integer ratio of at least 1. Example:
     * workingPadded 92 and a 40 × 30 image give ratio 92 / 40 = 2, so an 80 × 60 crop; a 200 × 150
     * image is limited to 92 × 92 and keeps ratio 1. isExactSize forces workingPadded on both
     * sides. A null image returns null.
     */
    public static Bitmap generateCircleMaskedImageBitmap(int width, int borderWidth, int color, int transparencyColor, Bitmap bmpImage, boolean isExactSize) {
        if (bmpImage == null)
            return null;

        final int workingPadded = width - borderWidth * 2;
        final Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawColor(transparencyColor);

        // 縮放前，先檢查是否超過範圍
        int dstW = Math.min(bmpImage.getWidth(), workingPadded);
        int dstH = Math.min(bmpImage.getHeight(), workingPadded);

        int ratio = (dstW > dstH)?workingPadded / dstW:workingPadded / dstH;
        if (ratio < 1) ratio = 1;

        // 計算縮放尺寸
        dstW *= ratio;
        dstH *= ratio;

        int resumeWidth, resumeHeight;

        if (isExactSize) {
            resumeWidth = resumeHeight = workingPadded;
        } else {
            resumeWidth = dstW;
            resumeHeight = dstH;
        }

        // 中心裁切圖片
        final Bitmap alpha = generateCircleMaskedBitmap(
                workingPadded,
                workingPadded,
                ThumbnailUtils.extractThumbnail(
                        bmpImage,
                        resumeWidth,
                        resumeHeight));

        // extractThumbnail scaled and centre-cropped the image, and the crop was clipped within a
        // workingPadded square, so a smaller crop leaves a transparent margin. The result is drawn
        // offset by half the gap between width and workingPadded, which equals borderWidth.
        canvas.drawBitmap(alpha, (width - workingPadded) / 2, (width - workingPadded) / 2, null);

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(color);
        canvas.drawCircle(width / 2, width / 2, workingPadded / 2, innerPaint);

        final Bitmap finalBmp = generateCircleMaskedBitmap(width, width, output);
        output.recycle();

        return finalBmp;
    }

    /**
     * Starts from a square filled with transparencyColor.
     */
    public static Bitmap generateCircleMaskedWithArcTextBitmap(int width, int borderWidth, int color, int transparencyColor, int textColor, String str, int numberOfArc) {
        Bitmap original = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(original);
        canvas.drawColor(transparencyColor);

        return generateCircleMaskedWithArcTextBitmap(width, borderWidth, color, original, textColor, str, numberOfArc);
    }

    /**
     * Works like the text ring helper, plus up to six red arcs inside the ring. A numberOfArc
     * above 6 is capped, and 0 or less draws no arcs. Each arc sweeps 50°, starting at 5°, 65°,
     * 125° and so on in 60° steps, measured clockwise from three o'clock as Canvas does. Example:
     * width 100 and border 4 give an arc oval from 8 to 92 with an 8 px stroke, and an outer ring
     * at radius 48.
     */
    public static Bitmap generateCircleMaskedWithArcTextBitmap(int width, int borderWidth, int color, Bitmap original, int textColor, String str, int numberOfArc) {
        final int workingPadded = width - borderWidth * 2;
        if (numberOfArc > 6)
            numberOfArc = 6;
        final Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawBitmap(original, 0, 0, null);

        Rect bounds = new Rect();

        if ((str !=null) && (str.length() > 0)) {
            Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            txtPaint.setColor(textColor);
            txtPaint.setTextSize(width/3 + 10);
            txtPaint.getTextBounds(str, 0, 1, bounds);
            int xPos = (canvas.getWidth() / 2) - bounds.centerX();
            int yPos = (canvas.getHeight() / 2) - bounds.centerY();
            canvas.drawText(str, xPos, yPos, txtPaint);
        }

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth * 2);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(Color.RED);
        final int degreeOffset = 5;
        final int degreeGep = 10;
        final int degreeLarge = (360 / 6) - degreeGep;

        for (int i = 0; i < numberOfArc; i++) {
            RectF oval = new RectF(borderWidth * 2, borderWidth * 2, workingPadded, workingPadded);
            canvas.drawArc(oval, degreeOffset + (degreeLarge + degreeGep) * i, degreeLarge, false, innerPaint);
        }

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(color);
        final int padding = borderWidth;
        // (width - padding) / 2 puts the ring's outer edge on the clip circle: radius 48 with a 4
        // px stroke reaches 50.
        canvas.drawCircle(width / 2, width / 2, (width - padding) / 2, innerPaint);

        final Bitmap finalBmp = generateCircleMaskedBitmap(width, width, output);
        output.recycle();

        return finalBmp;
    }

    /**
     * Image version of the arc ring. When there are arcs, the image shrinks by four border widths
     * to leave room: width 100 and border 4 give workingPadded 92 and imageSize 76, placed at
     * offset 12. Without isAccurateSize, the integer ratio is reduced by a third in integer math
     * and kept at least 1. Example: a 20 × 30 image gives min(3, 2) = 2, which stays 2 after the
     * reduction, so a 40 × 60 crop.
     */
    public static Bitmap generateCircleMaskedWithArcImageBitmap(int width, int borderWidth, int color, int transparencyColor, Bitmap bmpImage, boolean isAccurateSize, int numberOfArc) {
        if (bmpImage == null)
            return null;

        final int workingPadded = width - borderWidth * 2;
        // 有弧線時，圖片再內縮，留出弧線的空間
        final int imageSize = (numberOfArc > 0) ? workingPadded - borderWidth * 4 : workingPadded;
        if (numberOfArc > 6)
            numberOfArc = 6;
        final Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawColor(transparencyColor);

        // 縮放前，先檢查是否超過範圍
        int dstW = Math.min(bmpImage.getWidth(), imageSize);
        int dstH = Math.min(bmpImage.getHeight(), imageSize);

        int resumeWidth, resumeHeight;

        if (!isAccurateSize) {
            int ratio = Math.min(imageSize / dstW, imageSize / dstH);
            ratio -= ratio / 3;
            if (ratio < 1) ratio = 1;

            // 計算縮放尺寸
            resumeWidth = dstW * ratio;
            resumeHeight = dstH * ratio;
        } else {
            resumeWidth = resumeHeight = imageSize;
        }

        // 中心裁切圖片
        final Bitmap alpha = generateCircleMaskedBitmap(
                imageSize,
                imageSize,
                ThumbnailUtils.extractThumbnail(
                        bmpImage,
                        resumeWidth,
                        resumeHeight));

        canvas.drawBitmap(alpha, (width - imageSize) / 2, (width - imageSize) / 2, null);

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth * 2);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(Color.RED);

        final int degreeOffset = 5;
        final int degreeGep = 10;
        final int degreeLarge = (360 / 6) - degreeGep;

        for (int i = 0; i < numberOfArc; i++) {
            RectF oval = new RectF(borderWidth * 2, borderWidth * 2, workingPadded, workingPadded);
            canvas.drawArc(oval, degreeOffset + (degreeLarge + degreeGep) * i, degreeLarge, false, innerPaint);
        }

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(color);
        final int padding = borderWidth;
        canvas.drawCircle(width / 2, width / 2, (width - padding) / 2, innerPaint);

        Bitmap finalBmp = generateCircleMaskedBitmap(width, width, output);
        output.recycle();

        return finalBmp;
    }

    /**
     * Draws a horizontal gauge: thin grey tracks on both sides of a central circle, and a gradient
     * bar that grows right of the circle for a positive shoulderRatio or left of it for a negative
     * one. The circle is grey when the ratio is within ±0.05 and gradient-filled otherwise.
     * Example at density 2 with 200 × 40: stroke 4, ring width 6, radius 14, circle edges at 86
     * and 114, and a ratio of 0.5 gives a bar from 114 to 154.
     */
    public static Bitmap genGradientBookingLotTimeBar(Context context, final int width, final int height, double shoulderRatio) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int strokeWidth = dipToPixels(context, 2);
        int radiusWidth = (int) (strokeWidth * 1.5);
        int radius = height / 2 - radiusWidth;
        int center = width / 2;
        int leftX = center - radius;
        int shoulder = (int) ((leftX - radiusWidth) * shoulderRatio);
        int rightX = center + radius;
        Paint backPaint = new Paint();
        backPaint.setColor(Color.LTGRAY);
        backPaint.setStyle(Paint.Style.FILL);
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(radiusWidth);
        Paint mainPaint = new Paint();
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setShader(new LinearGradient(10, height / 2, width - 10, height / 2, Color.CYAN, Color.BLUE, Shader.TileMode.MIRROR));
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(radiusWidth);
        circlePaint.setShader(new LinearGradient(center, 0, center, height, Color.CYAN, Color.BLUE, Shader.TileMode.MIRROR));
        Canvas canvas = new Canvas(bmp);
        if (shoulderRatio > 1) {
            shoulderRatio = 1;
        }
        if (shoulderRatio < -1) {
            shoulderRatio = -1;
        }
        // getRoundedRectPath takes the left, top, right and bottom edges. These tracks therefore
        // run from the circle to the bitmap edges, are twice the stroke in height, and have their
        // outer corners rounded.
        canvas.drawPath(getRoundedRectPath(rightX, height / 2 - strokeWidth, width, height / 2 + strokeWidth, strokeWidth, strokeWidth, false, true, true, false), backPaint);
        canvas.drawPath(getRoundedRectPath(0, height / 2 - strokeWidth, leftX, height / 2 + strokeWidth, strokeWidth, strokeWidth, true, false, false, true), backPaint);
        if (shoulderRatio > 0) {
            canvas.drawPath(getRoundedRectPath(rightX, height / 2 - radiusWidth, rightX + shoulder, height / 2 + radiusWidth, radiusWidth, radiusWidth, false, true, true, false), mainPaint);
        } else {
            canvas.drawPath(getRoundedRectPath(leftX + shoulder, height / 2 - radiusWidth, leftX, height / 2 + radiusWidth, radiusWidth, radiusWidth, true, false, false, true), mainPaint);
        }
        if (shoulderRatio > -0.05 && shoulderRatio < 0.05) {
            canvas.drawCircle(center, height / 2, radius, borderPaint);
        } else {
            canvas.drawCircle(center, height / 2, radius, circlePaint);
        }
        return bmp;
    }

    /**
     * Draws a pill-shaped background and, on top of it, a gradient pill from the left edge to
     * width × ratio; width 200 and ratio 0.3 fill to 60. The corner radii are half the height. The
     * gradient runs from x 10 to 80% of the width and mirrors beyond that. A zero dimension
     * returns null.
     */
    public static Bitmap genGradientProgressBar(final int width, final int height, int colorBegin, int colorEnd, int colorBg, double ratio) {
        if ((width == 0) || (height == 0)) {
            return null;
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int center = height / 2;

        Paint backPaint = new Paint();
        backPaint.setColor(colorBg);
        backPaint.setStyle(Paint.Style.FILL);

        Paint mainPaint = new Paint();
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setShader(new LinearGradient(10,
                height / 2,
                (int) ((width)*0.8),
                height / 2,
                colorBegin, colorEnd, Shader.TileMode.MIRROR));

        Canvas canvas = new Canvas(bmp);
        if (ratio > 1) ratio = 1;
        if (ratio < -1) ratio = -1;

        canvas.drawPath(getRoundedRectPath(0, 0, width, height, center, center, true, true, true, true), backPaint);
        canvas.drawPath(getRoundedRectPath(0, 0, (int)((width)*ratio), height, center, center, true, true, true, true), mainPaint);

        return bmp;
    }

    /**
     * Builds a rectangle path whose four corners are each rounded or square. Despite the parameter
     * names, width and height are the right and bottom edges, so the sizes are width − x and
     * height − y. Radii are clamped between 0 and half the size. Rounded corners are quadratic
     * curves with the control point at the sharp corner, not true arcs. Example: (0, 0, 100, 40)
     * with rx = ry = 20 and all corners rounded gives 60 px straight top and bottom edges and no
     * straight sides.
     */
    public static Path getRoundedRectPath(float x, float y, float width, float height, float rx, float ry,
                                    boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        Path path = new Path();
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float _width = width - x;
        float _height = height - y;
        if (rx > _width / 2) rx = _width / 2;
        if (ry > _height / 2) ry = _height / 2;
        float widthMinusCorners = (_width - (2 * rx));
        float heightMinusCorners = (_height - (2 * ry));

        // The path starts on the right edge just below the top-right corner and runs
        // counterclockwise: top edge, left edge, bottom edge, then back up the right edge.
        path.moveTo(width, y + ry);
        if (rightTop) {
            path.rQuadTo(0, -ry, -rx, -ry);
        } else {
            path.rLineTo(0, -ry);
            path.rLineTo(-rx, 0);
        }
        path.rLineTo(-widthMinusCorners, 0);
        if (leftTop) {
            path.rQuadTo(-rx, 0, -rx, ry);
        } else {
            path.rLineTo(-rx, 0);
            path.rLineTo(0, ry);
        }
        path.rLineTo(0, heightMinusCorners);
        if (leftBottom) {
            path.rQuadTo(0, ry, rx, ry);         //bottom-left
        } else {
            path.rLineTo(0, ry);
            path.rLineTo(rx, 0);
        }
        path.rLineTo(widthMinusCorners, 0);
        if (rightBottom) {
            path.rQuadTo(rx, 0, rx, -ry);
        } else {
            path.rLineTo(rx, 0);
            path.rLineTo(0, -ry);
        }
        path.rLineTo(0, -heightMinusCorners);
        path.close();

        return path;
    }

    /**
     * Uses the same edge convention as getRoundedRectPath, but the corners are true elliptical
     * arcs of rx × ry, drawn by arcTo with negative (counterclockwise) sweeps. lowerFlat makes the
     * two bottom corners square.
     */
    public static Path getRoundedRectPathArcMode(float x, float y, float width, float height, float rx, float ry, boolean lowerFlat) {
        Path path = new Path();
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float _width = width - x;
        float _height = height - y;
        if (rx > _width / 2) rx = _width / 2;
        if (ry > _height / 2) ry = _height / 2;
        float widthMinusCorners = (_width - (2 * rx));
        float heightMinusCorners = (_height - (2 * ry));

        path.moveTo(width, y + ry);
        // The arc starts at 0°, which is the right edge at y + ry, the moveTo point, so no joining
        // line is added; the −90° sweep ends at the top of the corner.
        path.arcTo(width - 2 * rx, y, width, y + 2 * ry, 0, -90, false);
        path.rLineTo(-widthMinusCorners, 0);
        path.arcTo(x, y, x + 2 * rx, y + 2 * ry, 270, -90, false);
        path.rLineTo(0, heightMinusCorners);
        if (lowerFlat) {
            path.rLineTo(0, ry);
            path.rLineTo(_width, 0);
            path.rLineTo(0, -ry);
        } else {
            path.arcTo(x, height - 2 * ry, x + 2 * rx, height, 180, -90, false);
            path.rLineTo(widthMinusCorners, 0);
            path.arcTo(width - 2 * rx, height - 2 * ry, width, height, 90, -90, false);
        }
        path.rLineTo(0, -heightMinusCorners);
        path.close();

        return path;
    }

    /**
     * Draws hour ticks along the bottom of the canvas, one every 60 × _zoomRatio px, starting at
     * currentTime's hour, with the hour number beside each tick. Example: a 1000 px canvas at zoom
     * 2 has a 120 px gap and ticks 0 to 8, nine in total. A zoom below 1 returns at once, which
     * also keeps the gap from being 0.
     */
    public static void DrawRuler(final Canvas canvas, final int _zoomRatio, Calendar currentTime, int strokeWidth, int textSize) {
        if (_zoomRatio < 1) {
            return;
        }
        final int tick_gap = 60 * _zoomRatio;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize((int)(textSize*1.5));

        int timeOffset = 5 * strokeWidth;

        int hour = currentTime.get(Calendar.HOUR_OF_DAY);

        for (int curs = 0; curs <= canvas.getWidth()/tick_gap; curs++) {
            canvas.drawLine(curs * tick_gap,
                    canvas.getHeight() - textSize,
                    curs * tick_gap,
                    canvas.getHeight(),
                    paint);
            // The label's baseline sits on the canvas bottom, 5 stroke widths right of its tick,
            // and the text size is 1.5 times textSize.
            canvas.drawText(String.valueOf(hour), curs * tick_gap + timeOffset, canvas.getHeight(), textPaint);
            hour++;
        }
    }

    /**
     * Draws vertical grid lines every 30 × _zoomRatio px: even lines at the full width and odd
     * lines at half width, at least 1. Example: width 3 gives strokes of 3 and 1. _zoomRatio must
     * be at least 1, because the canvas width is divided by the gap.
     */
    public static void DrawGanttBackground(final Canvas canvas, final int _zoomRatio, int width) {
        Paint ganttPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ganttPaint.setColor(Color.BLACK);
        int tGap = 30 * _zoomRatio;
        int h = canvas.getHeight();

        int w = width/2;

        if (w < 1) {
            w = 1;
        }

        for (int curs = 0; curs <= canvas.getWidth()/tGap; curs++) {
            if (curs % 2 == 0) {
                ganttPaint.setStrokeWidth(width);
            } else {
                ganttPaint.setStrokeWidth(w);
            }
            canvas.drawLine(curs * tGap, 0, curs * tGap, h, ganttPaint);
        }

    }

    /**
     * Builds a one-line summary with an icon before each part: the date with its short weekday,
     * adults, children and, optionally, the time. Each icon replaces a full-width space
     * placeholder through VerticalImageSpan, and its bounds are set to the intrinsic size because
     * an image span with empty bounds draws nothing. Date and time use bookingTime's zone.
     * getShortWeekdays is indexed by Calendar.DAY_OF_WEEK, whose values start at 1, matching the
     * array's empty element 0.
     */
    public static SpannableStringBuilder genBookingInfoStatus(Context context, Calendar bookingTime, int adult, int kids, boolean bShowTime) {
        String[] shortWeekdayStr = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(bookingTime.getTimeZone());
        timeFormat.setTimeZone(bookingTime.getTimeZone());

        SpannableStringBuilder result = new SpannableStringBuilder();

        int idx = result.length();
        result.append("　");
        Drawable dwBookingDay = ContextCompat.getDrawable(context, R.drawable.ic_event_white_14dp);
        dwBookingDay.setBounds(0, 0, dwBookingDay.getIntrinsicWidth(), dwBookingDay.getIntrinsicHeight());
        VerticalImageSpan imgBookingDay = new VerticalImageSpan(dwBookingDay);
        result.setSpan(imgBookingDay, idx, idx+1, 0);
        result.append(" ").append(dateFormat.format(bookingTime.getTime())).append(" ").append(shortWeekdayStr[bookingTime.get(Calendar.DAY_OF_WEEK)]);

        result.append(" ");

        idx = result.length();
        result.append("　");
        Drawable dwPer = ContextCompat.getDrawable(context, R.drawable.ic_person_white_14dp);
        dwPer.setBounds(0, 0, dwPer.getIntrinsicWidth(), dwPer.getIntrinsicHeight());
        VerticalImageSpan imgPer = new VerticalImageSpan(dwPer);
        result.setSpan(imgPer, idx, idx+1, 0);
        String adultStr = String.valueOf(adult);
        // Children use the same people_unit label as adults.
        result.append(" ").append(adultStr).append(" ").append(context.getString(R.string.people_unit)).append(" ");

        idx = result.length();
        result.append("　");
        Drawable dwKids = ContextCompat.getDrawable(context, R.drawable.ic_child_friendly_white_14dp);
        dwKids.setBounds(0, 0, dwKids.getIntrinsicWidth(), dwKids.getIntrinsicHeight());
        VerticalImageSpan imgKids = new VerticalImageSpan(dwKids);
        result.setSpan(imgKids, idx, idx+1, 0);
        String kidsStr = String.valueOf(kids);
        result.append(" ").append(kidsStr).append(" ").append(context.getString(R.string.people_unit)).append(" ");

        if (bShowTime) {
            idx = result.length();
            result.append("　");
            Drawable dwTime = ContextCompat.getDrawable(context, R.drawable.ic_query_builder_white_14dp);
            dwTime.setBounds(0, 0, dwTime.getIntrinsicWidth(), dwTime.getIntrinsicHeight());
            VerticalImageSpan imgTime = new VerticalImageSpan(dwTime);
            result.setSpan(imgTime, idx, idx+1, 0);
            String bookingTimeStr = timeFormat.format(bookingTime.getTime());
            result.append(" ").append(bookingTimeStr).append(" ");
        }
        return  result;
    }

    /**
     * Returns a placeholder name by order source; walk-in and any unlisted source share the
     * walk-in text. A null source throws in the switch.
     */
    public static String getNameUnknownString(Context c, EnumOrderFrom _enumOrderType) {
        switch (_enumOrderType) {
            case Web:
                return c.getString(R.string.webnameunknown);
            case StoreSelf:
                return c.getString(R.string.storeselfnameunknown);
            case Standby:
                return c.getString(R.string.standbynameunknown);
            default:
                return c.getString(R.string.walkinnameunknown);
        }
    }

    /** Implementation of OnInitListener for textToSpeech.
     * This listener is called when initialization of textToSpeech is completed. */
    private static class AmstTextToSpeechOnInitListener implements TextToSpeech.OnInitListener {

        /**
         * The text to speak once the engine reports ready. Later requests do not go through this
         * listener.
         */
        String speechText;

        public AmstTextToSpeechOnInitListener(String speechText) {
            this.speechText = speechText;
        }

        @Override
        public void onInit(int status) {
            // Any status other than ERROR counts as ready. The engine is read from the static
            // field, which SendTextSpeech sets when the constructor returns. A rate of 1.5 speaks
            // half again as fast as normal, and QUEUE_FLUSH drops anything still queued.
            if (status != TextToSpeech.ERROR) {
                // ready to speak
                textToSpeech.setLanguage(Locale.TRADITIONAL_CHINESE);
                final float speed_Value = 1.5F;
                textToSpeech.setSpeechRate(speed_Value);
                textToSpeech.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        }
    }

    /**
     * Returns the placeholder name by source, plus ": first table" for walk-ins that have a table
     * or "# wait id" for standby orders. The text is built in a SpannableStringBuilder but
     * returned as a plain String.
     */
    public static String getNameUnknownStringWithTableOrWaitingId(Context context, StoreAppOrder order) {
        SpannableStringBuilder nameText = new SpannableStringBuilder();
        switch (order.eOrderFrom) {
            case StoreSelf:
                nameText.append(context.getString(R.string.storeselfnameunknown));
                break;
            case Web:
                nameText.append(context.getString(R.string.webnameunknown));
                break;
            case Standby:
                nameText.append(context.getString(R.string.standbynameunknown));
                break;
            default:
                nameText.append(context.getString(R.string.walkinnameunknown));
        }


        if (order.eOrderFrom == EnumOrderFrom.Walkin && order.getFirstTableName().length() > 0) {
            nameText.append(" : " + order.getFirstTableName());
        }
        else
        {
            if (order.eOrderFrom == EnumOrderFrom.Standby)
                nameText.append(" # " +order.strWaitId);
        }

        return nameText.toString();
    }

    /**
     * Returns the contact's real name and title, followed by the same table or waiting-id suffix
     * rules as the placeholder variant.
     */
    public static String getOrderMainContactNameAndTitleWithTableOrWaitingId(Context context, StoreAppOrder order)
    {
        StringBuilder nameText = new StringBuilder();
        nameText.append(getOrderMainContactNameAndTitle(context, order));
        if (order.eOrderFrom == EnumOrderFrom.Walkin && order.getFirstTableName().length() > 0)
            nameText.append(" : " + order.getFirstTableName());
        else {
            if (order.eOrderFrom == EnumOrderFrom.Standby)
                nameText.append(" # " +order.strWaitId);
        }
        return nameText.toString();
    }

    /**
     * Returns the main contact's name, or the source placeholder when the name is empty, then the
     * gender title preceded by a space when there is one. getMainContact and its strName must not
     * be null.
     */
    public static String getOrderMainContactNameAndTitle(Context context, StoreAppOrder order) {
        StoreAppGeneralUserInfo orderFromId = order.getMainContact();
        StringBuilder nameText = new StringBuilder();
        if (orderFromId.strName.length() > 0) {
            nameText.append(orderFromId.strName);
        } else {
            nameText.append(AmstUtils.getNameUnknownString(context, order.eOrderFrom));
        }
        String title = orderFromId.getGenderProcessedTitle(context);
        if (title.length() > 0) {
            nameText.append(" ");
        }
        nameText.append(title);
        return nameText.toString();
    }

    /**
     * Styles textView as a deposit status badge. A first switch picks colors by depositState; for
     * Unpaid or Canceled it also checks whether the deposit request's pay-rule deadline has
     * passed, which gives a filled orange badge and sets the overdue flag. A second switch picks
     * the text: a completed deposit shows Confirmed when the destination confirmed it, Paid when
     * the state still says Unpaid, or the state itself; a request alone shows the overdue text or
     * the state. The last lines override visibility by the request amount.
     */
    public static void setTextViewWithDepositStatus(Context context, TextView textView, StoreAppOrder orderFromId ){
        boolean isOverduedDeadline = false;
        // Despite its name, this holds the corrected current time, which the deadline is compared
        // against.
        Calendar depositDeadline = StoreAppUtils.getSIPServerCorrectedNow();
        int dip4 = dipToPixels(context, 4.0f);
        if(orderFromId.depositState != PaymentState.None)
        {
            textView.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            switch (orderFromId.depositState)
            {
                case Unpaid:
                case Canceled:{
                    textView.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                    textView.setBackground( getRoundRectDrawable(2, dip4, ContextCompat.getColor(context, R.color.white),  ContextCompat.getColor(context, R.color.sm_orange)));
                    StoreAppTransaction requestTransation = orderFromId.getTransaction("deposit", EnumTransactionType.REQUEST);
                    if(requestTransation != null)
                    {
                        PayRule payRule = orderFromId.getDepositInfo();
                        if(payRule != null)
                        {
                            // Only a deadline strictly before now counts as overdue.
                            if(payRule.cDeadline != null && payRule.cDeadline.before(depositDeadline))
                            {
                                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                textView.setBackground( getRoundRectDrawable(dip4, ContextCompat.getColor(context, R.color.sm_orange)));
                                isOverduedDeadline = true;
                            }
                        }
                    }
                }
                    break;

                case Paid:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    textView.setBackground( getRoundRectDrawable(2, dip4,ContextCompat.getColor(context, R.color.sm_maincolor),  ContextCompat.getColor(context, R.color.sm_maincolor)));
                    break;

                case Refunding:
                case Confirmed:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    textView.setBackground( getRoundRectDrawable(2, dip4, ContextCompat.getColor(context, R.color.white),  ContextCompat.getColor(context, R.color.gray)));
                    break;

                case RefoundConfirmed:
                case Refunded:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    textView.setBackground( getRoundRectDrawable(dip4, ContextCompat.getColor(context, R.color.gray)));
                    break;
            }
            switch (orderFromId.depositState)
            {
                case Unpaid:
                case Canceled:
                case Paid:
                case Confirmed:
                {
                    StoreAppTransaction transationDone = orderFromId.getTransaction("deposit", EnumTransactionType.DONE);
                    if(transationDone != null)
                    {
                        int depositAmount = transationDone.dAmount.intValue();
                        PaymentState statusText = orderFromId.depositState;
                        if(transationDone.iDestinationConfirm == 1)
                        {
                            depositAmount = transationDone.dDestinationConfirmAmount.intValue();
                            statusText = PaymentState.Confirmed;
                        }else {
                            if (orderFromId.depositState == PaymentState.Unpaid)
                                statusText = PaymentState.Paid;
                        }

                        stringBuilder.append(statusText.getLocalizedString(context));
                    }
                    else {
                        StoreAppTransaction transationRequest = orderFromId.getTransaction("deposit", EnumTransactionType.REQUEST);
                        if (transationRequest != null) {
                            int depositAmount = transationRequest.dAmount.intValue();
                            if(orderFromId.depositState == PaymentState.Unpaid && isOverduedDeadline)
                            {
                                stringBuilder.append(context.getString(R.string.smbpf_child_overdeadline));
                            }else {
                                stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                            }
                        }
                    }
                }
                    break;

                case Refunding:
                {
                    StoreAppTransaction transationRequest = orderFromId.getTransaction("refund", EnumTransactionType.REQUEST);
                    stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                }
                break;

                case RefoundConfirmed:
                case Refunded:
                {
                    StoreAppTransaction transationDone = orderFromId.getTransaction("refund", EnumTransactionType.DONE);
                    if(transationDone != null)
                    {
                        int depositAmount = transationDone.dAmount.intValue();
                        stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                    }
                    else {
                        stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                    }
                }
                    break;

                default:
                    break;
            }
            // With neither a completed transaction nor a request, the badge is shown with empty
            // text. The lines below then hide it when a request of 0 or less exists, or show it,
            // even for state None, when the request amount is positive.
            textView.setText(stringBuilder.toString());

        }else {
            textView.setVisibility(View.GONE);
        }

        StoreAppTransaction transationRequest = orderFromId.getTransaction("deposit", EnumTransactionType.REQUEST);
        if(transationRequest != null )
            textView.setVisibility(transationRequest.dAmount.intValue() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the same badge colors as setTextViewWithDepositStatus but shows an amount, formatted
     * with the default locale's grouping, for example 1500 as "1,500" in an English locale.
     * Overdue comes from isOverPaymentDeadLine. A completed deposit shows dAmount, or
     * dDestinationConfirmAmount when it was confirmed; otherwise the request amount is shown, or
     * the set-it prompt when there is no request. Refund states show the refund request or
     * completed amount, falling back to the state label. Amounts are truncated to int.
     */
    public static void setTextViewWithDepositAmount(Context context, TextView textView, StoreAppOrder orderFromId ){
        boolean isOverduedDeadline = false;
        StoreAppUtils.getSIPServerCorrectedNow();
        int dip4 = dipToPixels(context, 4.0f);
        NumberFormat frmat = NumberFormat.getInstance(Locale.getDefault());
        if(orderFromId.isOverPaymentDeadLine())
            isOverduedDeadline = true;

        if(orderFromId.depositState != PaymentState.None)
        {
            textView.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            switch (orderFromId.depositState)
            {
                case Unpaid:
                case Canceled:{
                    textView.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                    textView.setBackground( AmstUtils.getRoundRectDrawable(2, dip4, ContextCompat.getColor(context, R.color.white),  ContextCompat.getColor(context, R.color.sm_orange)));
                    if(isOverduedDeadline)
                    {
                        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        textView.setBackground(AmstUtils.getRoundRectDrawable(dip4, ContextCompat.getColor(context, R.color.sm_orange)));
                    }
                }
                break;

                case Paid:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    textView.setBackground( AmstUtils.getRoundRectDrawable(2, dip4,ContextCompat.getColor(context, R.color.sm_maincolor),  ContextCompat.getColor(context, R.color.sm_maincolor)));
                    break;

                case Refunding:
                case Confirmed:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    textView.setBackground( AmstUtils.getRoundRectDrawable(2, dip4, ContextCompat.getColor(context, R.color.white),  ContextCompat.getColor(context, R.color.gray)));
                    break;

                case RefoundConfirmed:
                case Refunded:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    textView.setBackground( AmstUtils.getRoundRectDrawable(dip4, ContextCompat.getColor(context, R.color.gray)));
                    break;
            }
            switch (orderFromId.depositState)
            {
                case Unpaid:
                case Canceled:
                case Paid:
                case Confirmed:
                {
                    StoreAppTransaction transationDone = orderFromId.getTransaction("deposit", EnumTransactionType.DONE);
                    if(transationDone != null)
                    {
                        int depositAmount = transationDone.dAmount.intValue();
                        PaymentState statusText = orderFromId.depositState;
                        if(transationDone.iDestinationConfirm == 1)
                        {
                            depositAmount = transationDone.dDestinationConfirmAmount.intValue();
                            statusText = PaymentState.Confirmed;
                        }else {
                            if (orderFromId.depositState == PaymentState.Unpaid)
                                statusText = PaymentState.Paid;
                        }

                        stringBuilder.append( frmat.format(depositAmount));
                    }
                    else {
                        StoreAppTransaction transationRequest = orderFromId.getTransaction("deposit", EnumTransactionType.REQUEST);
                        if (transationRequest != null) {
                            int depositAmount = transationRequest.dAmount.intValue();
                            stringBuilder.append( frmat.format(depositAmount));

                        }else
                            stringBuilder.append( context.getString(R.string.smbpf_child_setit));
                    }
                }
                break;

                case Refunding:
                {
                    StoreAppTransaction transationRequest = orderFromId.getTransaction("refund", EnumTransactionType.REQUEST);
                    if(transationRequest !=  null)
                        stringBuilder.append(frmat.format(transationRequest.dAmount.intValue()));
                    else
                        stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                }
                break;

                case RefoundConfirmed:
                case Refunded:
                {
                    StoreAppTransaction transationDone = orderFromId.getTransaction("refund", EnumTransactionType.DONE);
                    if(transationDone != null)
                    {
                        int depositAmount = transationDone.dAmount.intValue();
                        stringBuilder.append(frmat.format(depositAmount));
                    }
                    else {
                        stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                    }
                }
                break;

                default:
                    break;
            }
            textView.setText(stringBuilder.toString());

        }else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Speaks textSpeech and creates the engine on first use. The first text is spoken by the init
     * listener once the engine is ready; later calls speak at once and cut off speech that is
     * still playing. The engine keeps the context from the first call.
     */
    public static void SendTextSpeech(Context context, String textSpeech) {

        if (textToSpeech == null)
            textToSpeech = new TextToSpeech(context, new AmstTextToSpeechOnInitListener(textSpeech));
        else
            textToSpeech.speak(textSpeech, TextToSpeech.QUEUE_FLUSH, null, null);

    }

    /**
     * Splits the store's order query window into five-minute slots and, for each slot, adds up the
     * seats held by orders whose booking period overlaps it. The window is widened to four-hour
     * boundaries at both ends. Each slot also records the web-order maximum from the opening
     * hours, and it is flagged OVERBOOKING when its seats exceed the store's seat total.
     */
    public static ArrayList<BkTimeVsPreservedSeats>  calcBkTimeVsPreservedSeats(Context context, StoreAppCustomInfo storeAppCustomInfo, Calendar dtStartDate)
    {
        ArrayList<BkTimeVsPreservedSeats> bkTimeVsPreservedSeatsArrayList = new ArrayList<BkTimeVsPreservedSeats>();
        ArrayList<BkTimeVsPreservedSeats> orderArrayList = new ArrayList<>();
        StartEndDateTime startEndDateTime = storeAppCustomInfo.workdayFilter.getOrderQueryDuration(dtStartDate);


        //get all preservedSeats with dueDate

        TimeZone timeZone = storeAppCustomInfo.timeZone;
        //measurement slots time

        int measurmentSlots = 4;
        // The end is pushed forward to the next hour whose value leaves remainder 3 when divided
        // by 4, keeping the minutes: 21:30 has remainder 1 and gains 2 hours, giving 23:30; 20:10
        // gains 3, giving 23:10; a 23:xx end stays as it is.
        int indexRemainOfMissetTimeSlot = (startEndDateTime.dtEndDateTime.get(Calendar.HOUR_OF_DAY)) % measurmentSlots;
        int fillRemainOfMissetTimeSlot = (4 - (indexRemainOfMissetTimeSlot + 1)  ) ;
        startEndDateTime.dtEndDateTime.add(Calendar.HOUR_OF_DAY, fillRemainOfMissetTimeSlot);

        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "getOrderQueryDuration, start= " +
                            StoreAppUtils.getDateTimeStringDash(startEndDateTime.dtStartDateTime) +
                            ", timezone=" + startEndDateTime.dtStartDateTime.getTimeZone().getDisplayName() +
                            ", end= " +
                            StoreAppUtils.getDateTimeStringDash(startEndDateTime.dtEndDateTime) +
                            ", timezone=" + startEndDateTime.dtEndDateTime.getTimeZone().getDisplayName()
            );
        }

        StoreAppUtils.getSIPServerCorrectedNow(timeZone);

        // Orders come sorted by due date. Columns are read by the ordinal of
        // StoreAppOrderTable.eColumns, so that enum's order must match the cursor's column order.
        Cursor orderCursor = StoreAppDBUtils.queryBookingOrderCursor(startEndDateTime.dtStartDateTime, startEndDateTime.dtEndDateTime, storeAppCustomInfo.getStoreId(), true, true, true, null, StoreAppOrderTable.eColumns.C_DUEDATE.name() + " ASC");
        if (orderCursor != null) {
            if (orderCursor.moveToFirst()) {
                while (!orderCursor.isAfterLast()) {
                    BkTimeVsPreservedSeats orderState = new BkTimeVsPreservedSeats();
                    orderState.strOrderId = orderCursor.getString(StoreAppOrderTable.eColumns.ORDERID.ordinal());
                    orderState.dueTime = StoreAppUtils.getCalendarFromStr(orderCursor.getString(StoreAppOrderTable.eColumns.C_DUEDATE.ordinal()), timeZone);
                    orderState.iTotalPeople = orderCursor.getInt(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.ordinal());
                    orderState.iBookingLotTime = orderCursor.getInt(StoreAppOrderTable.eColumns.I_BOOKINGLOTTIME.ordinal());
                    // The whole order is rebuilt from the same row to get getTotalUsedSeats in the
                    // store's zone.
                    StoreAppOrder order = StoreAppDBUtils.getOrderFromOrderDB(context, orderCursor);
                    order.setTimeZone(timeZone);
                    orderState.iPreservedSeats = order.getTotalUsedSeats();

                    //standby orders count only once accepted
                    if(order.eOrderFrom != EnumOrderFrom.Standby || order.orderState == OrderState.Accepted  )
                        orderArrayList.add(orderState);
                    if(BuildConfigWrapper.inDebug()){
                        Log.d(TAG, "order_id=" + order.orderId + ", iPreservedSeats=" +  orderState.iPreservedSeats + ", duetime=" + StoreAppUtils.getDateTimeStringDash(orderState.dueTime) + ", name=" + order.mReceiver.strName);
                    }
                    orderCursor.moveToNext();
                }
            }
            // The cursor is closed inside the null check, whether or not it had rows.
            orderCursor.close();

        }

        Calendar startQueryDate = (Calendar)startEndDateTime.dtStartDateTime.clone();

        int indexMissetTimeSlot = (startEndDateTime.dtStartDateTime.get(Calendar.HOUR_OF_DAY)) % measurmentSlots;
        // The start is moved back to the previous hour divisible by 4, and its minutes, seconds
        // and milliseconds are cleared: 13:25 becomes 12:00.
        startQueryDate.set(Calendar.HOUR_OF_DAY, startQueryDate.get(Calendar.HOUR_OF_DAY) - indexMissetTimeSlot);

        startQueryDate.set(Calendar.MINUTE, startQueryDate.getActualMinimum(Calendar.MINUTE));
        startQueryDate.set(Calendar.SECOND, startQueryDate.getActualMinimum(Calendar.SECOND));
        startQueryDate.set(Calendar.MILLISECOND, startQueryDate.getActualMinimum(Calendar.MILLISECOND));

        // getTimeInMillis forces Calendar to recompute its time from the fields just set.
        startQueryDate.getTimeInMillis();

        // The capacity used for the OVERBOOKING test.
        int maxSlotSeats = storeAppCustomInfo.mSeatManagement.getSeatsTotal();
        // The default lot time for the first slot's date. It serves every slot, and every order
        // whose own lot time is 0.
        int orderTimeTaking = storeAppCustomInfo.getStoreDefaultBookingLotTime(startQueryDate);
        ArrayList<Calendar> beforeCalArrayList = new ArrayList<>();
        while(startQueryDate.before(startEndDateTime.dtEndDateTime))
        {
            int maxCanWebOrder = 0;
            StoreOpenHours openhour = storeAppCustomInfo.workdayFilter.DateTimeJudge(startQueryDate);
            storeAppCustomInfo.appWorkdayFilter.DateTimeJudge(startQueryDate);
            // Without opening hours for the slot, the web-order maximum stays 0.
            if( openhour != null)
                maxCanWebOrder = openhour.getMaxPeopleByDateTime(startQueryDate);

            BkTimeVsPreservedSeats cPreservedSeat = new BkTimeVsPreservedSeats();
            cPreservedSeat.iMaxWebOrder = maxCanWebOrder;
            Calendar endSlot = (Calendar)startQueryDate.clone();

            // A slot runs from its start to start + 4 min 59 s, so consecutive slots do not share
            // a second.
            endSlot.add(Calendar.MINUTE, 5);
            endSlot.add(Calendar.SECOND, -1);

            Calendar calendarSlot = (Calendar) startQueryDate.clone();

            calendarSlot.add(Calendar.MINUTE, orderTimeTaking);

            for(BkTimeVsPreservedSeats order : orderArrayList)
            {
                Calendar calTocompare = (Calendar) order.dueTime.clone();
                Calendar calTocompareBookingLot = (Calendar)order.dueTime.clone();
                // An order occupies the time from its due time to due + lot − 1 s. The lot is the
                // order's own positive iBookingLotTime, the store default when that is 0, or 1
                // minute when the value in use is not positive.
                if(order.iBookingLotTime == 0)
                {
                    if( orderTimeTaking > 0)
                        calTocompareBookingLot.add(Calendar.MINUTE, orderTimeTaking);
                    else
                        calTocompareBookingLot.add(Calendar.MINUTE, 1);
                }
                else
                {
                    if( order.iBookingLotTime > 0)
                        calTocompareBookingLot.add(Calendar.MINUTE, order.iBookingLotTime);
                    else
                        calTocompareBookingLot.add(Calendar.MINUTE, 1);
                }

                calTocompareBookingLot.add(Calendar.SECOND, -1);
                // Example: due 18:00 with a 90-minute lot ends at 19:29:59, so the 19:25 slot
                // counts the order and the 19:30 slot does not. The 17:55 slot does not count it
                // either, because that slot ends at 17:59:59, before 18:00.
                int startTime = startQueryDate.compareTo(calTocompareBookingLot);
                int endTime = endSlot.compareTo(calTocompare);

                //the 5-minute slot overlaps the order's booking period
                if(startTime <= 0 && endTime >= 0)
                {
                    cPreservedSeat.iPreservedSeats += order.iPreservedSeats;
                    ++cPreservedSeat.iTotalOrder;
                }

            }
            // Seats equal to the capacity are not overbooking; only a higher number is.
            if(cPreservedSeat.iPreservedSeats > maxSlotSeats)
                cPreservedSeat.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING;
            cPreservedSeat.dueTime = (Calendar)startQueryDate.clone();
            beforeCalArrayList.add(cPreservedSeat.dueTime);
            bkTimeVsPreservedSeatsArrayList.add(cPreservedSeat);
            // Slot times are stored as clones, so advancing startQueryDate does not move slots
            // already stored.
            startQueryDate.add(Calendar.MINUTE, 5);

        }

        return bkTimeVsPreservedSeatsArrayList;

    }

    /**
     * Compares order with its earlier version old and returns one StoreAppLog per watched field
     * that changed: seat lock, buffer time, warning count, manual contact status, remarks, store
     * remarks, member remarks, arrival, confirmation reply, purpose, wrong-number report, actual
     * people, binding, and state changes to Accepted or Done. A null old yields an empty list.
     * Logs carry order.cTimeStamp when it is set, otherwise the corrected current time, and get
     * the operator name and id only when mOrderFrom.iServerDbId is 0 or more.
     */
    public static ArrayList<StoreAppLog> OrderNormalLog(Context context, StoreAppOrder order, StoreAppOrder old, boolean isAso)
    {
        ArrayList<StoreAppLog> lstLog = new ArrayList<StoreAppLog>();

        Calendar now = order.cTimeStamp != null ? (Calendar) order.cTimeStamp.clone() : StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());

        // logs are filed under ASO when the order has operators
        int isAso2 = order.mOrderFrom.ilhmOps.size() > 0 ? 1 : 0;


        // Operator label: the first operator's uid and name when there are operators, otherwise
        // the order source's name.
        String strOperatorName = order.mOrderFrom.strName;

        if (order.mOrderFrom.ilhmOps.size() > 0)
        {
            StoreAppGeneralUserInfo opInfo = order.mOrderFrom.ilhmOps.getValueByIndex(0);
            strOperatorName = opInfo.strUid + " " + opInfo.strName;
        }

        if (old != null)
        {
            //座位状态
            if (order.iSeatLock != old.iSeatLock)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_SEATLOCK;
                    log.strParam0 = order.orderId;
                    // Lock states are written as fixed literal texts, chosen by whether iSeatLock
                    // is above 0.
                    log.strParam1 = old.iSeatLock > 0 ? "緊鎖" : "鬆鎖";
                    log.strParam2 = order.iSeatLock > 0 ? "緊鎖" : "鬆鎖";

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //缓冲时间
            if (order.iBufferTime != old.iBufferTime)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    // Buffer-time changes are filed under ORDER even when operators are present,
                    // unlike the other entries here.
                    log.eCategory = EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_BUFFERTIME;
                    log.strParam0 = order.orderId;
                    log.strParam1 = String.valueOf(old.iBufferTime) + " " + context.getString(R.string.amst_minute_unit);
                    log.strParam2 = String.valueOf(order.iBufferTime) + " " + context.getString(R.string.amst_minute_unit);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //SMS通知状态变化了
            if (order.iWarnSentCount != old.iWarnSentCount)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.WARNING_SENT;

                    // For standby orders the same count change is logged as a standby call instead
                    // of a warning.
                    if (order.eOrderFrom == EnumOrderFrom.Standby)
                        log.eActionId = EnumLogActionId.STANDBY_CALL_SENT;

                    log.strParam0 = order.orderId;
                    // Counts are shown one lower, with a floor of 0: old 1 and new 2 log "0" and
                    // "1", while old 0 and new 1 log "0" and "0".
                    int from = old.iWarnSentCount;
                    if (from > 0)
                        from--;
                    int to = order.iWarnSentCount;
                    if (to > 0)
                        to--;
                    log.strParam1 = String.valueOf(from);
                    log.strParam2 = String.valueOf(to);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //手动联系状态
            if (order.eManualContactStatus != old.eManualContactStatus)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_MANUAL_CONTACT_STATUS;

                    log.strParam0 = order.orderId;
                    // Both enums must be non-null, because their labels are read directly.
                    log.strParam1 = old.eManualContactStatus.getLocalizedString(context);
                    log.strParam2 = order.eManualContactStatus.getLocalizedString(context);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //Remarks
            if (order.orderRemarks.compareTo(old.orderRemarks) != 0)
            {
                // compareTo is case-sensitive, so a change of letter case alone is logged, whereas
                // member remarks below are compared ignoring case. Both remark fields must be
                // non-null.
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_REMARKS;
                    log.strParam0 = order.orderId;
                    log.strParam1 = old.orderRemarks;
                    log.strParam2 = order.orderRemarks;

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //Store Manager Remarks
            if (order.strStoreRemarks.compareTo(old.strStoreRemarks) != 0)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_MANAGERREMARKS;
                    log.strParam0 = order.orderId;
                    log.strParam1 = old.strStoreRemarks;
                    log.strParam2 = order.strStoreRemarks;

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //Remarks for users
            if (order.mGroupInviteInfo != null && old.mGroupInviteInfo != null)
            {
                for (int i = 0; i < order.mGroupInviteInfo.alMembers.size(); i++)
                {
                    // Members are matched by iServerDbId in a nested scan, so a member present in
                    // only one version produces no entry. Member remark edits reuse the
                    // CHANGE_REMARKS action.
                    StoreAppGeneralUserInfo u1 = order.mGroupInviteInfo.alMembers.get(i);
                    for (int k = 0; k < old.mGroupInviteInfo.alMembers.size(); k++)
                    {
                        StoreAppGeneralUserInfo u2 = old.mGroupInviteInfo.alMembers.get(k);

                        if (u1.iServerDbId != u2.iServerDbId)
                            continue;

                        if (!u1.strRemarks.equalsIgnoreCase(u2.strRemarks))
                        {
                            StoreAppLog log = new StoreAppLog();
                            {
                                log.cDate = now;
                                log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                                log.eActionId = EnumLogActionId.CHANGE_REMARKS;
                                log.strParam0 = order.orderId;
                                log.strParam1 = u2.strRemarks;
                                log.strParam2 = u1.strRemarks;

                                if (order.mOrderFrom.iServerDbId >= 0)
                                {
                                    log.strParam3 = strOperatorName;
                                    log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                                }
                            }
                            lstLog.add(log);
                        }
                    }
                }
            }

            //到店
            if (order.isWait != old.isWait)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_ARRIVED;

                    log.strParam0 = order.orderId;
                    // An isWait above 0 reads as arrived, through the arrived string; otherwise a
                    // fixed literal for not arrived is used.
                    log.strParam1 = old.isWait > 0 ? context.getString(R.string.arrived) : "未到";
                    log.strParam2 = order.isWait > 0 ? context.getString(R.string.arrived) : "未到";

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //收到回覆
            if ((order.eWarnResponse != old.eWarnResponse && order.eWarnResponse == EnumYesNo.YES)
                    || (order.cLastConfirmDate != null && old.cLastConfirmDate == null)
                    || (order.cLastConfirmDate != null && old.cLastConfirmDate != null && order.cLastConfirmDate.getTimeInMillis() != old.cLastConfirmDate.getTimeInMillis() && order.eWarnResponse == EnumYesNo.YES))
            {
                // Logged when the reply flag turns YES, when a confirm date appears for the first
                // time, or when the confirm date moves while the flag is YES.
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.RECEIVE_CONFIRM;

                    log.strParam0 = order.orderId;
                    log.strParam1 = StoreAppUtils.getISOUTCString(old.cLastConfirmDate);
                    log.strParam2 = StoreAppUtils.getISOUTCString(order.cLastConfirmDate);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //用途
            if (order.ePurpose != old.ePurpose || !order.strPurpose.equalsIgnoreCase(old.strPurpose))
            {
                // An OTHER purpose with free text is shown as that text instead of the enum's
                // label.
                String oldStr = old.ePurpose.getLocalizedString(context);
                if (old.ePurpose == EnumBookingPurpose.OTHER && old.strPurpose.length() > 0)
                    oldStr = old.strPurpose;

                String newStr = order.ePurpose.getLocalizedString(context);
                if (order.ePurpose == EnumBookingPurpose.OTHER && order.strPurpose.length() > 0)
                    newStr = order.strPurpose;

                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_PURPOSE;

                    log.strParam0 = order.orderId;
                    log.strParam1 = oldStr;
                    log.strParam2 = newStr;

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }


            //报告号码错误的日志
            if (order.iNotMe > 0 && order.iNotMe != old.iNotMe)
            {
                // Logged only when the new value is positive and differs from the old one, so
                // clearing the report leaves no entry.
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.REPORT_NOTME;

                    log.strParam0 = order.orderId;
                    log.strParam1 = "";
                    log.strParam2 = "";

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }


            //到访人数
            if (order.iActuralPeople > 0 && order.iActuralPeople != old.iActuralPeople)
            {
                // Logged only for a positive new count that differs; both values use the people
                // format string.
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_ACTURALPEOPLE;

                    log.strParam0 = order.orderId;
                    log.strParam1 = String.format(context.getResources().getString(R.string.amst_people_unit_f), old.iActuralPeople);
                    log.strParam2 = String.format(context.getResources().getString(R.string.amst_people_unit_f), order.iActuralPeople);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //绑定完成
            if (order.mReceiver.iServerDbId > 0 && old.mReceiver.iServerDbId < 0)
            {
                // Binding is logged when the receiver's server id goes from negative to positive;
                // an id of 0 on either side does not trigger it.
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.BIND_DONE;

                    log.strParam0 = order.orderId;
                    log.strParam1 = "";
                    log.strParam2 = "";

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //订单状态变化
            if (order.orderState != old.orderState &&
                    (order.orderState == OrderState.Accepted || order.orderState == OrderState.Done))
            {
                // Only transitions into Accepted or Done are logged here; OrderNeedAsoLoginLog
                // logs transitions into other states, so the two methods split state changes
                // between them.
                StoreAppLog log = new StoreAppLog();

                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_ORDERSTATE;
                    log.strParam0 = order.orderId;
                    log.strParam1 = AmstUtils.getOrderStateDisplayString(context, old);
                    log.strParam2 = AmstUtils.getOrderStateDisplayString(context, order);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }
        }

        return lstLog;
    }

	/**
	 * Logs operator-visible changes between order and oldOrder: deposit-request notices, the
	 * receiver's email, name and phone, head count, tables, due time, lot time, and state changes
	 * to states other than Accepted or Done. A null oldOrder gives a single NEWORDER entry. As a
	 * side effect, an order that has just become Accepted with exactly two tables records those
	 * tables as a group, in both directions with the current time, and saves the group map.
	 */
	public static ArrayList<StoreAppLog> OrderNeedAsoLoginLog(Context ctx, StoreAppOrder order, StoreAppOrder oldOrder, boolean bIsUpdateOrder) {
		ArrayList<StoreAppLog> arlLog = new ArrayList<StoreAppLog>();
		
		Calendar cCurrentTime = null;
		if (order.cTimeStamp != null)
			cCurrentTime = (Calendar) order.cTimeStamp.clone();
		else
			cCurrentTime = StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());
		
		boolean bIsLogByOperator = (order.mOrderFrom.ilhmOps.size() > 0);
		String strFromName = order.mOrderFrom.strName;
		
		if (order.mOrderFrom.ilhmOps.size() > 0) {
			StoreAppGeneralUserInfo ops = order.mOrderFrom.ilhmOps.getValueByIndex(0);
			strFromName = ops.strUid + " " + ops.strName;
		}
		if (oldOrder != null) {
			// Logged when the counter grows, not on any change, so a reset produces no entry.
			if (order.iDepositRequestNotiCounter > oldOrder.iDepositRequestNotiCounter) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				sLog.eActionId = EnumLogActionId.SEND_DEPOSIT_REQUEST_NOTI;
				sLog.strParam0 = order.orderId;
				sLog.strParam1 = "";
				sLog.strParam2 = "";
				if (order.mOrderFrom.iServerDbId >= 0) {
					sLog.strParam3 = strFromName;
					sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
				}
				arlLog.add(sLog);
			}
			//compare email
			String str1 = oldOrder.mReceiver.getContactMethod(EnumContactMethod.EMAIL);
			// An email change is logged only when the old email was non-empty, so adding a first
			// email produces no entry; the comparison ignores case.
			if (str1.length() > 0 && !order.mReceiver.getContactMethod(EnumContactMethod.EMAIL).equalsIgnoreCase(str1)) {
				//has change email
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
      	sLog.eActionId = EnumLogActionId.CHANGE_RECEIVEREMAIL;
      	sLog.strParam0 = order.orderId;
      	sLog.strParam1 = oldOrder.mReceiver.getContactMethod(EnumContactMethod.EMAIL);
      	sLog.strParam2 = order.mReceiver.getContactMethod(EnumContactMethod.EMAIL);
      	if (order.mOrderFrom.iServerDbId >= 0) {
      		sLog.strParam3 = strFromName;
      		sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
      	}
      	arlLog.add(sLog);
			}
					
			if (!order.mReceiver.strName.equalsIgnoreCase(oldOrder.mReceiver.strName)) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
        sLog.eActionId = EnumLogActionId.CHANGE_RECEIVERNAME;
        sLog.strParam0 = order.orderId;
        sLog.strParam1 = oldOrder.mReceiver.strName;
        sLog.strParam2 = order.mReceiver.strName;
        if (order.mOrderFrom.iServerDbId >= 0) {
        	sLog.strParam3 = strFromName;
        	sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
        }
        arlLog.add(sLog);
			}
			
			if (!order.mReceiver.getPrimaryPhone().equalsIgnoreCase(oldOrder.mReceiver.getPrimaryPhone())) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
  			sLog.eActionId = EnumLogActionId.CHANGE_RECEIVERPHONE;
  			sLog.strParam0 = order.orderId;
  			sLog.strParam1 = oldOrder.mReceiver.getPrimaryPhone();
  			sLog.strParam2 = order.mReceiver.getPrimaryPhone();
  			if (order.mOrderFrom.iServerDbId >= 0) {
  				sLog.strParam3 = strFromName;
  				sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
  			}
  			arlLog.add(sLog);
			}
					
			// Baby seats are not compared, but they appear in both rendered texts.
			if (order.iTotalPeople != oldOrder.iTotalPeople || order.iChild != oldOrder.iChild) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				sLog.eActionId = EnumLogActionId.CHANGE_PEOPLECOUNT;
				sLog.strParam0 = order.orderId; 
				sLog.strParam1 = GeneratePeopleText(ctx, oldOrder.iTotalPeople, oldOrder.iChild, oldOrder.iBabySeat);
				sLog.strParam2 = GeneratePeopleText(ctx, order.iTotalPeople, order.iChild, order.iBabySeat);
				
				if (order.mOrderFrom.iServerDbId >= 0) {
        	sLog.strParam3 = strFromName;
        	sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
        }
				arlLog.add(sLog);
			}
					
			// Tables count as changed when the sizes differ or the new keys lack an old key: old
			// {A, B} and new {A, C} are the same size but fail containsAll, so an entry is made.
			// When no tables remain, the new value reads as not assigned.
			if (order.ilhmTables.size() != oldOrder.ilhmTables.size() || !order.ilhmTables.keySet().containsAll(oldOrder.ilhmTables.keySet())) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				sLog.eActionId = EnumLogActionId.CHANGE_SEAT;
				sLog.strParam0 = order.orderId; 
				sLog.strParam1 = StoreAppUtils.ArrayListToDelimiterString(oldOrder.ilhmTables.keySet());
				sLog.strParam2 = (order.ilhmTables.size() > 0)? StoreAppUtils.ArrayListToDelimiterString(order.ilhmTables.keySet()) : ctx.getString(R.string.smblf_accepting_notassigned);
				
				if (order.mOrderFrom.iServerDbId >= 0) {
        	sLog.strParam3 = strFromName;
        	sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
        }
				arlLog.add(sLog);
			}
						
			// Logged when a due time appears or its instant changes; removing the due time
			// produces no entry.
			if (order.cDueDate != null && (oldOrder.cDueDate == null || order.cDueDate.compareTo(oldOrder.cDueDate) != 0)) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
    		sLog.eActionId = EnumLogActionId.CHANGE_DUETIME;
    		sLog.strParam0 = order.orderId;
    		sLog.strParam1 = StoreAppUtils.getISOUTCString(oldOrder.cDueDate);
    		sLog.strParam2 = StoreAppUtils.getISOUTCString(order.cDueDate); 
    		if (order.mOrderFrom.iServerDbId >= 0) {
    			sLog.strParam3 = strFromName;
    			sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
    		}
    		arlLog.add(sLog);	
			}
					
			//Accepting lot time
			if (order.iBookingLotTime > 0 && order.iBookingLotTime != oldOrder.iBookingLotTime) {
      	// Only a positive new lot time that differs from the old one is logged.
      	StoreAppLog sLog = new StoreAppLog();
      	sLog.cDate = cCurrentTime;
      	sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER; 
      	sLog.eActionId = EnumLogActionId.CHANGE_BOOKINGLOTTIME;
      	sLog.strParam0 = order.orderId;
      	sLog.strParam1 = "" + oldOrder.iBookingLotTime;
      	sLog.strParam2 = "" + order.iBookingLotTime; 
      	if (order.mOrderFrom.iServerDbId >= 0) {
      		sLog.strParam3 = strFromName;
      		sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
      	}
      	arlLog.add(sLog);
			}
				
								
			if (order.orderState != oldOrder.orderState) {
				if (order.orderState == OrderState.Accepted && order.ilhmTables.size() == 2) {
					//update group
					StoreAppCustomInfoProcessEngine cAppCPE = StoreAppCustomInfoProcessEngine.GetInstance(ctx);
					String seat_1 = order.ilhmTables.getKeyByIndex(0);
					String seat_2 = order.ilhmTables.getKeyByIndex(1);
					
					// When the store is loaded in the process engine singleton, its table groups
					// are updated in memory and then saved. Otherwise the groups for that store id
					// are loaded from storage, updated and saved.
					StoreAppCustomInfo store = cAppCPE.ilhmOwnStore.get(order.strStoreId);
					if (store != null) {
						// Each table's map holds the other table with the time they were paired,
						// so the pairing can be looked up from either table.
						HashMap<String, Calendar> hmTbl = store.mSeatManagement.hmTableGroup.get(seat_1);
						if (hmTbl == null) {
							hmTbl = new HashMap<String, Calendar>();
							store.mSeatManagement.hmTableGroup.put(seat_1, hmTbl);
						}
						hmTbl.put(seat_2, StoreAppUtils.getSIPServerCorrectedNow());
						
						hmTbl = store.mSeatManagement.hmTableGroup.get(seat_2);
						if (hmTbl == null) {
							hmTbl = new HashMap<String, Calendar>();
							store.mSeatManagement.hmTableGroup.put(seat_2, hmTbl);
						}
						hmTbl.put(seat_1, StoreAppUtils.getSIPServerCorrectedNow());
						//save group
						StoreAppUtils.SaveTableGroup(ctx, store.getStoreId(), store.mSeatManagement.hmTableGroup);
					}
					else {
						HashMap<String, HashMap<String, Calendar>> hmTableGroup = new HashMap<String, HashMap<String, Calendar>>();
						StoreAppUtils.LoadTableGroup(ctx, order.strStoreId, hmTableGroup);
						
						HashMap<String, Calendar> hmTbl = hmTableGroup.get(seat_1);
						if (hmTbl == null) {
							hmTbl = new HashMap<String, Calendar>();
							hmTableGroup.put(seat_1, hmTbl);
						}
						hmTbl.put(seat_2, StoreAppUtils.getSIPServerCorrectedNow());
						
						hmTbl = hmTableGroup.get(seat_2);
						if (hmTbl == null) {
							hmTbl = new HashMap<String, Calendar>();
							hmTableGroup.put(seat_2, hmTbl);
						}
						hmTbl.put(seat_1, StoreAppUtils.getSIPServerCorrectedNow());
								
						StoreAppUtils.SaveTableGroup(ctx, order.strStoreId, hmTableGroup);
					}
				}
						
				// Transitions into Accepted or Done are left to OrderNormalLog.
				if (order.orderState != OrderState.Accepted && order.orderState != OrderState.Done) {
					StoreAppLog sLog = new StoreAppLog();
					sLog.cDate = cCurrentTime;
					sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
      		sLog.eActionId = EnumLogActionId.CHANGE_ORDERSTATE;
      		sLog.strParam0 = order.orderId;
      		sLog.strParam1 = getOrderStateDisplayString(ctx, oldOrder);
      		sLog.strParam2 = getOrderStateDisplayString(ctx, order);
      		if (order.mOrderFrom.iServerDbId >= 0) {
      			sLog.strParam3 = strFromName;
      			sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
      		}
      		
      		arlLog.add(sLog);
				}
			}
		}
		else {
			// A new order gets one entry with no before and after values.
			StoreAppLog sLog = new StoreAppLog();
			sLog.cDate = cCurrentTime;
			sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
    	sLog.eActionId = EnumLogActionId.NEWORDER;
    	sLog.strParam0 = order.orderId;
    	if (order.mOrderFrom.iServerDbId >= 0) {
    			sLog.strParam3 = strFromName;
    			sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
    	}
    	arlLog.add(sLog);
		}
				
		return arlLog;
	}

	/** generate payment diff logs between two orders. Caution: oldOrder is the earlier state of order */
	public static ArrayList<StoreAppLog> GenPaymentDiffLog(Context context, StoreAppOrder order, StoreAppOrder oldOrder, boolean bASO){
		
		// Collects payment differences between order and oldOrder: the deposit request's amount,
		// deadline, and cancel and no-show fees; the completed deposit's account, amounts and
		// remarks; the refund request's remarks and bank details; the completed refund's amount,
		// invoice ids and remarks; and the deposit state. Entries about a transaction carry the
		// new transaction's id. A new order gets one INITIAL_DEPOSITREQUEST entry when its deposit
		// state is not None.
		ArrayList<StoreAppLog> retv = new ArrayList<StoreAppLog>();
		
		Calendar now = null;
		if(order.cTimeStamp != null)
			now = (Calendar) order.cTimeStamp.clone();
		else
			now = StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());
		
		boolean isSale = false;
		// The presence of operators decides the ASO category, the same test the other log builders
		// use.
		if(order.mOrderFrom.ilhmOps.size() > 0)
			isSale = true;

		String strOperatorName = order.mOrderFrom.strName;
		if(order.mOrderFrom.ilhmOps.size() > 0){
			StoreAppGeneralUserInfo opinfo = order.mOrderFrom.ilhmOps.getValueByIndex(0);
			strOperatorName = opinfo.strUid + " " + opinfo.strName;
		}
		
		if(oldOrder != null) { //is not a new order
			StoreAppTransaction t1 = order.getTransaction("deposit", EnumTransactionType.REQUEST);
			StoreAppTransaction t2 = oldOrder.getTransaction("deposit", EnumTransactionType.REQUEST);
			if(t1 != null && t2 != null) { // both has request

				// Amounts are compared as Doubles but logged truncated to int: 1500.7 is logged as
				// "1500", so a change from 1500.2 to 1500.7 logs two equal-looking values.
				if(t1.dAmount != null && t2.dAmount != null && t1.dAmount.compareTo(t2.dAmount) != 0) {
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_REQUEST_AMOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(t2.dAmount.intValue()); // old value
					alog.strParam2 = String.valueOf(t1.dAmount.intValue()); // new value
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}

				PayRule pr1 = t1.ilhmPayRule.get("deposit");
				PayRule pr2 = t2.ilhmPayRule.get("deposit");
				// Deadlines are compared by instant. A rule or deadline missing on either side
				// skips the entry.
				if(pr1 != null && pr2 != null 
						&& pr1.cDeadline != null 
						&& pr2.cDeadline != null 
						&& pr1.cDeadline.compareTo(pr2.cDeadline) != 0){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_REQUEST_DEADLINE;
					alog.strParam0 = order.orderId;
					alog.strParam1 = StoreAppUtils.getISOUTCString(pr2.cDeadline);
					alog.strParam2 = StoreAppUtils.getISOUTCString(pr1.cDeadline);
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}

				PayRule cr1 = t1.ilhmPayRule.get("cancel_fee");
				PayRule cr2 = t2.ilhmPayRule.get("cancel_fee");
				if(cr1 != null && cr2 != null){
					if(cr1.dValue != null && cr2.dValue != null && cr1.dValue.compareTo(cr2.dValue) != 0){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_CANCEL_FEE_AMOUNT;
						alog.strParam0 = order.orderId;
						alog.strParam1 = String.valueOf(cr2.dValue.intValue());
						alog.strParam2 = String.valueOf(cr1.dValue.intValue());
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = t1.id;
						retv.add(alog);						
					}
					if(cr1.cDeadline != null && cr2.cDeadline != null && cr1.cDeadline.compareTo(cr2.cDeadline) != 0){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_CANCEL_FEE_DEADLINE;
						alog.strParam0 = order.orderId;
						alog.strParam1 = StoreAppUtils.getISOUTCString(cr2.cDeadline);
						alog.strParam2 = StoreAppUtils.getISOUTCString(cr1.cDeadline);
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = t1.id;
						retv.add(alog);						
					}
				}
				
				cr1 = t1.ilhmPayRule.get("noshow_fee");
				cr2 = t2.ilhmPayRule.get("noshow_fee");
				// A no-show fee that is new in this version is logged with an empty old value.
				// Amounts here use floatValue, so 500 is logged as "500.0". When the old rule is
				// missing, cr1.dValue must be set.
				if(cr1 != null){
					if(cr2 != null && cr1.dValue != null && cr2.dValue != null && cr1.dValue.compareTo(cr2.dValue) != 0){
							StoreAppLog alog = new StoreAppLog();
							alog.cDate = now;
							alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
							alog.eActionId = EnumLogActionId.CHANGE_NOSHOW_FEE_AMOUNT;
							alog.strParam0 = order.orderId;
							alog.strParam1 = String.valueOf(cr2.dValue.floatValue());
							alog.strParam2 = String.valueOf(cr1.dValue.floatValue());
							if(order.mOrderFrom.iServerDbId >= 0){
								alog.strParam3 = strOperatorName;
								alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
							}
							alog.strTransactionId = t1.id;
							retv.add(alog);						
					}else if(cr2 == null){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_NOSHOW_FEE_AMOUNT;
						alog.strParam0 = order.orderId;
						alog.strParam1 = "";
						alog.strParam2 = String.valueOf(cr1.dValue.floatValue());
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = t1.id;
						retv.add(alog);
					}
				}
			}
			
			// deposit done changes
			t1 = order.getTransaction("deposit", EnumTransactionType.DONE);
			t2 = oldOrder.getTransaction("deposit", EnumTransactionType.DONE);
			if(t1 != null && t2 != null){ // both has done, fetch differences
				// The account is read from each transaction's payment-info JSON, and the
				// comparison ignores case.
				String strCard1 = JsonParserFactory.getValueFromJsonString(t1.strPaymentInfoJson, "account");
				String strCard2 = JsonParserFactory.getValueFromJsonString(t2.strPaymentInfoJson, "account");
				if(!strCard1.equalsIgnoreCase(strCard2)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_ACCOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = strCard2;
					alog.strParam2 = strCard1;
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}

				if(t1.dAmount != null && t2.dAmount != null && t1.dAmount.compareTo(t2.dAmount) != 0){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_AMOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(t2.dAmount.intValue());
					alog.strParam2 = String.valueOf(t1.dAmount.intValue());
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}

				if(t1.dDestinationConfirmAmount != null && t2.dDestinationConfirmAmount != null && 
						t1.dDestinationConfirmAmount.compareTo(t2.dDestinationConfirmAmount) != 0){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_CONFIRM_AMOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(t2.dDestinationConfirmAmount.intValue());
					alog.strParam2 = String.valueOf(t1.dDestinationConfirmAmount.intValue());
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}
				
				if(!t1.strSourceRemarks.equalsIgnoreCase(t2.strSourceRemarks)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_REMARKS;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(t2.strSourceRemarks);
					alog.strParam2 = String.valueOf(t1.strSourceRemarks);
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}
			}

			// refund request changes
			StoreAppTransaction r1 = order.getTransaction("refund", EnumTransactionType.REQUEST);
			StoreAppTransaction r2 = oldOrder.getTransaction("refund", EnumTransactionType.REQUEST);
			if(r1 != null){
				if(r2 != null){ // updated before
					// jpi2 is parsed from the new request r1 and jpi1 from the old request r2, and
					// they are used that way below. A JSON parse failure leaves the object null,
					// and its values stay empty strings.
					JSONObject jpi1 = null;
					JSONObject jpi2 = null;
					try{
						jpi2 = new JSONObject(r1.strPaymentInfoJson);
					}catch(Exception e){}
					try{
						jpi1 = new JSONObject(r2.strPaymentInfoJson);
					}catch(Exception e){}

					//fetch old refund info
					String oldbankcode = ""; String newbankcode = "";
					String oldaccount = ""; String oldaccountname = "";
					String newaccount = ""; String newaccountname = "";
					if(jpi1 != null){
						// optString returns "" for a missing key, so a field absent from both
						// versions produces no entry.
						oldbankcode = jpi1.optString("bank_code");
						oldaccount = jpi1.optString("account");
						oldaccountname = jpi1.optString("account_name");
					}
					
					if(jpi2 != null){
						newbankcode = jpi2.optString("bank_code");
						newaccount = jpi2.optString("account");
						newaccountname = jpi2.optString("account_name");
					}
					
					if(!r1.strSourceRemarks.equalsIgnoreCase(r2.strSourceRemarks)){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_REFUND_REMARKS;
						alog.strParam0 = order.orderId;
						alog.strParam1 = r2.strSourceRemarks;
						alog.strParam2 = r1.strSourceRemarks;
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = r1.id;
						retv.add(alog);							
					}
					
					if(!oldbankcode.equalsIgnoreCase(newbankcode)){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_REFUND_BANKCODE;
						alog.strParam0 = order.orderId;
						alog.strParam1 = oldbankcode;
						alog.strParam2 = newbankcode;
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = r1.id;
						retv.add(alog);							
					}
					if(!oldaccount.equalsIgnoreCase(newaccount)){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_REFUND_ACCOUNT;
						alog.strParam0 = order.orderId;
						alog.strParam1 = oldaccount;
						alog.strParam2 = newaccount;
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = r1.id;
						retv.add(alog);							
					}
					if(!oldaccountname.equalsIgnoreCase(newaccountname)){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_REFUND_ACCOUNTNAME;
						alog.strParam0 = order.orderId;
						alog.strParam1 = oldaccountname;
						alog.strParam2 = newaccountname;
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = r1.id;
						retv.add(alog);							
					}
				}else{ // no earlier refund request
					// A refund request with no earlier counterpart is logged as the initial
					// request.
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.INITIAL_REFUNDREQUEST;
					alog.strParam0 = order.orderId;
					alog.strParam1 = "";
					alog.strParam2 = "";
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);		
				}
			}

			// refund done changes
			r1 = order.getTransaction("refund", EnumTransactionType.DONE);
			r2 = oldOrder.getTransaction("refund", EnumTransactionType.DONE);
			if(r1 != null && r2 != null){
				if(r1.dAmount != null && r2.dAmount != null && r1.dAmount.compareTo(r2.dAmount) != 0){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_REFUND_AMOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(r2.dAmount.intValue());
					alog.strParam2 = String.valueOf(r1.dAmount.intValue());
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);		
				}
				// Invoice ids are compared ignoring case and must be non-null on both sides.
				if(!r1.strInvoiceId.equalsIgnoreCase(r2.strInvoiceId)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_TRANSACTION_TAXID;
					alog.strParam0 = order.orderId;
					alog.strParam1 = r2.strInvoiceId;
					alog.strParam2 = r1.strInvoiceId;
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);							
				}
				if(!r1.strInvoiceVatId.equalsIgnoreCase(r2.strInvoiceVatId)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_TRANSACTION_VATID;
					alog.strParam0 = order.orderId;
					alog.strParam1 = r2.strInvoiceVatId;
					alog.strParam2 = r1.strInvoiceVatId;
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);								
				}
				if(!r1.strSourceRemarks.equalsIgnoreCase(r2.strSourceRemarks)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_REFUND_REMARKS;
					alog.strParam0 = order.orderId;
					alog.strParam1 = r2.strSourceRemarks;
					alog.strParam2 = r1.strSourceRemarks;
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);								
				}
			}
			
			// State changes carry no transaction id.
			if(order.depositState != oldOrder.depositState){
				StoreAppLog alog = new StoreAppLog();
				alog.cDate = now;
				alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_STATE;
				alog.strParam0 = order.orderId;
				alog.strParam1 = oldOrder.depositState.getLocalizedString(context);
				alog.strParam2 = order.depositState.getLocalizedString(context);
				if(order.mOrderFrom.iServerDbId >= 0){
					alog.strParam3 = strOperatorName;
					alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
				}
				retv.add(alog);							
			}
		} else { // new order
			// A new order is logged here only when its deposit state is other than None.
			if(order.depositState != PaymentState.None){
				StoreAppLog alog = new StoreAppLog();
				alog.cDate = now;
				alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				alog.eActionId = EnumLogActionId.INITIAL_DEPOSITREQUEST;
				alog.strParam0 = order.orderId;
				alog.strParam1 = "";
				alog.strParam2 = order.depositState.getLocalizedString(context);
				if(order.mOrderFrom.iServerDbId >= 0){
					alog.strParam3 = strOperatorName;
					alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
				}
				retv.add(alog);		
			}
		}
		
		return retv;		
	}

    public enum EOwnerAppNotiId {
        NONE,
        B_REQ_STATUS,
        B_CANCEL_STATUS,
        B_EDITED_STATUS
    }

    /**
     * Hides the keyboard after choosing a view in this order: the focused child of the given view,
     * or the activity's focused view, then the decor view's focused child, then the decor view
     * itself. When the given view is not a ViewGroup, the cast throws, and the catch leaves that
     * view in place.
     */
    private static class CloseSoftKeyboardRunnable implements Runnable {
        Activity activity;
        View view;
        // constructor
        public CloseSoftKeyboardRunnable(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        public CloseSoftKeyboardRunnable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // make sure that activity is still valid. The view can be null
            if (activity.isFinishing()) {
                // A finishing activity is skipped.
                return;
            }
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view == null) {
                view = activity.getCurrentFocus();
            } else {
                try {
                    // getFocusedChild returns null when no child has focus, which sends control to
                    // the window fallbacks below.
                    view = ((ViewGroup) view).getFocusedChild();
                } catch (Exception e) {}// do nothing
            }
            Window window = activity.getWindow();
            if (window != null) {
                if (view == null) {
                    try {
                        view = window.getDecorView();
                        view = ((ViewGroup) view).getFocusedChild();
                    } catch (Exception e) {}// do nothing
                }
                if (view == null) {
                    view = window.getDecorView();
                }
                // check is still null (may occurred when the activity is closing)
                if (view != null) {
                    // close keyboard
                    if (view instanceof EditText) {
                        ((EditText) view).setText(((EditText) view).getText().toString());
                        ((EditText) view).clearFocus();
                    }
                    // An EditText first has its text reset to a plain string, which drops spans
                    // such as the composing region, and then loses focus. Hiding goes through the
                    // window token, so any attached view of the window will do.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // ALWAYS_HIDDEN stays on the window afterwards, so the keyboard remains hidden
                // when the window regains focus.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    // define enum for seat cell's normal state
    private enum EnumSeatCellNormalState {NONE, BOOKED, ACCEPTING}

}
