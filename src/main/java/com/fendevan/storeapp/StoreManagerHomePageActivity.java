/*
 * Runs the store manager's home screen. It shows the signed-in user and the current store, a
 * two-page pager of function buttons, an instant-message badge and a colour cue for the SIP link,
 * and it drives the startup data chain. refreshUI, reached through refreshUIHandler with
 * ORDERCOLUMNS_CHANGED, is the hub: each pass calls reloadUserInfoAndStoreInfo, which starts at
 * most one server request, and that request's handler clears its SharedPreferences flag on success
 * and posts another refresh, so the steps run one after another. Once stores are loaded, a pass
 * picks the current store, starts the order sync and, after syncing ends, runs
 * UpgradeDBDataProcessTask over the order table. The shared bRunningLastclick flag keeps click
 * handlers from overlapping, and logout clears registration data, the database and SIP.
 */
package com.fendevan.storeapp;

import static com.fendevan.storeapp.general.datastructure.EnumProcessMessages.ORDERCOLUMNS_CHANGED;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumOrderType;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.SqlCmd;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.ImageUtils;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.general.view.ToGoPopHintDialog;
import com.fendevan.storeapp.general.view.WebViewDialog;
import com.fendevan.storeapp.handlers.HideBottomSystemBarHandler;
import com.fendevan.storeapp.handlers.ImChangeBadgeHandler;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.services.StoreAppReceiver;
import com.fendevan.storeapp.services.StoreAppSipWorker;
import com.fendevan.storeapp.view.FunctionBtnViewHolder;
import com.fendevan.storeapp.view.MyProgressDialog;
import com.fendevan.storeapp.view.StoreImBadgePickerSingleDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

/**
 * StoreManager home page
 */
public class StoreManagerHomePageActivity extends Activity implements View.OnClickListener, Refreshable {
    private final static String TAG = StoreManagerHomePageActivity.class.getSimpleName();
    /**
     * Store id compared in onClick and in InsertTddDataAsyncTask; only when the current store has
     * this id do taps on the user title count toward inserting test orders.
     */
    private final static String TESTSTOREID = "4";
    /**
     * Set in onCreate to the activity being created, so other classes can reach the home page
     * through getInstance.
     */
    private static StoreManagerHomePageActivity instance;
    /**
     * The activity itself, kept in a field so the inner handlers, listeners and tasks can use it
     * as their Context.
     */
    private Activity context;
    private SharedPreferencesSettings mShared;
    private RefreshUIHandler refreshUIHandler;
    private HideBottomSystemBarHandler hideBottomSystemBarHandler;
    private Handler mHandler;
    private ImageView iv_profilepic;
    private TextView tv_username;
    private TextView tv_usertitle;
    private TextView tv_brandname;
    private TextView tv_storename;
    private ImageView iv_storenameicon;
    private TextView tv_messagecount;
    private ViewPager2 vp2_functionbtns;
    /**
     * Registered on the instant-message table in onResume and unregistered in onPause, so badge
     * updates only arrive while the page is in front.
     */
    private DBContentObserver imTableContentObserver;
    /**
     * Armed by the first back press and cleared again after three seconds; a second press while it
     * is set finishes the activity.
     */
    private boolean bBackPressed = false;
    private StoreManagerNewBookingFunctionDialog storeManagerNewBookingFunctionDialog;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private StoreAppOrderProcessEngine orderEngine;
    private Calendar lastImportCalendarEventDate = null;
    private Calendar lastReloadUserInfoDate = null;

    /**
     * Shared click guard: each listener returns at once while it is true, sets it for the duration
     * of its work and clears it at the end; onResume and the end of refreshUI also reset it to
     * false.
     */
    private Boolean bRunningLastclick = false;

    private TextView tv_logout;
    private ContentResolver resolver;
    private ImChangeBadgeHandler imChangeBadgeHandler;
    private AutofitTextView aftv_citesttitle;
    /**
     * MediaStore entry inserted by launchChooser as the camera's output target; onActivityResult
     * deletes it when the chooser is cancelled and nulls it after every handled result.
     */
    private Uri mPictureUri;
    /**
     * Profile picture decoded in onActivityResult; the previous one is recycled before the next
     * pick replaces it.
     */
    private Bitmap lastBitmap;
    /**
     * Created with the field so onResume can post to it before anything else has run.
     */
    private NvTitleRefreshHandler nvTitleRefreshHandler = new NvTitleRefreshHandler();
    /**
     * Number of taps on the user title while the test store is current; the tenth tap resets it to
     * 0 and inserts test data.
     */
    private int testKeyCount = 0;
    /**
     * Countdown toast from the last test tap, cancelled before the next one is shown so the toasts
     * do not pile up.
     */
    private Toast bulkshowToast;
    private TextToSpeech textToSpeech = null;
    private StoreManagerLogoutDialog storeManagerLogoutDialog;
    /**
     * Order sync progress dialog, created lazily either by the sync broadcast receiver or by
     * refreshUI, and dismissed once the sync is judged finished.
     */
    private MyProgressDialog mOrderSyncProgesssDialog = null;
    /**
     * Store picker, built once by ShowStoreChooseDialog and reused; IMBadgeRefreshHandler also
     * refreshes its store list when IM data changes.
     */
    private StoreImBadgePickerSingleDialog storeStoreImBadgePickerSingleDialog = null;
    /**
     * Replaced with a new instance on each successful order sync request, which restarts its
     * counters at 0; the broadcast receiver creates one lazily if a broadcast comes first.
     */
    private OrderSyncStatusChangedHandler orderSyncStatusChangedHandler;
    private IntentFilter webViewDialogFilter;
    /**
     * Reacts to the web view dialog's response broadcast by posting a full UI refresh.
     */
    private BroadcastReceiver mWebViewDialogBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();

