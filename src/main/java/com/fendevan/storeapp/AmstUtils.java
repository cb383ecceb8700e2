package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.fendevan.storeapp.general.datastructure.DeliverGroup;
import com.fendevan.storeapp.general.datastructure.DeliverRule;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.GroupMessage;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.services.StoreAppReceiver;
import com.fendevan.storeapp.view.MyProgressDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class AmstUtils {
	private static final String TAG = AmstUtils.class.getSimpleName();
	public static float DEFAULT_CORNER_RADIUS_DIP = 8;

	private static IndexLinkedHashMap<String, String> ilhmCategoryString = null;

	private static TextToSpeech textToSpeech;

	private static NotificationChannel notificationChannel;
	/**
	 * Channels exist only from API 26 (O), so older systems return at once. The channel is rebuilt
	 * and re-registered on every call, and the last one is kept in notificationChannel.
	 */
	private static void CreateNotificationChannel(Context context) {
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			return;
		}

		// The channel id doubles as its visible name
		String id = context.getString(R.string.notification_channel_name) + context.hashCode();
		String Description = context.getString(R.string.notification_channel_description);

		notificationChannel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_DEFAULT);
		notificationChannel.setDescription(Description);
		notificationChannel.setVibrationPattern(new long[]{0, 250, 100, 500});
		notificationChannel.setLightColor(context.getColor(R.color.sm_maincolor));
		notificationChannel.setSound(null, null);

		NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
		notificationManager.createNotificationChannel(notificationChannel);
	}

	// Running id used when a caller passes 0 as notification id
	private static int notification_id_sn = 10000;

	/**
	 * Posts a big-text notification that opens className. Returns -1 and posts nothing when
	 * className is null, empty or cannot be loaded, or when there is no NotificationManager. On
	 * success it returns the running counter's value before the increment, which is not always the
	 * id that was posted.
	 */
	public static int showNotification(Context context, Bitmap bmpNotification, String className, String strTitle, String strMsg, int iAutoDelay, Bundle bundle) {
		if (bmpNotification == null) {
			bmpNotification = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.empty, 0, 0);
		}

		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notifyMgr == null) {
			return -1;
		}

		CreateNotificationChannel(context);

		Notification.Builder notiBuilder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notiBuilder = new Notification.Builder(context.getApplicationContext(), context.getString(R.string.notification_channel_name));
		} else {
			notiBuilder = new Notification.Builder(context.getApplicationContext());
			notiBuilder.setVibrate(new long[] {0, 250, 100, 500});
			notiBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		}
		notiBuilder.setContentTitle(StoreAppUtils.fromHtml(strTitle));
		notiBuilder.setContentText(StoreAppUtils.fromHtml(strMsg));
		notiBuilder.setTicker(StoreAppUtils.fromHtml(strMsg));
		notiBuilder.setSmallIcon(R.drawable.empty);
		notiBuilder.setLargeIcon(bmpNotification);
		notiBuilder.setAutoCancel(true);

		// A caller-supplied nonzero value is used both as the notification id and as the
		// PendingIntent request code. Reusing the same value replaces the earlier notification and
		// its intent.
		if (iAutoDelay == 0) {
			iAutoDelay = notification_id_sn;
		}

		PendingIntent pi = null;
		if (className != null && className.length() > 0) {
			try {
				Intent intent = new Intent(context, Class.forName(className));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				// The request code matches the notification id, so each notification keeps its own
				// extras. With FLAG_ONE_SHOT, the intent can be sent only once.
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


		Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();
		bigStyle.setBuilder(notiBuilder);
		bigStyle.bigText(strMsg);
		bigStyle.setBigContentTitle(strTitle);
		notifyMgr.notify(iAutoDelay, bigStyle.build());


		// The counter is incremented even when the caller supplied its own id.
		return notification_id_sn++;
	}

	public static void cancelNotification(Context context, int iSeqId) {
		NotificationManager nMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nMgr != null) {
			nMgr.cancel(iSeqId);
		}
	}

	public static int showOwnerappNotification(Context context, String strClassName, String strTitle, String strMsg, int iID, Bundle bundle) {
		return showOwnerappNotification(context, strClassName, strTitle, strMsg, null, null, iID, 0, bundle);
	}

	public static int showOwnerappNotification(Context context, String strClassName, String strTitle, String strMsg, String strBtnPhoneNumber, int iID, int iPriority, Bundle bundle) {
		return showOwnerappNotification(context, strClassName, strTitle, strMsg, strBtnPhoneNumber, null, iID, iPriority, bundle);
	}

	public static int showOwnerappNotification(Context context, String strClassName, String strTitle, String strMsg, EnumBookingStateFilter cBookingStateFilter, int iID, int iPriority, Bundle bundle) {
		return showOwnerappNotification(context, strClassName, strTitle, strMsg, null, cBookingStateFilter, iID, iPriority, bundle);
	}
	/**
	 * Returns -1 when the PK_WARN_ACTIVITY preference is off (it defaults to on), when there is no
	 * NotificationManager, or when strClassName cannot be loaded. Otherwise it returns the id that
	 * was actually posted.
	 */
	public static int showOwnerappNotification(Context context, String strClassName, String strTitle, String strMsg, String strBtnPhoneNumber, EnumBookingStateFilter cBookingStateFilter, int iID, int iPriority, Bundle bundle) {
		SharedPreferencesSettings spSettings = new SharedPreferencesSettings(context);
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
			// Priority is set only before API 26; on newer systems the channel's importance
			// applies instead.
			builder.setPriority(iPriority);
		}

		// A zero id takes the running counter. Incrementing at the end keeps the next zero-id call
		// from replacing this one.
		if (iID == 0) {
			iID = notification_id_sn;
		}

		if (strClassName != null && strClassName.length() > 0) {
			try {
				Intent intent = new Intent(context, Class.forName(strClassName));
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				// FLAG_CANCEL_CURRENT replaces any earlier intent that has the same request code,
				// so the newest bundle wins for a given id.
				PendingIntent pi = PendingIntent.getActivity(context, iID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				if (pi != null) {
					builder.setContentIntent(pi);
				}
			} catch (Exception e) {
				return -1;
			}
		}

		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sm_cell_bookingstatus);
		views.setTextViewText(R.id.tv_msg1, StoreAppUtils.fromHtml(strTitle));
		views.setTextViewText(R.id.tv_btn, StoreAppUtils.fromHtml(strMsg));

		// The button dials the given number, clears the booking state filter, or just clears this notification
		if (strBtnPhoneNumber != null && strBtnPhoneNumber.length() > 0) {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			String strPhoneNumber = Uri.encode(StoreAppUtils.TrimPhoneNumber(strBtnPhoneNumber));
			dialIntent.setData(Uri.parse(context.getString(R.string.dial_action_url_prefix) + strPhoneNumber));
			views.setOnClickPendingIntent(R.id.tv_btn, PendingIntent.getActivity(context, iID, dialIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		} else {
			if (cBookingStateFilter != null && cBookingStateFilter != EnumBookingStateFilter.NONE) {
				Intent clearFilterIntent = new Intent(context, StoreAppReceiver.class);
				clearFilterIntent.setAction(StoreAppReceiver.RECEIVER_CLEAR_BOOKING_STATUS);
				// The filter is sent as its ordinal, so the receiver depends on
				// EnumBookingStateFilter keeping the same constant order.
				clearFilterIntent.putExtra(EnumBookingStateFilter.class.getName(), cBookingStateFilter.ordinal());
				views.setOnClickPendingIntent(R.id.tv_btn, PendingIntent.getBroadcast(context, iID, clearFilterIntent, PendingIntent.FLAG_CANCEL_CURRENT));
			} else {
				Intent clearIntent = new Intent(context, StoreAppReceiver.class);
				clearIntent.setAction(StoreAppReceiver.RECEIVER_CLEAR_NOTIFICATION_WITH_ID);
				// The receiver needs this id to cancel exactly this notification.
				clearIntent.putExtra("id", iID);
				views.setOnClickPendingIntent(R.id.tv_btn, PendingIntent.getBroadcast(context, iID, clearIntent, PendingIntent.FLAG_CANCEL_CURRENT));
			}
		}

		builder.setTicker(StoreAppUtils.fromHtml(strTitle));
		builder.setSmallIcon(R.drawable.app_logo);
		builder.setContent(views);
		builder.setAutoCancel(true);
		notifyMgr.notify(iID, builder.build());

		notification_id_sn++;
		return iID;
	}
	
	public static void FragmentTran(final Fragment frgmTo, FragmentManager fragmentManager, int iContainerId, Bundle args) {
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = fragmentManager.beginTransaction();
		try {
			if (args != null) {
				frgmTo.setArguments(args);
			}
			// The fragment's class name is used as both the tag and the back-stack name. The
			// class-based overload finds existing fragments by this same tag.
			fragmentTransaction.replace(iContainerId, frgmTo, frgmTo.getClass().getName());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			fragmentTransaction.addToBackStack(frgmTo.getClass().getName());
			// Allowing state loss lets this run after onSaveInstanceState, at the cost of losing
			// the change if the state is restored.
			fragmentTransaction.commitAllowingStateLoss();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void FragmentTran(final Class<?> frgClass, FragmentManager fragmentManager, int iContainerId, Bundle args) {
		FragmentTran(frgClass, fragmentManager, iContainerId, true, args);
	}

	public static void FragmentTran(final Class<?> frgClass, FragmentManager fragmentManager, int iContainerId, boolean bBackStack, Bundle args) {
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = fragmentManager.beginTransaction();
		try {
			// Reuse an existing fragment with this tag; only a new one goes on the back stack
			Fragment frgmTo = fragmentManager.findFragmentByTag(frgClass.getName());
			boolean addToBackStack = (frgmTo == null);
			if (frgmTo == null) {
				// The fragment class needs a public no-argument constructor. Otherwise newInstance
				// throws, the exception is printed, and nothing is committed.
				frgmTo = (Fragment) frgClass.newInstance();
			}

			if (args != null) {
				// setArguments is also applied to a fragment that is being reused, which
				// overwrites its earlier arguments.
				frgmTo.setArguments(args);
			}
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

	private static MyProgressDialog myProgressDialog = null;
	
	private static Context myProgressDialogContext = null;
	
	public static void ShowProgressDialog(Activity activity, boolean bCancelAble) {
		ShowProgressDialog(activity, bCancelAble, null);
	}
	/**
	 * Keeps a single shared dialog. A dialog left over from a different activity is dismissed
	 * first, because it cannot outlive that activity's window. A second call for the same activity
	 * leaves the showing dialog and its message unchanged.
	 */
	public static void ShowProgressDialog(Activity activity, boolean cancelable, String strMsg) {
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
			if (strMsg == null) {
				String strMessage = myProgressDialogContext.getResources().getString(R.string.dataloadmessage);
				myProgressDialog.setMessage(strMessage);
			} else {
				myProgressDialog.setMessage(strMsg);
			}
			myProgressDialog.show();
		}
		
		// If the activity is already finishing, the new dialog is closed right away so it is not
		// left attached to a dying window.
		if(activity.isFinishing()) {
			CloseProgressDialog();
		}		

		
	}
	
	public static void CloseProgressDialog() {
		try {
			if (myProgressDialog != null) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				myProgressDialog = null;
			}
		} catch (Exception ex) {
			// A failed dismiss still drops the reference, so the next call builds a fresh dialog.
			myProgressDialog = null;
		}
	}
	
	public static boolean isShowingProgressDialog() {
		if (myProgressDialog != null) {
			return myProgressDialog.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * fromUserInfo must not be null, since its name fills both Receiver and the notification text.
	 */
	public static void insertMessage(Context context, GroupMessage.EnumMessageType messageType, String strMessage, StoreAppGeneralUserInfo fromUserInfo, String strParentOrderId, boolean bShowNoti) {
		GroupMessage gMessage = new GroupMessage();

		Calendar calNow = StoreAppUtils.getSIPServerCorrectedNow();
		// The reference id is the server-corrected time to the millisecond, for example
		// "2020-01-02 03:04:05.678". Two messages created in the same millisecond get the same id.
		SimpleDateFormat sdfMessageRefId = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		gMessage.fromUserInfo = fromUserInfo;
		gMessage.cTimeStamp = calNow;
		gMessage.strParentOrderId = strParentOrderId;
		gMessage.MessageRefId = sdfMessageRefId.format(calNow.getTime());
		gMessage.Type = messageType;
		gMessage.Receiver = fromUserInfo.strName;
		gMessage.Message = strMessage;

		StoreAppDBUtils.insertGroupMessageToDB(gMessage);

		if (bShowNoti) {
			ShowNotification.showNotification(context, gMessage.fromUserInfo.strName + ":" + gMessage.Message);
		}
	}

	/**
	 * Builds a readable delivery rule. HDL lists every sub-type section, with tiers ordered by
	 * iMinAmount. DL uses only the first group list. Any other type, or no groups, yields "".
	 */
	public static String getDeliverRuleString(Context context, DeliverRule deliverRule) {
		StringBuilder sbResult = new StringBuilder();
		Resources resources = context.getResources();

		if (deliverRule.eDeliverType == EnumDeliverType.HDL && deliverRule.ilhmDeliverGroups.size() > 0) {
			// Holds the previous tier's iMinAmount so a middle tier can print a range. It is reset
			// per section only through the i == 0 branch, which does not read it.
			int iPreviousLevelAmount = 0;
			for (Map.Entry<DeliverRule.EnumDeliverSubType, ArrayList<DeliverGroup>> deliverGroupsEntry : deliverRule.ilhmDeliverGroups.entrySet()) {
				DeliverRule.EnumDeliverSubType eDeliverSubType = deliverGroupsEntry.getKey();
				ArrayList<DeliverGroup> arrayDeliverGroup = deliverGroupsEntry.getValue();

				if (sbResult.length() > 0) {
					sbResult.append("\n\n");
				}
				if (eDeliverSubType == DeliverRule.EnumDeliverSubType.LOWTEMP) {
					sbResult.append(EnumDeliverType.LTHDL.getLocalizedString(context)).append("：\n");
				} else {
					sbResult.append(EnumDeliverType.HDL.getLocalizedString(context)).append("：\n");
				}

				for (int i=0; i<arrayDeliverGroup.size(); i++) {
					DeliverGroup deliverGroup = arrayDeliverGroup.get(i);

					if (i == 0) {
						// The shown fee is the base cost plus the tier cost, truncated to an int.
						// For example, 60 + 30.5 gives 90.
						Double dAllShipping = deliverRule.basicShippingCost + deliverGroup.dShippingCost;
						
						// A minimum of 9999998 or more marks a single tier with no real threshold.
						// That case shows the tier cost alone, without the base cost.
						if (deliverGroup.iMinAmount < 9999998) {
							if (deliverGroup.iMinAmount != 0) {
								// The first tier covers amounts below its minimum, so minimum - 1
								// is shown. For example, a minimum of 500 is shown as 499.
								sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_under_f),
										String.format(resources.getString(R.string.amst_ntd_unit_f), (deliverGroup.iMinAmount - 1))));
							}
	
							// Costs at or below 0.0001 count as zero, which absorbs floating-point
							// rounding.
							if (deliverGroup.dShippingCost > 0.0001) {
								sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_shippingcost_f),
										String.format(resources.getString(R.string.amst_ntd_unit_f), dAllShipping.intValue())));
							} else {
								sbResult.append(resources.getString(R.string.ju_deliverstr_free));
							}
						} else {
							if (deliverGroup.dShippingCost > 0.0001) {
								sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_oneshippingcost_f),
										String.format(resources.getString(R.string.amst_ntd_unit_f), deliverGroup.dShippingCost.intValue())));
							} else {
								sbResult.append(resources.getString(R.string.ju_deliverstr_totalfree));
							}
						}
					} else if (i == arrayDeliverGroup.size() - 1) {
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
						Double dAllShipping = deliverRule.basicShippingCost + deliverGroup.dShippingCost;
						
						if (deliverGroup.iMinAmount != 0) {
							if (iPreviousLevelAmount != 0) {
								// For a middle tier, the previous and current minimums print as a
								// range. For example, 500 and 1000 give "500~1000" followed by the
								// unit format.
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

					if (deliverGroup.dRadius > 0.0001) {
						sbResult.append(", ").append(String.format(resources.getString(R.string.ju_deliverstr_distance_f), StoreAppUtils.FloatDistanceToString(context, deliverGroup.dRadius.floatValue())));
					}
					
					sbResult.append("\n");

					iPreviousLevelAmount = deliverGroup.iMinAmount;
				}
				
				if (deliverRule.iMinPrepareMinutes > 0) {
					sbResult.append(String.format(resources.getString(R.string.ju_deliverstr_prepare_time_f), deliverRule.iMinPrepareMinutes));
				}
			}
		} else if (deliverRule.eDeliverType == EnumDeliverType.DL && deliverRule.ilhmDeliverGroups.size() > 0) {
			// Only the first sub-type's groups are described for DL.
			ArrayList<DeliverGroup> arrayDeliverGroup = deliverRule.ilhmDeliverGroups.getValueByIndex(0);

			for (int i=0; i<arrayDeliverGroup.size(); i++) {
				DeliverGroup deliverGroup = arrayDeliverGroup.get(i);
				
				// An unconditional group is listed even when its minimum is 0. A conditional group
				// is listed only when its minimum is positive.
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

	public static void show_soft_keyboard(Activity activity) {
		// Posting to the main looper defers the request until the current UI work finishes, so
		// focus set just before this call is already in place.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new OpenSoftKeyboardRunnable(activity));
	}

	private static class OpenSoftKeyboardRunnable implements Runnable {
		Activity context;
		public OpenSoftKeyboardRunnable(Activity activity) {
			context = activity;
		}
		public void run() {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = context.getCurrentFocus();
			// With no focused view, toggleSoftInput is used because showSoftInput needs a target
			// view. If the keyboard is already up, the toggle may hide it instead.
			if (v == null) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} else {
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			}
		}
	}

}