            if (WebViewDialog.AMST_WEB_RESPONSE.equalsIgnoreCase(strAction)) {
                refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
            }
        }
    };

    /**
     * Request codes; the permission code 3 also appears as a literal in
     * ChooseProfilePicOnClickListener and onRequestPermissionsResult, so the three must stay in
     * step.
     */
    private final int IMAGE_CHOOSER_RESULTCODE = 2, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUIRE_RESULTCODE = 3;
    /**
     * Profile picture file name, built as the prefix string plus the server-corrected time in
     * milliseconds plus ".jpg"; while it is empty, onActivityResult shows the picture but saves
     * and uploads nothing.
     */
    private String filename = "";
    private IntentFilter orderSyncFilter;
    /**
     * Receives ORDERSYNC broadcasts carrying "totalorder" and "counter" extras, opens the progress
     * dialog if needed, keeps PK_ORDER_SYNCING current and forwards the two numbers to
     * OrderSyncStatusChangedHandler.
     */
    private BroadcastReceiver mOrderSyncBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both default to 0 when the intent or the extras are missing.
            int totalOrder = 0, iCounter = 0;
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    totalOrder = bundle.getInt("totalorder", 0);
                    iCounter = bundle.getInt("counter", 0);

                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "totalorder=" + totalOrder + ", iCounter=" + iCounter);
                    }

                    // The first progress broadcast opens the dialog if refreshUI has not already
                    // done so.
                    if (mOrderSyncProgesssDialog == null) {
                        mOrderSyncProgesssDialog = new MyProgressDialog(StoreManagerHomePageActivity.this.context, true, getString(R.string.order_syncing));
                        mOrderSyncProgesssDialog.show();
                    }

                    // PK_ORDER_SYNCING is set on every broadcast and cleared again once the
                    // counter is within 16 of the total; with totalOrder 100, a counter of 84
                    // clears it (84 >= 84) while 83 keeps it set, and any total of 16 or less
                    // clears it at once.
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNCING, true);
                    if (iCounter >= totalOrder - 16) {
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNCING, false);
                    }

                    // Slot 0 holds the total and slot 1 the counter, the layout
                    // OrderSyncStatusChangedHandler reads.
                    IntHolder holder = new IntHolder();
                    holder.arInteger[0] = totalOrder;
                    holder.arInteger[1] = iCounter;
                    Message completeMessage = Message.obtain();
                    completeMessage.what = 0;
                    completeMessage.obj = holder;

                    // Covers a broadcast that arrives before OinOrderSyncHandler has created the
                    // handler on LOAD_DONE.
                    if (orderSyncStatusChangedHandler == null) {
                        orderSyncStatusChangedHandler = new OrderSyncStatusChangedHandler();
                    }
                    orderSyncStatusChangedHandler.sendMessage(completeMessage);
                }
            }
        }
    };

    public static StoreManagerHomePageActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published before any other setup, so getInstance returns this activity even while
        // onCreate is still running.
        StoreManagerHomePageActivity.instance = this;

        context = this;
        setContentView(R.layout.storeapp_homepage);

        resolver = this.getContentResolver();

        // Main-thread handler used only for the delayed reset of the back-press flag.
        mHandler = new Handler(Looper.getMainLooper());
        refreshUIHandler = new RefreshUIHandler(this);
        mShared = new SharedPreferencesSettings(context);
        hideBottomSystemBarHandler = new HideBottomSystemBarHandler(context);

        // Every creation forces the user info and holiday list to be fetched again on the first
        // refreshUI pass.
        setReloadUserInfoFlag();

        // Falls back to Amst when the string resource names no EnumVIPSystem constant;
        // Enum.valueOf then throws IllegalArgumentException, which is caught so the default stays.
        EnumVIPSystem eVIPSystem = EnumVIPSystem.Amst;
        try {
            eVIPSystem = Enum.valueOf(EnumVIPSystem.class, getString(R.string.vip_system_type));
        } catch (Exception e) {
        }

        //InitialConfiguration
        StoreAppConfig.InitialConfig(context, getString(R.string.network_mode), getString(R.string.sip_port), getString(R.string.tcp_mode), getString(R.string.productcode), eVIPSystem);

        tv_logout = findViewById(R.id.tv_logout);

        tv_usertitle = findViewById(R.id.tv_usertitle);
        iv_profilepic = findViewById(R.id.iv_profilepic);
        tv_username = findViewById(R.id.tv_username);
        tv_brandname = findViewById(R.id.tv_brandname);
        tv_storename = findViewById(R.id.tv_storename);
        iv_storenameicon = findViewById(R.id.iv_storenameicon);
        tv_messagecount = findViewById(R.id.tv_messagecount);

        aftv_citesttitle = findViewById(R.id.aftv_citesttitle);
        aftv_citesttitle.setOnClickListener(this);

        // Both engines are fetched before the badge handler below, which reads
        // dataEngine.ilhmOwnStore.
        orderEngine = StoreAppOrderProcessEngine.GetInstance(this);
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);

        // The badge handler gets a copy of whatever store ids dataEngine holds at this moment; if
        // no stores are loaded yet the list is empty.
        ArrayList<String> alStoreId = new ArrayList<>();
        for (String strStoreId : dataEngine.ilhmOwnStore.keySet()) {
            alStoreId.add(strStoreId);
        }
        BadgeView badgeIcon = new BadgeView(context, findViewById(R.id.tv_messageicon), true);
        imChangeBadgeHandler = new ImChangeBadgeHandler(context, badgeIcon, alStoreId);

        // Changes to the IM table reach IMBadgeRefreshHandler through this observer once onResume
        // registers it.
        imTableContentObserver = new DBContentObserver(new IMBadgeRefreshHandler());

        // The filters are built once here and used each time onStart registers the receivers.
        webViewDialogFilter = new IntentFilter();
        webViewDialogFilter.addAction(WebViewDialog.AMST_WEB_RESPONSE);

        orderSyncFilter = new IntentFilter();
        orderSyncFilter.addAction(StoreAppReceiver.ORDERSYNC);

        // Runs after every view field has been looked up, since it attaches listeners to them.
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered as not exported, so only broadcasts from this app reach them; onStop
        // unregisters both, so each start and stop stay paired.
        ContextCompat.registerReceiver(context, mWebViewDialogBR, webViewDialogFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(context, mOrderSyncBR, orderSyncFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Once the order sync has been sent, each start sends BOOT_TOGO_APP to this app's own
        // package.
        if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNC_SENT, false)) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "sendBroadcast BOOT_TOGO_APP");
            }

            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(StoreAppReceiver.BOOT_TOGO_APP);
            sendBroadcast(intent);
        }

        // Crash reporting collection is switched off in debug builds.
        if (BuildConfigWrapper.inDebug()) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the click guard in case a click was still marked as running when the page was
        // left.
        bRunningLastclick = false;

        // Watches the IM table and its descendant URIs (notifyForDescendants is true).
        resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), true, imTableContentObserver);
        // Starts the title colour poll 500 ms after resume; onPause stops it.
        nvTitleRefreshHandler.sendEmptyMessageDelayed(0, 500);
        refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());

        // Each resume clears the shared search text, date and booking filter, so pages opened from
        // here start unfiltered.
        if (dataEngine != null) {
            dataEngine.mNowSearchCondition.strSearch = "";
            dataEngine.mNowSearchCondition.strDate = "";
            dataEngine.mNowSearchCondition.eBookingStatusFilter = EnumBookingStatusFilter.ALL;
        }

        AmstUtils.close_soft_keyboard(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the title colour poll so it does not keep running in the background.
        nvTitleRefreshHandler.removeCallbacksAndMessages(null);
        // Any exception from unregistering is ignored.
        try {
            resolver.unregisterContentObserver(imTableContentObserver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registrations in onStart.
        unregisterReceiver(mWebViewDialogBR);
        unregisterReceiver(mOrderSyncBR);
    }

    @Override
    protected void onDestroy() {
        // Only a Bitmap stored in the DRAWABLE tag is recycled; the drawable is detached first so
        // the view never draws a recycled bitmap.
        if (iv_profilepic.getTag(R.integer.DRAWABLE) instanceof Bitmap) {
            iv_profilepic.setImageDrawable(null);
            Bitmap lastBitmap = (Bitmap) iv_profilepic.getTag(R.integer.DRAWABLE);
            if (lastBitmap != null) {
                lastBitmap.recycle();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within three seconds of the first finishes the activity; otherwise the
        // flag is armed and a hint toast is shown.
        if (bBackPressed) {
            finish();
        } else {
            bBackPressed = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bBackPressed = false;
                }
            }, TimeUnit.SECONDS.toMillis(3));

            StoreAppUtils.showToast(this, getString(R.string.pressbacktwice));
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Returns at once while another click is running; otherwise marks this one as running.
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) {
                return;
            }

            bRunningLastclick = true;
        }

        // While no current store is chosen, any tap only requests the store info, and
        // GetOinStoreInfoHandler posts a refresh when that request finishes.
        if (dataEngine.mStoreAppCustomInfo == null) {
            dataEngine.ProcessGetOinStoreInfo(context, StoreAppUtils.getMyUserInfo(context).ilhmOwnStore, mShared.getPreferenceValue(SharedPreferencesSettings.PK_TABLE_SPLIT_SETTINGS, ""), new GetOinStoreInfoHandler(context));
            bRunningLastclick = false;
        } else {
            switch (id) {
                case R.id.aftv_citesttitle:
                    // A tap on the CI test title leaves CI test mode, zeroes the SIP server time
                    // delta and hides the title; outside that mode the tap does nothing.
                    if (StoreAppConfig.inCITestMode) {
                        StoreAppConfig.inCITestMode = false;
                        StoreAppConfig.lSipServerTimeDelta = 0;
                        aftv_citesttitle.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_storename:
                case R.id.iv_storenameicon:
                    // Lists each table group name with its keys joined by
                    // ArrayListToDelimiterString, one group per line, then asks whether to clear
                    // the table.
                    SpannableStringBuilder msg = new SpannableStringBuilder();

                    if (dataEngine.mStoreAppCustomInfo.mSeatManagement.hmTableGroup.size() == 0) {
                        msg.append("密鄰表是空的。\n");
                    } else {
                        msg.append("密鄰表狀況\n");
                        for (String strTableGroupName : dataEngine.mStoreAppCustomInfo.mSeatManagement.hmTableGroup.keySet()) {
                            msg.append(strTableGroupName).append("：").append(StoreAppUtils.ArrayListToDelimiterString(dataEngine.mStoreAppCustomInfo.mSeatManagement.hmTableGroup.get(strTableGroupName).keySet())).append("\n");
                        }
                    }

                    msg.append("要清除密鄰表？");

                    StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context, "", msg, getString(R.string.cancel), getString(R.string.ok), true, new IDialogEvent() {
                        @Override
                        public void doRightEvent() {
                            // Clears the groups in memory, then saves the empty map under the
                            // current store id.
                            dataEngine.mStoreAppCustomInfo.mSeatManagement.hmTableGroup.clear();
                            StoreAppUtils.SaveTableGroup(context, dataEngine.mStoreAppCustomInfo.getStoreId(), dataEngine.mStoreAppCustomInfo.mSeatManagement.hmTableGroup);
                        }

                        @Override
                        public void doLeftEvent() {
                        }
                    });

                    dialog.show();
                    break;

                case R.id.tv_brandicon:
                case R.id.tv_brandname:
                    // The store picker opens only when the user owns more than one store.
                    if (StoreAppUtils.getMyUserInfo(context).ilhmOwnStore.size() > 1) {
                        ShowStoreChooseDialog();
                    }
                    break;

                case R.id.tv_usertitle:
                    if (dataEngine.mStoreAppCustomInfo.getStoreId().equalsIgnoreCase(TESTSTOREID)) {
                        testKeyCount++;

                        if (bulkshowToast != null) {
                            bulkshowToast.cancel();
                        }

                        // The toast shows the taps still needed, 10 minus the count, so it reads 7
                        // after the third tap; the tenth tap resets the count and runs the insert
                        // task in the background.
                        if (testKeyCount < 10) {
                            bulkshowToast = StoreAppUtils.showToast(this, "再按" + String.valueOf(10 - testKeyCount) + " 次將會輸入測試資料", 80, Toast.LENGTH_SHORT);
                        } else {
                            testKeyCount = 0;
                            StoreAppUtils.showToast(this, "輸入測試資料");
                            TaskRunner taskRunner = new TaskRunner();
                            taskRunner.executeAsync(new InsertTddDataAsyncTask());
                        }
                    }
                    break;
                case R.id.tv_title:
                    break;
            }
        }

        // The guard is cleared after every branch, including the branch that only requested store
        // info.
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    /**
     * Background task run through TaskRunner; call returns -1 when the current store is not the
     * test store and 0 after inserting, and setDataAfterLoading shows a dialog chosen from that
     * value.
     */
    private class InsertTddDataAsyncTask extends BaseTask<Integer> {
        @Override
        public Integer call() throws Exception {
            if (!dataEngine.mStoreAppCustomInfo.getStoreId().equalsIgnoreCase(TESTSTOREID)) {
                return -1;
            }

            // Inserts two test orders, passing the indexes 0 and 1 to the utility.
            if (dataEngine.mStoreAppCustomInfo.getStoreId().equalsIgnoreCase(TESTSTOREID)) {
                TDDUtils.setMerchantId4RealLife1TestOrder(context
                        , dataEngine.mStoreAppCustomInfo
                        , 0
                        , false);
                TDDUtils.setMerchantId4RealLife1TestOrder(context
                        , dataEngine.mStoreAppCustomInfo
                        , 1
                        , false);

            }

            if (dataEngine.mStoreAppCustomInfo.getStoreId().equalsIgnoreCase("163")) {
                TDDUtils.insert100TestOrder(context
                        , dataEngine.mStoreAppCustomInfo
                        , 3);

                StoreAppSipWorker.SendUnsentOrder();
            }

            return 0;
        }

        @Override
        public void setDataAfterLoading(Integer r_success) {
            // A failed insert (null) shows no notice.
            if (r_success == null) return;
            // A negative result means the current store is not the test store, so no data was
            // written.
            if (r_success < 0) {
                new ToGoPopHintDialog(context, "測試資料", "目前店家非測試專用，不會產生任何資料", context.getResources().getString(R.string.know), null).show();
            } else {
                new ToGoPopHintDialog(context, "測試資料", "測試訂單資料已輸入", context.getResources().getString(R.string.know), null).show();
            }
        }
    }

    /**
     * Attaches click listeners to the header views, installs the function button pager and hides
     * the profile edit icon.
     */
    private void initUI() {
        tv_logout.setOnClickListener(new ShowLogoutDialogOnClickListener());
        findViewById(R.id.tv_brandicon).setOnClickListener(this);
        tv_brandname.setOnClickListener(this);
        tv_storename.setOnClickListener(this);
        iv_storenameicon.setOnClickListener(this);
        // Tapping the user name starts the profile picture flow, not this activity's onClick.
        tv_username.setOnClickListener(new ChooseProfilePicOnClickListener());
        findViewById(R.id.tv_title).setOnClickListener(this);
        tv_usertitle.setOnClickListener(this);
        vp2_functionbtns = findViewById(R.id.vp2_functionbtns);
        vp2_functionbtns.setAdapter(new FunctionBtnsRecyclerAdapter());

        findViewById(R.id.iv_profileedit).setVisibility(View.GONE);
    }

    @Override
    public void refreshUI(EnumUICommand eUICommand, Object myViewHolder) {
        // User info is read fresh on each pass, so changes saved by handlers and dialogs show up
        // here.
        StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);

        // The CI test title is only ever hidden here, never shown.
        if (!StoreAppConfig.inCITestMode) {
            aftv_citesttitle.setVisibility(View.GONE);
        }

        // Registered users (PK_PASS_CERTIFICATE set) go through the data chain; everyone else sees
        // the not-registered labels.
        if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, false)) {
            // The badge handler is passed false for a registered user and true for one who is not.
            imChangeBadgeHandler.forceShowHide(false);

            tv_logout.setVisibility(View.VISIBLE);
            // While a reload step is pending, the labels are blanked and the pass returns early,
            // skipping the sync, upgrade and profile picture work below; that step's handler posts
            // the next refresh.
            if (reloadUserInfoAndStoreInfo()) {
                tv_brandname.setText("");
                tv_storename.setText("");
                tv_usertitle.setText("");
                tv_username.setText("");
                return;
            } else {
                // A current store is chosen only once dataEngine has loaded as many stores as the
                // user info lists; until then the current store is left as it was.
                if (userInfo.ilhmOwnStore.size() > 0) {
                    if (userInfo.ilhmOwnStore.size() == dataEngine.ilhmOwnStore.size()) {
                        // The saved store id is looked up first; if it is not found and there is
                        // exactly one store, that store is adopted and its id saved; with several,
                        // the picker opens and the pass ends.
                        StoreAppCustomInfo storeAppCustomInfo = dataEngine.ilhmOwnStore.get(StoreAppUtils.getMyUserInfo(context).strStoreId);

                        if (storeAppCustomInfo != null) {
                            dataEngine.mStoreAppCustomInfo = storeAppCustomInfo;

                            // In owner app mode the chosen store's order type is forced to App.
                            if ("ownerapp".equalsIgnoreCase(getString(R.string.storeapp_mode))) {
                                dataEngine.mStoreAppCustomInfo.eOrderType = EnumOrderType.App;
                            }

                            userInfo.strBrandName = dataEngine.mStoreAppCustomInfo.strBrandName;
                            userInfo.strStoreName = dataEngine.mStoreAppCustomInfo.strName;
                            StoreAppUtils.updateMyInfo(context, userInfo);
                        } else if (dataEngine.ilhmOwnStore.size() == 1) {
                            dataEngine.mStoreAppCustomInfo = dataEngine.ilhmOwnStore.getValueByIndex(0);

                            if ("ownerapp".equalsIgnoreCase(getString(R.string.storeapp_mode))) {
                                dataEngine.mStoreAppCustomInfo.eOrderType = EnumOrderType.App;
                            }

                            userInfo.strStoreId = dataEngine.mStoreAppCustomInfo.getStoreId();
                            userInfo.strBrandName = dataEngine.mStoreAppCustomInfo.strBrandName;
                            userInfo.strStoreName = dataEngine.mStoreAppCustomInfo.strName;
                            StoreAppUtils.updateMyInfo(context, userInfo);
                        } else {
                            ShowStoreChooseDialog();
                            return;
                        }
                    }
                } else {
                    // A user with no stores sees the saved brand, store and title text instead.
                    tv_brandname.setText(userInfo.strBrandName);
                    tv_storename.setText(userInfo.strStoreName);
                    tv_usertitle.setText(userInfo.strTitle);
                }

                // With no current store the labels are blanked; the title and name set below still
                // come from user info.
                if (dataEngine.mStoreAppCustomInfo == null) {
                    tv_brandname.setText("");
                    tv_storename.setText("");
                    tv_usertitle.setText("");
                    tv_username.setText("");
                } else {
                    tv_brandname.setText(dataEngine.mStoreAppCustomInfo.strBrandName);
                    tv_storename.setText(dataEngine.mStoreAppCustomInfo.strName);
                }

                tv_usertitle.setText(userInfo.strTitle);
                tv_username.setText(userInfo.strName);
                // The profile picture listener is attached only for registered users and removed
                // in the other branch.
                iv_profilepic.setOnClickListener(new ProfileEditOnClickListener());
                tv_logout.setVisibility(View.VISIBLE);

                // The order sync is requested until a successful reply, since OinOrderSyncHandler
                // sets PK_ORDER_SYNC_SENT on LOAD_DONE.
                if (!mShared.getPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNC_SENT, false)) {
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "refreshui ProcessOinOrderSync");
                    }

                    dataEngine.ProcessOinOrderSync(context, new OinOrderSyncHandler());
                }

                // While the standby lock is set, each refresh pass opens the standby page again.
                if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_STANDBYPAGE_LOCK, false)) {
                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerStandbyStep1Fragment.class.getName());
                    startActivity(intent);
                }
            }
        } else {
            // Unregistered: the badge handler gets true, logout is hidden and every label shows
            // the not-registered text.
            imChangeBadgeHandler.forceShowHide(true);

            tv_logout.setVisibility(View.GONE);

            tv_brandname.setText(getString(R.string.amst_membermydata_notregistered));
            tv_storename.setText(getString(R.string.amst_membermydata_notregistered));
            tv_usertitle.setText(getString(R.string.amst_membermydata_notregistered));
            tv_username.setText(getString(R.string.amst_membermydata_notregistered));

            iv_profilepic.setOnClickListener(null);
            tv_logout.setVisibility(View.GONE);
        }

        // With the sync sent and no longer running, the progress dialog is closed and the database
        // upgrade task runs; this happens on every pass where both flags hold.
        if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNC_SENT, false) && !mShared.getPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNCING, false)) {
            if (mOrderSyncProgesssDialog != null) {
                mOrderSyncProgesssDialog.dismiss();
            }

            TaskRunner taskRunner = new TaskRunner();
            taskRunner.executeAsync(new UpgradeDBDataProcessTask());
        } else {
            // Before the sync is sent, or while it runs, the progress dialog is created if needed
            // and shown.
            if (mOrderSyncProgesssDialog == null) {
                mOrderSyncProgesssDialog = new MyProgressDialog(context, false, getString(R.string.order_syncing));
            }
            mOrderSyncProgesssDialog.show();
        }

        // The FILEURL tag records what the current picture was made from, a file name or an
        // initial letter, so an unchanged source is not redrawn.
        String lastFileUrl = "";

        if (iv_profilepic.getTag(R.integer.FILEURL) != null) {
            lastFileUrl = (String) iv_profilepic.getTag(R.integer.FILEURL);
        }

        try {
            // Measuring with UNSPECIFIED gives the view's natural size, which is used as the
            // thumbnail size even before layout has run.
            iv_profilepic.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int targetWidth = iv_profilepic.getMeasuredWidth();
            int targetHeight = iv_profilepic.getMeasuredHeight();

            // With an icon file: when it differs from the last one, the old bitmap is recycled and
            // its tags cleared, then the file is loaded, cropped to the view size
            // (OPTIONS_RECYCLE_INPUT frees the loaded source) and masked to a circle.
            if (userInfo.strIconUrl.length() > 0) {

                if (!userInfo.strIconUrl.equalsIgnoreCase(lastFileUrl)) {
                    Bitmap lastBitmap = (Bitmap) iv_profilepic.getTag(R.integer.DRAWABLE);
                    if (lastBitmap != null) {
                        iv_profilepic.setImageDrawable(null);
                        lastBitmap.recycle();
                        iv_profilepic.setTag(R.integer.DRAWABLE, null);
                        iv_profilepic.setTag(R.integer.FILEURL, "");
                    }

                    lastBitmap = StoreAppUtils.loadImageInternal(context, userInfo.strIconUrl, 1);
                    if (lastBitmap != null) {
                        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(lastBitmap, targetWidth, targetHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                        Bitmap bm = AmstUtils.generateCircleMaskedBitmap(targetWidth, targetHeight, thumbImage);

                        iv_profilepic.setImageBitmap(bm);
                        // The view's DRAWABLE and FILEURL tags now hold the shown bitmap and its
                        // source; onDestroy and the next change recycle the bitmap through this
                        // tag.
                        iv_profilepic.setTag(R.integer.DRAWABLE, bm);  //For recycle bitmaps while screen rotate to save memory.
                        iv_profilepic.setTag(R.integer.FILEURL, userInfo.strIconUrl);
                    }
                }
            } else if (userInfo.strName.length() > 0) {
                // Without an icon, the first character of the name is drawn inside two circles;
                // for the name "Amy" the key is "A", and the picture is redrawn only when the key
                // changes.
                String strKey = userInfo.strName.substring(0, 1);

                if (!strKey.equalsIgnoreCase(lastFileUrl)) {
                    Bitmap lastBitmap = AmstUtils.generateDoubleCircleMaskedTextBitmap(context, targetWidth, 10, 0, ContextCompat.getColor(context, R.color.white), strKey);
                    iv_profilepic.setImageBitmap(lastBitmap);
                    iv_profilepic.setTag(R.integer.DRAWABLE, lastBitmap);  //For recycle bitmaps while screen rotate to save memory.
                    iv_profilepic.setTag(R.integer.FILEURL, strKey);
                }
            }
        } catch (Exception e) {
            // Any exception while drawing the picture is printed and the rest of the pass
            // continues.
            e.printStackTrace();
        }

        // A pending picture upload is sent again using the cached file named by the icon url.
        if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_NEED_UPLOAD_PRINTCLUB, false)) {

            File attach2File = new File(context.getCacheDir(), userInfo.strIconUrl);
            dataEngine.ProcessUploadPrintClub(context, getString(R.string.productcode), attach2File);
        }

        // Once registered, the login status is sent until the server confirms it;
        // SendLoginStatusHandler then sets PK_SERVERUPDATEDLOGINSTATUS.
        if (!mShared.getPreferenceValue(SharedPreferencesSettings.PK_SERVERUPDATEDLOGINSTATUS, false) && mShared.getPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, false)) {
            StoreAppGeneralUserInfo myUserInfo = StoreAppUtils.getMyUserInfo(context);
            dataEngine.SendLoginStatus(context, myUserInfo.getPrimarySipAccount(), EnumYesNo.NO, new SendLoginStatusHandler(EnumYesNo.NO));
        }

        if (imChangeBadgeHandler != null) {
            // Each pass also asks the badge handler to refresh.
            imChangeBadgeHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
        }

        hideBottomSystemBarHandler.sendEmptyMessage(8);
        // The pass ends by clearing the click guard.
        bRunningLastclick = false;
    }

    /**
     * Restarts the data chain from the user info step, then posts a refresh that runs it.
     */
    public void forceReloadUserInfo() {
        setReloadUserInfoFlag();
        refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
    }

    /**
     * Sets both reload flags; reloadUserInfoAndStoreInfo checks the user info flag first, so the
     * holiday list is fetched on a later pass.
     */
    public void setReloadUserInfoFlag() {
        mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_USERINFO, true);
        mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_HOLIDAYLIST, true);
    }

    /**
     * Returns false for a null id or one that is not among the loaded stores (compared ignoring
     * case); on a match it saves the store's id, brand and name into user info and posts a
     * refresh, where refreshUI's lookup by strStoreId makes it current.
     */
    public boolean forceSwitchStore(String strStoreId) {
        boolean bResult = false;
        if (strStoreId == null) {
            return bResult;
        }

        for (StoreAppCustomInfo storeAppCustomInfo : dataEngine.ilhmOwnStore.values()) {
            if (strStoreId.equalsIgnoreCase(storeAppCustomInfo.getStoreId())) {
                StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
                userInfo.strStoreId = storeAppCustomInfo.getStoreId();
                userInfo.strBrandName = storeAppCustomInfo.strBrandName;
                userInfo.strStoreName = storeAppCustomInfo.strName;
                StoreAppUtils.updateMyInfo(context, userInfo);

                refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
                bResult = true;
                break;
            }
        }

        return bResult;
    }

    /**
     * Checks the flags in a fixed order (ASO upload, user info, holiday list, store info), starts
     * the first pending request and returns true, or closes the progress dialog and returns false
     * when nothing is pending. After onCreate the first pass fetches user info; its success clears
     * that flag and refreshes, the next pass fetches the holiday list, and the pass after that
     * fetches store info, since the user info step emptied the store map.
     */
    private boolean reloadUserInfoAndStoreInfo() {
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "reloadUserInfoAndStoreInfo");
        }

        if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_ASO_UPLOAD, false)) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "ProcessApiK11");
            }

            dataEngine.ProcessApiK11(context, StoreAppUtils.getMyUserInfo(context), new UploadAsoInfoHandler(context));
            return true;
        } else if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_RELOAD_USERINFO, false)) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "ProcessGetOinUserInfo");
            }

            // The cached stores are dropped so that store info is fetched again once the user info
            // has been reloaded.
            dataEngine.ilhmOwnStore.clear();
            dataEngine.ProcessGetOinUserInfo(context, StoreAppUtils.getMyUserInfo(context).strAccount, new GetOinUserInfoHandler(context));

            return true;
        } else if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_RELOAD_HOLIDAYLIST, false)) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "ProcessOinGetHolidayList");
            }

            dataEngine.ProcessOinGetHolidayList(context, new GetOinHolidayListHandler(context));

            return true;
        } else {
            // PK_RELOAD_STOREINFO forces a store refetch by emptying the map;
            // GetOinStoreInfoHandler clears the flag on success.
            if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO, false)) {
                dataEngine.ilhmOwnStore.clear();
            }

            // Store info is requested only when the user owns stores and none are loaded yet.
            if (StoreAppUtils.getMyUserInfo(context).ilhmOwnStore.size() > 0 && dataEngine.ilhmOwnStore.size() == 0) {
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "ProcessGetOinStoreInfo");
                }

                dataEngine.ProcessGetOinStoreInfo(context, StoreAppUtils.getMyUserInfo(context).ilhmOwnStore, mShared.getPreferenceValue(SharedPreferencesSettings.PK_TABLE_SPLIT_SETTINGS, ""), new GetOinStoreInfoHandler(context));

                return true;
            }
        }

        AmstUtils.CloseProgressDialog();
        return false;
    }

    /**
     * The picker is built once, but the callback is set again on each call; the chosen position
     * indexes dataEngine.ilhmOwnStore, and switching stores also clears strSignInOpUid.
     */
    private void ShowStoreChooseDialog() {
        IndexLinkedHashMap<String, String> alStoreName = StoreAppUtils.getMyUserInfo(context).ilhmOwnStore;

        if (storeStoreImBadgePickerSingleDialog == null) {
            storeStoreImBadgePickerSingleDialog = new StoreImBadgePickerSingleDialog(context, getString(R.string.smhpa_choosestore), false);
        }

        storeStoreImBadgePickerSingleDialog.setDialogEvent(new StoreImBadgePickerSingleDialog.IDialogCallBack() {
            @Override
            public void getResult(int position) {
                dataEngine.mStoreAppCustomInfo = dataEngine.ilhmOwnStore.getValueByIndex(position);

                if ("ownerapp".equalsIgnoreCase(getString(R.string.storeapp_mode))) {
                    dataEngine.mStoreAppCustomInfo.eOrderType = EnumOrderType.App;
                }

                StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
                userInfo.strStoreId = dataEngine.mStoreAppCustomInfo.getStoreId();
                userInfo.strBrandName = dataEngine.mStoreAppCustomInfo.strBrandName;
                userInfo.strStoreName = dataEngine.mStoreAppCustomInfo.strName;
                userInfo.strSignInOpUid = "";
                StoreAppUtils.updateMyInfo(context, userInfo);

                refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
            }

            @Override
            public void getResult(String strLabel) {

            }
        });

        storeStoreImBadgePickerSingleDialog.setStoreIds(StoreAppUtils.getMyUserInfo(context).ilhmOwnStore);
        storeStoreImBadgePickerSingleDialog.show();
    }

    /**
     * Offers the gallery (GET_CONTENT for any image) with the camera as an extra choice; the
     * camera writes into a new MediaStore entry, and the result comes back to onActivityResult
     * under IMAGE_CHOOSER_RESULTCODE.
     */
    private void launchChooser(String _filename) {
        try {
            final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");

            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, _filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The entry is inserted before the camera runs so that it has a target URI to write
            // into.
            mPictureUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);

            Intent chooser = Intent.createChooser(galleryIntent, getString(R.string.takephoto));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

            // Any failure while building or starting the chooser is printed and nothing else
            // happens.
            startActivityForResult(chooser, IMAGE_CHOOSER_RESULTCODE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed chooser deletes the MediaStore entry made for the camera.
        if (requestCode == IMAGE_CHOOSER_RESULTCODE) {
            if (resultCode != Activity.RESULT_OK) {
                if (mPictureUri != null) {
                    context.getContentResolver().delete(mPictureUri, null, null);
                    mPictureUri = null;
                }

                return;
            } else {
                // The view's natural size is the target size for both the decode and the crop.
                iv_profilepic.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int targetWidth = iv_profilepic.getMeasuredWidth();
                int targetHeight = iv_profilepic.getMeasuredHeight();

                Uri selectedImageUri;

                //Check if the MediaStore is returning content or a uri for result. If it is content then the user selected from the gallery, if the uri is present we know that it was taken from the camera
                boolean isFromCamera = intent == null || intent.getData() == null;

                // No data URI in the result means the camera path, so the picture is read from the
                // entry made in launchChooser.
                if (isFromCamera) {
                    selectedImageUri = mPictureUri;
                } else {
                    selectedImageUri = intent.getData();
                }

                // Two-pass decode: the first pass only reads the bounds, so that
                // calculateInSampleSize can pick a scale-down factor before the full decode.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream inputStream;

                try {
                    inputStream = context.getContentResolver().openInputStream(selectedImageUri);

                    // The previous picked bitmap is detached from the view and its tags are
                    // cleared before it is recycled.
                    if (lastBitmap != null) {
                        iv_profilepic.setImageBitmap(null);
                        iv_profilepic.setTag(R.integer.DRAWABLE, null);
                        iv_profilepic.setTag(R.integer.FILEURL, "");

                        lastBitmap.recycle();
                        lastBitmap = null;
                    }

                    BitmapFactory.decodeStream(inputStream, null, options);
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = ImageUtils.calculateInSampleSize(options, targetWidth, targetHeight);

                    // A second stream is opened because the bounds pass has already consumed the
                    // first.
                    lastBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImageUri), null, options);

                    // Crops to the view size, and OPTIONS_RECYCLE_INPUT frees the decoded source.
                    lastBitmap = ThumbnailUtils.extractThumbnail(lastBitmap, targetWidth, targetHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                    // The ".jpg" in the name becomes ".png" before saving, the FILEURL tag is
                    // cleared so refreshUI loads the new file, and the new name is saved as the
                    // icon url and uploaded from the cache directory.
                    if (filename.length() > 0) {
                        filename = filename.replace(".jpg", ".png");
                        StoreAppUtils.saveImageInternal(context, filename, lastBitmap);
                        iv_profilepic.setTag(R.integer.FILEURL, "");

                        StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
                        userInfo.strIconUrl = filename;
                        StoreAppUtils.updateMyInfo(context, userInfo);

                        File attach2File = new File(context.getCacheDir(), filename);
                        dataEngine.ProcessUploadPrintClub(context, getString(R.string.productcode), attach2File);
                    }
                    refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // On the success path the MediaStore entry is kept; only the reference is dropped.
                mPictureUri = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "onRequestPermissionsResult. requestCode=" + requestCode);
        }

        switch (requestCode) {
            case 3:
                filename = getString(R.string.filanme_profilepic_prefix) + StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis() + ".jpg";
                launchChooser(filename);
                break;
        }
    }

    /**
     * Polls every three seconds to colour the user title. Gray means SIP is registered with no
     * unsent orders, and sm_maincolor4 means registered with unsent orders. When not registered,
     * sm_bean is shown once iDelayCounter reaches 10, which happens at once when the network is
     * down; otherwise it takes about ten polls (about 30 s) after registration is lost.
     */
    public class NvTitleRefreshHandler extends Handler {
        int iDelayCounter = 10;
        double percent = 0.0;
        double step = -0.1;

        public NvTitleRefreshHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Drops any pending message, so at most one poll stays queued even if this handler is
            // triggered again.
            removeCallbacksAndMessages(null);

            if (StoreAppOrderProcessEngine.isSipRegistered()) {
                int UnsentOrders = StoreAppDBUtils.queryUnsentOrders();
                if (UnsentOrders == 0) {
                    tv_usertitle.setTextColor(ContextCompat.getColor(context, R.color.gray));
                } else {
                    tv_usertitle.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                }
                // Registration resets the counter, so a later loss of registration waits ten polls
                // before the colour changes.
                iDelayCounter = 0;
            } else {
                if (!StoreAppUtils.NetWorkStatus(context)) {
                    iDelayCounter = 10;
                }

                if (iDelayCounter >= 10) {
                    tv_usertitle.setTextColor(ContextCompat.getColor(context, R.color.sm_bean));
                }
                iDelayCounter++;
            }

            sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Handles the reply to SendLoginStatus; the constructor argument selects whether success marks
     * the server login status as updated (NO) or clears it.
     */
    public class SendLoginStatusHandler extends Handler {
        private EnumYesNo eIsLogout;

        public SendLoginStatusHandler(EnumYesNo _eIsLogout) {
            super(Looper.getMainLooper());

            eIsLogout = EnumYesNo.NO;
            eIsLogout = _eIsLogout;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what carries an EnumProcessMessages ordinal; an ordinal outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            EnumProcessMessages syncStatus = EnumProcessMessages.values()[msg.what];

            switch (syncStatus) {
                case LOADING_DATA:
                    break;
                case LOAD_DONE:
                    if (eIsLogout == EnumYesNo.NO) {
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_SERVERUPDATEDLOGINSTATUS, true);
                    } else {
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_SERVERUPDATEDLOGINSTATUS, false);
                        Boolean bLastClick = false;
                    }

                    AmstUtils.CloseProgressDialog();
                    break;
                // Any other status closes the progress dialog and shows an error dialog, but only
                // while the activity is still alive.
                default:
                    AmstUtils.CloseProgressDialog();

                    if (!context.isFinishing() && !context.isDestroyed()) {
                        new StoreManagerSelectDialog(context, context.getResources().getString(R.string.recommend_popupwindow_hint2)).show();
                    }
                    break;
            }
        }
    }

    /**
     * Animates the sync progress: counting climbs by one every 100 ms toward the highest reported
     * counter. With total 50 and counter 20, it shows 1/50 to 20/50 over about two seconds. It
     * finishes once counting has caught up and is at least total minus 1, that is 49 for a total
     * of 50; its own delayed ticks carry no IntHolder, so they only advance the count.
     */
    public class OrderSyncStatusChangedHandler extends Handler {
        int iTotalOrder = 0;
        int iCounter = 0;
        int counting = 0;

        public OrderSyncStatusChangedHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj instanceof IntHolder) {
                IntHolder holder = (IntHolder) msg.obj;
                iTotalOrder = holder.arInteger[0];

                // iCounter only grows, so a broadcast that arrives out of order cannot move the
                // progress back.
                if (iCounter < holder.arInteger[1]) {
                    iCounter = holder.arInteger[1];
                }

                // If counting has got ahead of the reported counter, it restarts from 0.
                if (counting > iCounter) {
                    counting = 0;
                }
            }

            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "OrderSyncStatusChangedHandler counting=" + counting + ", iCounter=" + iCounter);
            }

            if (mOrderSyncProgesssDialog != null) {
                // The dialog is updated only while it exists; with no dialog, incoming numbers are
                // stored but nothing ticks.
                mOrderSyncProgesssDialog.setMax(iTotalOrder);

                if (counting < iCounter) {
                    counting++;

                    mOrderSyncProgesssDialog.setMessage(getString(R.string.order_syncing) + " " + String.valueOf(counting) + " / " + String.valueOf(iTotalOrder));
                    mOrderSyncProgesssDialog.setMax(iTotalOrder);
                    mOrderSyncProgesssDialog.setProgress(counting);

                    sendEmptyMessageDelayed(0, 100);
                } else if (counting >= iTotalOrder - 1) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNCING, false);
                    refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
                    mOrderSyncProgesssDialog.dismiss();
                }
            }
        }
    }

    /**
     * Handles the store info request started from onClick or reloadUserInfoAndStoreInfo.
     */
    private class GetOinStoreInfoHandler extends Handler {
        Activity context;

        public GetOinStoreInfoHandler(Activity _context) {
            super(Looper.getMainLooper());

            context = _context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EnumProcessMessages syncStatus = EnumProcessMessages.values()[msg.what];
            switch (syncStatus) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, false, null);
                    break;
                case LOAD_DONE:
                    AmstUtils.CloseProgressDialog();

                    // On success, clears the store-info update marks in the IM data and the reload
                    // flag, then refreshes so refreshUI can choose the current store.
                    StoreAppDBUtils.ClearUpdateStoreinfoIM();
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO, false);
                    refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
                    break;
                case LOAD_FAILED:
                    AmstUtils.CloseProgressDialog();

                    // With no stores loaded, a failure shows a retry dialog that runs the reload
                    // chain again; otherwise only a toast is shown, using the server's message
                    // when obj is a String.
                    if (dataEngine.ilhmOwnStore.size() == 0) {
                        new StoreManagerSelectDialog(context, getString(R.string.warning), getString(R.string.storeapp_cantgetuserinfo), getString(R.string.retry), false, new HintDialogEvent() {
                            @Override
                            public void doConfirm() {
                                reloadUserInfoAndStoreInfo();
                            }
                        }).show();
                    } else if (msg.obj instanceof String) {
                        String strMsg = (String) msg.obj;
                        StoreAppUtils.showToast(context, strMsg);
                    } else {
                        StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    }
                    break;
            }
        }
    }

    /**
     * Handles the order sync request started by refreshUI.
     */
    private class OinOrderSyncHandler extends Handler {
        public OinOrderSyncHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EnumProcessMessages syncStatus = EnumProcessMessages.values()[msg.what];

            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "syncStatus=" + syncStatus.name());
            }

            switch (syncStatus) {
                case LOADING_DATA:
                    break;
                case LOAD_DONE:
                    // Marks the sync as sent, so refreshUI stops requesting it, and replaces the
                    // progress handler so its counters restart at 0.
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNC_SENT, true);
                    orderSyncStatusChangedHandler = new OrderSyncStatusChangedHandler();

                    int syncTotalCount = 0;
                    // obj carries the number of orders to sync; 0 means nothing to sync, so the
                    // syncing flag stays clear and the next refresh can go straight to the
                    // database upgrade.
                    if (msg.obj instanceof Integer) {
                        syncTotalCount = (Integer) msg.obj;
                        if (syncTotalCount == 0) {
                            mShared.setPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNCING, false);
                        } else {
                            mShared.setPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNCING, true);
                        }
                    }

                    refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());

                    // Seeds the progress handler with counter 0, so the dialog starts at 0 of the
                    // total.
                    if (syncTotalCount > 0) {
                        IntHolder holder = new IntHolder();
                        holder.arInteger[0] = syncTotalCount;
                        holder.arInteger[1] = 0;
                        Message completeMessage = Message.obtain();
                        completeMessage.what = 0;
                        completeMessage.obj = holder;
                        orderSyncStatusChangedHandler.sendMessage(completeMessage);
                    }

                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "OinOrderSyncHandler StoreAppSipWorker.forceReconnectSip()");
                    }

                    // The SIP connection is forced to reconnect after every successful sync
                    // request.
                    StoreAppSipWorker.forceReconnectSip(true);
                    break;
                default:
                    if (!context.isFinishing() && !context.isDestroyed()) {
                        new StoreManagerSelectDialog(context, context.getResources().getString(R.string.recommend_popupwindow_hint2)).show();
                    }
                    break;
            }
        }
    }

    /**
     * Both success and failure clear PK_ASO_UPLOAD and post a refresh, so the chain moves on to
     * the user info step either way and the upload is not retried.
     */
    private class UploadAsoInfoHandler extends Handler {
        Activity context;

        public UploadAsoInfoHandler(Activity _context) {
            super(Looper.getMainLooper());

            context = _context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EnumProcessMessages syncStatus = EnumProcessMessages.values()[msg.what];
            switch (syncStatus) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, false, null);
                    break;
                case LOAD_DONE:
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_ASO_UPLOAD, false);
                    refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
                    break;
                default:
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_ASO_UPLOAD, false);
                    AmstUtils.CloseProgressDialog();
                    StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
                    break;
            }
        }
    }

    /**
     * Copies the name, gender, title and contact details of each order's linked sender, receiver
     * and issuer records into the order row's own columns, 100 rows at a time. Once a row is
     * copied, its link ids are set to -1, then PK_NEED_UPGRADE_DB is cleared; the progress dialog
     * is shown while it runs.
     */
    public class UpgradeDBDataProcessTask extends BaseTask<Integer> {

        @Override
        public void setUiForLoading() {
            AmstUtils.ShowProgressDialog(context, true, "正在更新資料庫...");
        }

        @Override
        public Integer call() throws Exception {
            StringBuilder sbSql = new StringBuilder();
            sbSql.append("select * from ").append(StoreAppOrderTable.TABLENAME);
            // The WHERE clause selects rows whose receiver or issuer id is above -1 or whose FM id
            // is above 0; copied sections get -1, so those rows drop out and reusing the same
            // query fetches the next batch.
            sbSql.append(" WHERE ").append(StoreAppOrderTable.eColumns.I_RECEIVER_ID.name()).append(" > -1 OR ").append(StoreAppOrderTable.eColumns.I_ISSUER_ID.name()).append(" > -1 OR ").append(StoreAppOrderTable.eColumns.I_FM_ID.name()).append(" > 0 ORDER BY ").append(StoreAppOrderTable.eColumns._id.name()).append(" Limit 100 ");

            SqlCmd sqlCmd = new SqlCmd();
            sqlCmd.sql = sbSql;

            int counter = 0;
            // At most 100 queries run, which bounds the loop even if some rows keep matching.
            while (counter < 100) {
                Cursor cursor = StoreAppContentProvider.rawQuery(sqlCmd.sql.toString(), null);
                if (cursor.moveToFirst()) {
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "UpgradeDBDataProcessTask cursorcount=" + cursor.getCount() + ", counter=" + counter);
                    }

                    while (!cursor.isAfterLast()) {
                        StoreAppOrder order = StoreAppDBUtils.getOrderFromOrderDB(context, cursor);
                        ContentValues values = new ContentValues();
                        // Only sections that point to a stored record (_id above 0) are copied.
                        if (order.mOrderFrom._id > 0) {
                            values.put(StoreAppOrderTable.eColumns.STR_FM_NAME.name(), order.mOrderFrom.strName);
                            values.put(StoreAppOrderTable.eColumns.I_FM_DBID.name(), order.mOrderFrom.iServerDbId);
                            values.put(StoreAppOrderTable.eColumns.I_FM_ID.name(), -1);
                        }

                        if (order.mReceiver._id > 0) {
                            values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_NAME.name(), order.mReceiver.strName);
                            values.put(StoreAppOrderTable.eColumns.E_RECEIVER_GENDER.name(), order.mReceiver.eGender.ordinal());
                            values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_TITLE.name(), order.mReceiver.strTitle);
                            values.put(StoreAppOrderTable.eColumns.E_RECEIVER_MOBILE_VERIFIED.name(), order.mReceiver.getMobileVerified().ordinal());
                            values.put(StoreAppOrderTable.eColumns.E_RECEIVER_SOCIAL_TYPE.name(), order.mReceiver.eAccountLoginType.ordinal());

                            // ORDER_PHONE fills the mobile column, a verified MOBILE fills the
                            // verified mobile column and EMAIL fills the email column; a later
                            // entry of the same type overwrites an earlier one, since
                            // ContentValues.put replaces the value.
                            for (ContactMethod contactMethod : order.mReceiver.alContactMethod) {
                                if (contactMethod.eType == EnumContactMethod.ORDER_PHONE) {
                                    values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name(), contactMethod.param1);
                                } else if (contactMethod.eType == EnumContactMethod.MOBILE) {
                                    if (contactMethod.eVerified == EnumYesNo.YES) {
                                        values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_VERIFIED_MOBILE.name(), contactMethod.param1);
                                    }
                                } else if (contactMethod.eType == EnumContactMethod.EMAIL) {
                                    values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_EMAIL.name(), contactMethod.param1);
                                }
                            }

                            values.put(StoreAppOrderTable.eColumns.I_RECEIVER_ID.name(), -1);
                            values.put(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.name(), order.mReceiver.iServerDbId);
                        }

                        if (order.mIssuer._id > 0) {
                            values.put(StoreAppOrderTable.eColumns.STR_ISSUER_NAME.name(), order.mIssuer.strName);
                            values.put(StoreAppOrderTable.eColumns.E_ISSUER_GENDER.name(), order.mIssuer.eGender.ordinal());
                            values.put(StoreAppOrderTable.eColumns.STR_ISSUER_TITLE.name(), order.mIssuer.strTitle);
                            values.put(StoreAppOrderTable.eColumns.E_ISSUER_MOBILE_VERIFIED.name(), order.mIssuer.getMobileVerified().ordinal());

                            for (ContactMethod contactMethod : order.mIssuer.alContactMethod) {
                                if (contactMethod.eType == EnumContactMethod.ORDER_PHONE) {
                                    values.put(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name(), contactMethod.param1);
                                } else if (contactMethod.eType == EnumContactMethod.MOBILE) {
                                    if (contactMethod.eVerified == EnumYesNo.YES) {
                                        values.put(StoreAppOrderTable.eColumns.STR_ISSUER_VERIFIED_MOBILE.name(), contactMethod.param1);
                                    }
                                } else if (contactMethod.eType == EnumContactMethod.EMAIL) {
                                    values.put(StoreAppOrderTable.eColumns.STR_ISSUER_EMAIL.name(), contactMethod.param1);
                                }
                            }

                            values.put(StoreAppOrderTable.eColumns.I_ISSUER_ID.name(), -1);
                            values.put(StoreAppOrderTable.eColumns.I_ISSUER_DBID.name(), order.mIssuer.iServerDbId);
                        }

                        // Rows with nothing to copy are left untouched.
                        if (values.size() > 0) {
                            if (BuildConfigWrapper.inDebug()) {
                                Log.d(TAG, "Upgrading order _id=" + order._id);
                            }

                            StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), values, StoreAppOrderTable.eColumns._id.name() + " =? ", new String[]{String.valueOf(order._id)});
                        }
                        cursor.moveToNext();
                    }
                }

                // An empty result ends the loop: counter becomes 1000 and then 1001, past the
                // limit of 100.
                if (cursor.getCount() == 0) {
                    counter = 1000;
                }
                cursor.close();
                counter++;
            }

            mShared.setPreferenceValue(SharedPreferencesSettings.PK_NEED_UPGRADE_DB, false);

            return 0;
        }

        @Override
        public void setDataAfterLoading(Integer r_success) {
            AmstUtils.CloseProgressDialog();
        }
    }

    /**
     * Adapter for the function button pager; each page is the same four-slot layout filled
     * according to its position.
     */
    public class FunctionBtnsRecyclerAdapter extends RecyclerView.Adapter<FunctionBtnViewHolder> {
        @NonNull
        @Override
        public FunctionBtnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.hp_functionbtns, parent, false);
            return new FunctionBtnViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull FunctionBtnViewHolder holder, int position) {
            StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
            // All four slots are hidden first, so a recycled holder shows nothing left over from
            // its previous page.
            holder.smh_fl_fn0.setVisibility(View.INVISIBLE);
            holder.smh_fl_fn1.setVisibility(View.INVISIBLE);
            holder.smh_fl_fn2.setVisibility(View.INVISIBLE);
            holder.smh_fl_fn3.setVisibility(View.INVISIBLE);

            // With more than one page, the first shows only the down arrow, the last only the up
            // arrow and any middle page both; with the fixed two pages, page 0 points down and
            // page 1 points up.
            if (getItemCount() > 1) {
                if (position == 0) {
                    holder.tv_arrow_down.setVisibility(View.VISIBLE);
                    holder.tv_arrow_up.setVisibility(View.INVISIBLE);
                } else if (position == getItemCount() - 1) {
                    holder.tv_arrow_down.setVisibility(View.INVISIBLE);
                    holder.tv_arrow_up.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_arrow_down.setVisibility(View.VISIBLE);
                    holder.tv_arrow_up.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tv_arrow_down.setVisibility(View.INVISIBLE);
                holder.tv_arrow_up.setVisibility(View.INVISIBLE);
            }

            if (position == 0) {
                holder.smh_tv_fn0.setText(getString(R.string.smhpa_function0_btn_title));
                // The booking slot is visible only with booking permission and at least one own
                // store, though its listener is attached either way.
                if (userInfo.ePermBooking == EnumYesNo.YES && userInfo.ilhmOwnStore.size() > 0) {
                    holder.smh_fl_fn0.setVisibility(View.VISIBLE);
                } else {
                    holder.smh_fl_fn0.setVisibility(View.INVISIBLE);
                }

                holder.smh_fl_fn0.setOnClickListener(new ToBookingOnClickListener());

                holder.smh_fl_fn1.setVisibility(View.VISIBLE);
                holder.smh_tv_fn1.setText(getString(R.string.smhpa_function1_btn_title));
                // Opens the seat status overview in the landscape host activity with four columns.
                holder.smh_fl_fn1.setOnClickListener(v -> {
                    Intent intent = new Intent(context, StoreAppLandscapeFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerGrandSeatStatusFragment.class.getName());
                    intent.putExtra("columncount", 4);
                    context.startActivity(intent);
                });

                // The store info edit slot appears only with store edit permission.
                if (userInfo.ePermStoreInfoEdit == EnumYesNo.YES) {
                    holder.smh_fl_fn2.setVisibility(View.VISIBLE);
                    holder.smh_tv_fn2.setText(getString(R.string.smhpa_function2_btn_title));
                    holder.smh_fl_fn2.setOnClickListener(new ToStoreInfoEditOnclickListener());
                } else {
                    holder.smh_fl_fn2.setVisibility(View.INVISIBLE);
                }

                holder.smh_fl_fn3.setVisibility(View.VISIBLE);
                holder.smh_tv_fn3.setText(getString(R.string.smhpa_function3_btn_title));
                holder.smh_fl_fn3.setOnClickListener(new ToConfigOnClickListener());
            } else if (position == 1) {
                // Page 1 holds the standby button and the printer setup for queue tickets; its
                // other two slots stay hidden.
                holder.smh_fl_fn0.setVisibility(View.VISIBLE);
                holder.smh_tv_fn0.setText(getString(R.string.smhpa_function4_btn_title));
                holder.smh_fl_fn0.setOnClickListener(new ToStandbyOnClickListener());

                // 候位單的出單機設定
                holder.smh_fl_fn1.setVisibility(View.VISIBLE);
                holder.smh_tv_fn1.setText(getString(R.string.smhpa_function5_btn_title));
                holder.smh_fl_fn1.setOnClickListener(v -> {
                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerPrinterConfigFragment.class.getName());
                    context.startActivity(intent);
                });
                holder.smh_fl_fn2.setVisibility(View.INVISIBLE);
                holder.smh_fl_fn3.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // The pager always has two pages: page 0 holds four function buttons and page 1 holds
            // the standby and printer setup buttons.
            return 2;
        }
    }

    /**
     * Opens the booking activity, using the shared click guard.
     */
    private class ToBookingOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The same guard pattern is used by every listener below: return if a click is
            // running, mark it, do the work, then clear it.
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            Intent intent = new Intent(context, StoreManagerBookingFragmentActivity.class);
            context.startActivity(intent);

            if (BuildConfigWrapper.inDebug()) {
            }

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Opens the special date editor in the fragment host activity.
     */
    private class ToSpecialDateEditOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditSpecialDateStep1Fragment.class.getName());
            context.startActivity(intent);


            if (BuildConfigWrapper.inDebug()) {
            }
            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Opens the store settings page in the fragment host activity.
     */
    private class ToStoreInfoEditOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerStoreConfigFragment.class.getName());
            context.startActivity(intent);


            if (BuildConfigWrapper.inDebug()) {
            }
            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Shows a web view dialog.
     */
    private class ToReportOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            WebViewDialog webViewDialog = new WebViewDialog(context, "http://www.google.com.tw", null, false);
            webViewDialog.show();

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    private class ToBookingWebPageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            // The booking page address is built from a format string and the stored business hash;
            // a missing browser shows the generic error toast instead.
            String bookingUrl = String.format(getString(R.string.oinbookingweburl_f), mShared.getPreferenceValue(SharedPreferencesSettings.PK_BUSINESS_HASH, ""));

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bookingUrl));
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                StoreAppUtils.showToast(context, getString(R.string.recommend_popupwindow_hint2));
            }

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * On dismissal, forces a user info reload and runs the chain at once, without going through
     * refreshUI.
     */
    private class ReloadUserInfoOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_USERINFO, true);
            reloadUserInfoAndStoreInfo();
        }
    }

    /**
     * Builds the logout prompt; each open dismisses any old dialog and creates a new one, so the
     * confirmation count starts fresh.
     */
    private class ShowLogoutDialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            int confirmTimes = 0;
            StringBuilder titleBuilder = new StringBuilder();

            // With unsent orders the prompt names their count and needs two extra presses
            // (confirmTimes 2), so logout happens on the third press.
            int UnsentOrders = StoreAppDBUtils.queryUnsentOrders();
            if (UnsentOrders > 0) {
                confirmTimes = 2;
                titleBuilder.append(String.format(getString(R.string.hasunsyncorder_f), String.valueOf(UnsentOrders))).append("\n");
            }

            titleBuilder.append(getString(R.string.logoutconfirm));

            if (storeManagerLogoutDialog != null) {
                storeManagerLogoutDialog.dismiss();
                storeManagerLogoutDialog = null;
            }

            if (storeManagerLogoutDialog == null) {
                storeManagerLogoutDialog = new StoreManagerLogoutDialog(context, new LogoutDialogOnClickListener(confirmTimes));
            }

            storeManagerLogoutDialog.setTitle(titleBuilder.toString());
            storeManagerLogoutDialog.show();

            if (BuildConfigWrapper.inDebug()) {
            }

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Logout flow that asks through a select dialog; confirmTimes is a field of the listener, so
     * presses count down across dialogs from this listener until they reach 0.
     */
    private class LogoutOnClickListener implements View.OnClickListener {

        int confirmTimes = 3;

        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, false)) {
                StringBuilder titleBuilder = new StringBuilder();

                int UnsentOrders = StoreAppDBUtils.queryUnsentOrders();
                if (UnsentOrders > 0) {
                    // With unsent orders the count is set back to 3, so the fourth press on the
                    // logout button logs out.
                    confirmTimes = 3;
                    titleBuilder.append(String.format(getString(R.string.hasunsyncorder_f), String.valueOf(UnsentOrders))).append("\n");
                }

                titleBuilder.append(getString(R.string.logoutconfirm));

                new StoreManagerSelectDialog(context, null, titleBuilder.toString(), "", getString(R.string.logout), false, new IDialogEvent() {
                    @Override
                    public void doRightEvent() {
                        if (confirmTimes > 0) {
                            confirmTimes--;
                        } else {
                            // The certificate flag is cleared before the database is wiped, and
                            // ClearDBHandler finishes the logout.
                            mShared.setPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, false);

                            dataEngine.ProcessClearDB(new ClearDBHandler());

                            if (BuildConfigWrapper.inDebug()) {
                            }
                        }
                    }

                    @Override
                    public void doLeftEvent() {
                    }
                }).show();
            } else {
                // Unregistered users are sent to registration, with this activity's class recorded
                // as the place to return to.
                dataEngine.classForRegisteredReturn = context.getClass();
                AmstUtils.RegisterActivityChoose(context, context.getClass());
            }

            if (storeManagerLogoutDialog != null) {
                storeManagerLogoutDialog.dismiss();
                storeManagerLogoutDialog = null;
            }

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Handles the logout button in the logout dialog: each press lowers confirmTimes until it
     * reaches 0, and the press that finds 0 logs out; with confirmTimes 2, presses one and two
     * count down and press three logs out.
     */
    private class LogoutDialogOnClickListener implements View.OnClickListener {

        int confirmTimes = 0;

        public LogoutDialogOnClickListener(int _confirmTimes) {
            confirmTimes = _confirmTimes;
        }

        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            if (confirmTimes > 0) {
                confirmTimes--;
            } else {
                if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, false)) {
                    // Registration data is cleared, SIP is reconnected in the logged-out state and
                    // the title poll is stopped before the database wipe starts.
                    SharedPreferencesSettings.clearAllRegisterRelatedData(context);

                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "LogoutDialogOnClickListener clear data");
                    }

                    StoreAppSipWorker.forceReconnectSip(false);
                    nvTitleRefreshHandler.removeCallbacksAndMessages(null);

                    dataEngine.ProcessClearDB(new ClearDBHandler());
                } else {
                    dataEngine.classForRegisteredReturn = context.getClass();
                    AmstUtils.RegisterActivityChoose(context, context.getClass());
                }

                if (storeManagerLogoutDialog != null) {
                    storeManagerLogoutDialog.dismiss();
                    storeManagerLogoutDialog = null;
                }
            }

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Finishes logout after the database wipe: clears registration data again, destroys SIP, opens
     * registration and finishes this activity; failures only close the progress dialog.
     */
    private class ClearDBHandler extends Handler {
        public ClearDBHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EnumProcessMessages syncStatus = EnumProcessMessages.values()[msg.what];

            switch (syncStatus) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, false, getString(R.string.smhpa_logoutprocessing));
                    break;
                case LOAD_DONE:
                    SharedPreferencesSettings.clearAllRegisterRelatedData(context);
                    StoreAppSipWorker.DestroySip();

                    AmstUtils.RegisterActivityChoose(context, context.getClass());

                    AmstUtils.CloseProgressDialog();

                    context.finish();
                    break;
                default:
                    AmstUtils.CloseProgressDialog();
                    break;
            }
        }
    }

    /**
     * When the primary SIP account equals the fixed string compared here, shows a warning that
     * offers registration; otherwise opens a web view dialog.
     */
    private class ToProfileEditOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
            if (userInfo.getPrimarySipAccount().equalsIgnoreCase("0000000000")) {
                new StoreManagerSelectDialog(context, getString(R.string.warning), getString(R.string.amst_notregistered), getString(R.string.cancel), getString(R.string.register), false, new IDialogEvent() {
                    @Override
                    public void doLeftEvent() {

                    }

                    @Override
                    public void doRightEvent() {
                        AmstUtils.RegisterActivityChoose(context, dataEngine.classForRegisteredReturn);
                    }
                }).show();
            } else {
                WebViewDialog webViewDialog = new WebViewDialog(context, "http://www.google.com.tw", null, false);
                webViewDialog.show();


                if (BuildConfigWrapper.inDebug()) {
                }
            }

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Opens the table information editor in the fragment host activity.
     */
    private class ToEditTableInfoOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditTableInfoFragment.class.getName());
            context.startActivity(intent);


            if (BuildConfigWrapper.inDebug()) {
            }

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Opens the seat status page in the fragment host activity.
     */
    private class ToSeatStatusOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerSeatStatusFragment.class.getName());
            context.startActivity(intent);

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Opens the settings page and passes the button's title as the page title.
     */
    private class ToConfigOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigFragment.class.getName());
            intent.putExtra("title", getString(R.string.smhpa_function3_btn_title));
            startActivity(intent);

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Asks for confirmation before entering standby mode.
     */
    private class ToStandbyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            StoreManagerSelectDialog storeManagerSelectDialog = new StoreManagerSelectDialog(context, getString(R.string.warning), getString(R.string.smhpa_standby_confirm), "", getString(R.string.ok), true, new IDialogEvent() {
                @Override
                public void doRightEvent() {
                    // The lock is saved before the page opens, so every later refreshUI pass
                    // reopens standby while it stays set.
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_STANDBYPAGE_LOCK, true);
                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerStandbyStep1Fragment.class.getName());
                    startActivity(intent);
                }

                @Override
                public void doLeftEvent() {
                }
            });
            storeManagerSelectDialog.show();

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Holiday list reply: success clears the flag and posts the next refresh; any other status
     * closes the progress dialog and shows the server's message when obj is a String, else a
     * generic error.
     */
    private class GetOinHolidayListHandler extends Handler {
        Activity context;

        public GetOinHolidayListHandler(Activity _context) {
            super(Looper.getMainLooper());

            context = _context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EnumProcessMessages syncStatus = EnumProcessMessages.values()[msg.what];
            switch (syncStatus) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, false, null);
                    break;
                case LOAD_DONE:
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_HOLIDAYLIST, false);
                    refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
                    break;
                default:
                    AmstUtils.CloseProgressDialog();

                    if (msg.obj instanceof String) {
                        String strMsg = (String) msg.obj;
                        StoreAppUtils.showToast(context, strMsg);
                    } else {
                        StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    }
                    break;
            }
        }
    }

    /**
     * User info reply: the flag is cleared only when obj is an ArrayList, so any other success
     * payload leaves it set and the next pass asks again; the refresh is posted either way.
     */
    private class GetOinUserInfoHandler extends Handler {
        Activity context;

        public GetOinUserInfoHandler(Activity _context) {
            super(Looper.getMainLooper());

            context = _context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EnumProcessMessages syncStatus = EnumProcessMessages.values()[msg.what];
            switch (syncStatus) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, false, null);
                    break;
                case LOAD_DONE:
                    if (msg.obj instanceof ArrayList) {
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_USERINFO, false);
                    }
                    refreshUIHandler.sendEmptyMessage(ORDERCOLUMNS_CHANGED.ordinal());
                    break;

                case LOAD_FAILED:
                    AmstUtils.CloseProgressDialog();
                    StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    break;
                // A token failure closes the progress dialog and asks the user to sign in again;
                // statuses not listed here are ignored.
                case TOKEN_FAILED:
                    AmstUtils.CloseProgressDialog();
                    new StoreManagerSelectDialog(context, "登入權證錯誤，請重新登入", context.getString(R.string.ok), false, null).show();
                    break;
            }
        }
    }

    /**
     * Built in onCreate without a Looper, so it runs on the main thread; it receives IM table
     * change notices from the content observer.
     */
    private class IMBadgeRefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Drops this notice while another ORDERCOLUMNS_CHANGED is still queued on this
            // handler, so bursts of changes collapse.
            if (hasMessages(ORDERCOLUMNS_CHANGED.ordinal())) {
                return;
            }

            final EnumProcessMessages messageId = EnumProcessMessages.values()[msg.what];

            // Forwards the change to the badge handler and refreshes the open store picker's store
            // list.
            switch (messageId) {
                case ORDERCOLUMNS_CHANGED: //order state change
                    if (imChangeBadgeHandler != null) {
                        imChangeBadgeHandler.sendEmptyMessage(messageId.ordinal());
                    }

                    if (storeStoreImBadgePickerSingleDialog != null) {
                        storeStoreImBadgePickerSingleDialog.setStoreIds(StoreAppUtils.getMyUserInfo(context).ilhmOwnStore);
                    }
                    break;
            }
        }
    }

    /**
     * Runs the reload chain directly when tapped.
     */
    private class LoadDataOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            reloadUserInfoAndStoreInfo();
        }
    }

    /**
     * Only closes the logout dialog when it is open.
     */
    private class ProfileEditOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            if (storeManagerLogoutDialog != null) {
                storeManagerLogoutDialog.dismiss();
                storeManagerLogoutDialog = null;
            }

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Builds a new time-stamped file name, then opens the picture chooser at once if storage write
     * permission is granted, or requests it with code 3 so that onRequestPermissionsResult opens
     * the chooser.
     */
    private class ChooseProfilePicOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) {
                    return;
                }

                bRunningLastclick = true;
            }

            filename = getString(R.string.filanme_profilepic_prefix) + StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis() + ".jpg";

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else {
                launchChooser(filename);
            }

            if (BuildConfigWrapper.inDebug()) {
            }
            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }
}
