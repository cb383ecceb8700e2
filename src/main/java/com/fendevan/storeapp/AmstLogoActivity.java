/*
 * Runs the startup splash screen: it resets a set of preferences, sets up the app-wide config,
 * clears the shared data engine's cached results, and then either waits two seconds or loads
 * startup data from the network. WhatWaitForLoad works as a step machine. Each pass checks which
 * data is still missing and starts one request, and MyHandler or VersionCheckHandler calls it
 * again when that request reports back. The steps are the version check, the app info, the main
 * data and a SIP serial for one product. When nothing is missing, it stores the GCM project number
 * and download URL and posts DISMISS_VIEW, which opens the registration-dependent next screen and
 * finishes this one.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.RegisterModal;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.general.view.TogoAlertDialog;

import java.security.MessageDigest;

public class AmstLogoActivity extends Activity {
    private static final String TAG = "AmstLogoActivity";
    /**
     * Holds this activity once onCreate has passed the task-root check; the handlers and dialogs
     * use it as their Context.
     */
    private Activity context;

    private SharedPreferencesSettings mShared;

    private StoreAppCustomInfoProcessEngine dataEngine;

    /**
     * The bitmap that setImageResourceReduceMemory decoded last, kept so it can be recycled when
     * replaced or in onDestroy.
     */
    private Bitmap lastBitmap;

    /**
     * Built lazily on the third failed load and reused for any later failures, so repeated
     * failures show the same dialog instead of stacking new ones.
     */
    private StoreManagerSelectDialog loadfaileddialog;
    private RegisterModal registerModal;
    private VersionCheckHandler versionCheckHandler;
    /**
     * Receives the results of the data-engine requests and of DISMISS_VIEW on the main looper, and
     * feeds each success back into WhatWaitForLoad so the next missing piece gets loaded.
     */
    private class MyHandler extends Handler {

        /**
         * Counts every message that matches none of the known codes, such as failed requests, over
         * the handler's lifetime; it is never reset, so the third failure in total shows the
         * failure dialog.
         */
        int count = 0;

        public MyHandler() {
            super(Looper.getMainLooper());
        }


        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // DISMISS_VIEW is tested before the EnumProcessMessages codes, so a message with that
            // value is always handled as a dismiss.
            if (msg.what == DISMISS_VIEW) {
                AmstUtils.CloseProgressDialog();

                // If another DISMISS_VIEW is still queued, for example because onResume ran twice
                // within two seconds, only the last one navigates, so the next screen is not
                // started twice.
                if (this.hasMessages(DISMISS_VIEW)) {
                    return;
                }

                // While paused, the dismiss does nothing; onResume schedules a new one or restarts
                // loading, so navigation happens once the user returns.
                if(isPaused){
                    return;
                }

                AmstUtils.RegisterActivityChoose(context,dataEngine.classForRegisteredReturn);
                finish();

            } else if (msg.what == EnumProcessMessages.LOADING_DATA.ordinal()) {
                AmstUtils.ShowProgressDialog(context, false, null);
            } else if (msg.what == EnumProcessMessages.LOAD_DONE.ordinal()
                || msg.what == EnumProcessMessages.SAME_DATA.ordinal()) {

                // A successful or unchanged load moves on to the next step of WhatWaitForLoad.
                WhatWaitForLoad();

            } else {
                count++;
                // The first and second failures retry the current step through WhatWaitForLoad,
                // and from the third failure on the user only gets a dialog whose confirm closes
                // the activity. For example, with count at 2, one more failure makes it 3 and
                // shows the dialog.
                if (count > 2) {//網路重試失敗，請確定網路已開啟後關閉在重新設定
                    AmstUtils.CloseProgressDialog();

                    if (loadfaileddialog == null) {
                        loadfaileddialog = new StoreManagerSelectDialog(context, getString(R.string.warning),
                            getString(R.string.firstrunneedloaddata),
                            getString(R.string.confirm), false,
                            new HintDialogEvent() {

                                @Override
                                public void doConfirm() {
                                    finish();
                                }

                            });
                    }

                    loadfaileddialog.show();
                } else {
                    WhatWaitForLoad();
                }
            }

        }

    }
    /**
     * Handles the reply to ProcessQueryAppVersion by comparing the server's version string with
     * the installed versionName and, if the server's is higher, asking the user to update before
     * loading continues.
     */
    private class VersionCheckHandler extends Handler {
        /**
         * Non-null while the update prompt is built and showing; a second LOAD_DONE then neither
         * builds a new dialog nor continues loading, because the code returns right after the
         * check.
         */
        TogoAlertDialog popdialog;

        /**
         * Counts failed version queries; after the third one the check is marked done so loading
         * can go on without it.
         */
        int count = 0;

        public VersionCheckHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == EnumProcessMessages.LOADING_DATA.ordinal()) {
                AmstUtils.ShowProgressDialog(context, false, null);

            } else if (msg.what == EnumProcessMessages.LOAD_DONE.ordinal()) {
                // check whether need upgrade

                if (msg.obj instanceof String) {// new version number which return from server
                    // If obj is not a String, no comparison is made and isAppVersionChecked stays
                    // as it was before WhatWaitForLoad runs again below.
                    String newVer = ((String) msg.obj).trim();
                    getMyVersion:
                    {
                        try {
                            PackageInfo pinfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
                            String ver = pinfo.versionName.trim();

                            String[] newVerInfo = newVer.split("\\.");
                            String[] verInfo = ver.split("\\.");

                            // Both strings must have the same number of dot-separated parts. If
                            // they do not, a toast is shown, the check is marked done, and the
                            // labelled break jumps to the WhatWaitForLoad call after the block.
                            if (newVerInfo.length != verInfo.length) {
                                // 版本資訊格式有差，不比對
                                StoreAppUtils.showToast(context, getString(R.string.amst_getappverfailed));

                                isAppVersionChecked = true;
                                break getMyVersion;
                            }
                            int newver = 0, oldver = 0;
                            try {
                                // Each part is weighted by a power of 100 from the left. For
                                // example "1.3.0" gives 1*10000 + 3*100 + 0 = 10300 and "1.2.3"
                                // gives 10203, so 10203 < 10300 asks for an update. The compound
                                // += narrows the double sum back to int.
                                for (int i = 0, size = newVerInfo.length, p = size - 1; i < size; i++, p--) {
                                    newver += Double.valueOf(newVerInfo[i]) * Math.pow(100, p);
                                    oldver += Double.valueOf(verInfo[i]) * Math.pow(100, p);
                                }
                            } catch (NumberFormatException nfe) {
                                // A part that is not a number makes both values 0, so the equal
                                // values lead to no update prompt and the check counts as passed.
                                newver = oldver = 0;
                            }

                            if (oldver < newver) {
                                if (popdialog == null) {
                                    popdialog = new TogoAlertDialog(context, getString(R.string.warning),
                                        getString(R.string.application_name) + getString(R.string.amst_newappver) + newVer + ", "
                                            + getString(R.string.amst_requpdate), new IDialogEvent() {

                                                @Override
                                                public void doRightEvent() {
                                                    // Tries the store URL first and then the http
                                                    // fallback URL, each with the package name appended.
                                                    // If either one opens, the activity finishes so the
                                                    // user can update.
                                                    if (AmstUtils.callWebBrowser(context, context.getString(R.string.googleplayevaluateurl)
                                                                + context.getPackageName(), false)) {
                                                        popdialog = null;
                                                        finish();
                                                    } else if (AmstUtils.callWebBrowser(context, context.getString(R.string.googleplayevaluatehttpurl)
                                                            + context.getPackageName(), false))
                                                    {
                                                        popdialog = null;
                                                        finish();
                                                    }
                                                    else {
                                                        // When neither URL can be opened, the prompt is
                                                        // dropped and startup continues as if the check had
                                                        // passed.
                                                        popdialog=null;
                                                        // can't find marketapp, using default
                                                        isAppVersionChecked = true;
                                                        WhatWaitForLoad();
                                                    }

                                                }

                                                @Override
                                                public void doLeftEvent() {
                                                    // Declining the update clears the prompt, marks the
                                                    // check done and goes on loading.
                                                    popdialog=null;
                                                    isAppVersionChecked = true;
                                                    WhatWaitForLoad();
                                                }

                                            });
                                    popdialog.show();
                                }
                                // Returns without calling WhatWaitForLoad, because the dialog
                                // callbacks resume loading or finish the activity.
                                return;
                            } else {
                                isAppVersionChecked = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the installed package info cannot be read, the check is skipped
                            // so that startup still proceeds.
                            isAppVersionChecked = true;
                            if (BuildConfigWrapper.inDebug()) {
                                Log.d(TAG, "Get app version error:" + e.getMessage());
                            }
                        }
                    }
                }

                WhatWaitForLoad();
            }
            else {
                // Any other message counts as a failure. WhatWaitForLoad then runs the version
                // query again while isAppVersionChecked is false, which happens at most twice
                // before the third failure sets it true.
                count++;
                if (count > 2) {//允許網路重試失敗
                    isAppVersionChecked = true;
                }

                WhatWaitForLoad();
            }

        }

    }
    /**
     * Controls the first step of WhatWaitForLoad: while false, each pass queries the server
     * version instead of loading data. Every path in VersionCheckHandler that ends the check sets
     * it to true.
     */
    private boolean isAppVersionChecked = true;

    /**
     * Posted with a two-second delay to close the splash; MyHandler checks for it before the
     * EnumProcessMessages codes.
     */
    private final int DISMISS_VIEW = 1;

    private MyHandler myHandler = null;
    /**
     * Set in onPause and cleared in onResume; a DISMISS_VIEW that arrives while it is true is
     * dropped.
     */
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Avoid launch application twice when user click via launcher
        if (!isTaskRoot()) {
            finish();
            return;
        }

        context = this;

        String runmode = getString(R.string.network_mode);

        mShared = new SharedPreferencesSettings(this);
        // Asks for the user's info to be refreshed on every cold start.
        mShared.setPreferenceValue(SharedPreferencesSettings.PK_REFRESH_MYINFO, true);

        // Without a stored SIP account the certificate flag is cleared, which also keeps onResume
        // from turning on the background service flag.
        if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "").length() == 0) {
            mShared.setPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, false);
        }

        versionCheckHandler = new VersionCheckHandler();

        // 得到key hash
        if (Boolean.FALSE) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    android.util.Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (Exception e) {
            }
        }

        // reset the one-time guide flags
        mShared.setPreferenceValue(SharedPreferencesSettings.PK_HOME_ACTIVE_FIRST_TIME, true);
        mShared.setPreferenceValue(SharedPreferencesSettings.PK_STORE_ACTIVE_FIRST_TIME, true);
        mShared.setPreferenceValue(SharedPreferencesSettings.PK_STORE_GROUPJO_FIRST_TIME, true);
        mShared.setPreferenceValue(SharedPreferencesSettings.PK_MEMBER_GROUP_EDIT_FIRST_TIME, true);
        mShared.setPreferenceValue(SharedPreferencesSettings.PK_SERVICE_START_BOOKING_FEATURE, true);
        if (Boolean.FALSE)
        {
            if ("exc".equalsIgnoreCase(getString(R.string.productcode))){

                if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_INPUT_NAME,"").length() == 0) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_INPUT_NAME, "Test User");
                }
                if(mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "").length() == 0){
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "<SIP_ACCOUNT>");
                }
                if(mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_PASSWORD, "").length() == 0) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_PASSWORD, "<SIP_PASSWORD>");
                }
                if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_MOBILE,"").length() == 0) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_MOBILE, "0900000000");
                }
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, true);
            }
            else if ("topco".equalsIgnoreCase(getString(R.string.productcode)))
            {
                if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_INPUT_NAME,"").length() == 0) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_INPUT_NAME, "Test User");
                }
                if(mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "").length() == 0){
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "<SIP_ACCOUNT>");
                }
                if(mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_PASSWORD, "").length() == 0) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_PASSWORD, "<SIP_PASSWORD>");
                }
                if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_MOBILE,"").length() == 0) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_MOBILE, "0900000000");
                }
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, true);
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_OWNSTOREID, "123456666");
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_OWNSTORENAME, "測試商店");
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_USERTITLE, "測試店長");
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_PERM_BOOKING, EnumYesNo.YES.ordinal());

            }
            else if ("ownerapp".equalsIgnoreCase(getString(R.string.productcode)))
            {
                if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_INPUT_NAME,"").length() == 0) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_INPUT_NAME, "Test User");
                }
                if(mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "").length() == 0){
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "<SIP_ACCOUNT>");
                }
                if(mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_PASSWORD, "").length() == 0) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_PASSWORD, "<SIP_PASSWORD>");
                }
                if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_MOBILE,"").length() == 0) {
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_MOBILE, "0900000000");
                }
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, true);
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_OWNSTOREID, "123456666");
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_OWNSTORENAME, "測試商店");
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_USERTITLE, "測試店長");
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_PERM_BOOKING, EnumYesNo.YES.ordinal());
            }

        }

        EnumVIPSystem system;
        try{
            // Enum.valueOf needs the resource string to match a constant name exactly; an unknown
            // name throws, and the fallback is Amst.
            system = Enum.valueOf(EnumVIPSystem.class, getString(R.string.vip_system_type));
        }catch (Exception ie){
            system = EnumVIPSystem.Amst;
        }

        // The app-wide config is set up from build resources before the user info is read and
        // before the data engine is used below.
        StoreAppConfig.InitialConfig(this,
                                     getString(R.string.network_mode),
                                     getString(R.string.sip_port),
                                     getString(R.string.tcp_mode),
                                     getString(R.string.productcode),system);

        StoreAppUtils.getMyUserInfo(context);

        setContentView(R.layout.storeapp_logolayout);

        // The engine is a shared instance, so cached values left from an earlier run are cleared
        // here. Clearing mAmstMainData forces WhatWaitForLoad to load the main data again, while
        // mAppInfo is kept and can let the app-info step be skipped.
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(this);
        dataEngine.classForRegisteredReturn = null;
        dataEngine.ilhmBrandChainStores.clear();
        dataEngine.mAmstMainData = null;

        myHandler = new MyHandler();

        // For the test and QA network modes the splash shows a banner with the mode, SIP port and
        // device id.
        if (runmode.equalsIgnoreCase("testnetwork") || runmode.equalsIgnoreCase("qanetwork")) {
            TextView tvNetworkModeWarning = (TextView) findViewById(R.id.tvNetworkModeWarning);
            StringBuilder logInfo = new StringBuilder();
            logInfo.append("Debug Mode " + runmode);
            logInfo.append(" sipport=" + getString(R.string.sip_port));
            logInfo.append(", device id=" + StoreAppUtils.getDeviceId(context));
            tvNetworkModeWarning.setVisibility(View.VISIBLE);
            tvNetworkModeWarning.setText(logInfo.toString());
        }

    }
    @Override
    protected void onStart() {

        super.onStart();

        BuildConfigWrapper.inDebug();

        final StoreAppGeneralUserInfo user = StoreAppUtils.getMyUserInfo(context);

        // An auto-logout setting of 0 clears the stored sign-in operator id on every start, and
        // the change is saved through updateMyInfo.
        if(user.iASOAutoLogoutMinutes == 0){
            user.strSignInOpUid = "";
            StoreAppUtils.updateMyInfo(context, user);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        isPaused = false;

        // 開始動畫
        ImageView iv = (ImageView) findViewById(R.id.iv_logo3);
        Drawable d = iv.getDrawable();
        if (d instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) d).start();
        }
        // When the resource says data comes from the network, the load chain starts here and
        // DISMISS_VIEW is posted at its end. Otherwise the splash simply closes after two seconds.
        if (getString(R.string.storeappxmlloadfrom).equalsIgnoreCase("network")) {

            WhatWaitForLoad();
        } else {
            myHandler.sendEmptyMessageDelayed(DISMISS_VIEW, 2000L);
        }

        // Once the certificate flag is set, the background service is flagged to start.
        if(mShared.getPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, false)){
            mShared.setPreferenceValue(SharedPreferencesSettings.PK_START_BGSERVICE,true);
        }
        AmstUtils.CloseProgressDialog();
    }

    @Override
    protected void onPause() {
        // Marked paused before super.onPause so that any queued DISMISS_VIEW will be ignored.
        isPaused = true;
        AmstUtils.CloseProgressDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Frees the native memory of the last decoded bitmap; it is nulled so the same bitmap is
        // not recycled a second time.
        if(lastBitmap != null){
            lastBitmap.recycle();
            lastBitmap = null;
        }

        super.onDestroy();
    }

    private void WhatWaitForLoad() {

        // Each branch starts at most one request or schedules the dismiss, and the handlers call
        // this method again on success. The steps therefore run in this order across several
        // calls.
        if (!isAppVersionChecked) {
            dataEngine.ProcessQueryAppVersion(context, versionCheckHandler);

        } else if ("ownerapp".equalsIgnoreCase(getString(R.string.storeapp_mode))) {

                // In the owner-app mode no data is loaded; the GCM project number and download URL
                // come from resources and the splash closes after two seconds.
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_GCM_PROJECT_NUMBER,
                    getString(R.string.gcm_project_number));
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_APPDOWNLOAD_URL,
                    getString(R.string.amst_downloadurl));
                myHandler.sendEmptyMessageDelayed(DISMISS_VIEW, 2000L);

        } else if ((getString(R.string.productcode).equalsIgnoreCase("topco")
            || getString(R.string.productcode).equalsIgnoreCase("dav")) && dataEngine.mAppInfo == null) {

            // app info is still needed
            dataEngine.ProcessQueryAppInfo(context, getString(R.string.customapp_sipaccount), myHandler);
        }
        else{
            // Which key is used for the main data depends on app info: with app info loaded the
            // product code is sent, without it the customapp_sipaccount resource is sent.
            if (dataEngine.mAmstMainData == null) {
                if (dataEngine.mAppInfo != null) {
                    dataEngine.ProcessAmstMainData(context, getString(R.string.productcode), myHandler);
                } else {
                    dataEngine.ProcessAmstMainData(context,getString(R.string.customapp_sipaccount), myHandler);
                }
            }
            else if (getString(R.string.productcode).equalsIgnoreCase("dav")
                && mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "").length() == 0) {
                // The dav product with no stored SIP account asks for a SIP serial, and its result
                // goes to myHandler like the other requests.
                registerModal = RegisterModal.getInstance(context, myHandler);
                registerModal.freeGetSipSerial();
            }
            else {
                if (dataEngine.mAppInfo != null) {
                    // Server values are preferred, and an empty one falls back to the resource.
                    // The fallback is also written into mAppInfo so that later readers of the
                    // engine see the same value as the preferences.
                    if (dataEngine.mAppInfo.strGCMProjectId.length() > 0) {
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_GCM_PROJECT_NUMBER,
                            dataEngine.mAppInfo.strGCMProjectId);
                    } else {
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_GCM_PROJECT_NUMBER,
                            getString(R.string.gcm_project_number));
                        dataEngine.mAppInfo.strGCMProjectId = getString(R.string.gcm_project_number);
                    }

                    if (dataEngine.mAppInfo.strAppDownloadUrl.length() > 0) {
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_APPDOWNLOAD_URL,
                            dataEngine.mAppInfo.strAppDownloadUrl);
                    } else {
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_APPDOWNLOAD_URL,
                            getString(R.string.amst_downloadurl));
                        dataEngine.mAppInfo.strAppDownloadUrl = getString(R.string.amst_downloadurl);
                    }

                    AmstUtils.CloseProgressDialog();

                    myHandler.sendEmptyMessageDelayed(DISMISS_VIEW, 2000L);
                }
                else {
                    // Without app info there is nothing to store, so the splash simply closes
                    // after two seconds.
                    AmstUtils.CloseProgressDialog();

                    myHandler.sendEmptyMessageDelayed(DISMISS_VIEW, 2000L);
                }
            }

        }
    }
    private void setImageResourceReduceMemory(Context ct, ImageView imv, int imgid){

        // The view is cleared first so it never draws a bitmap after it has been recycled on the
        // next lines.
        imv.setImageBitmap(null);

        if(lastBitmap != null){
            lastBitmap.recycle();
            lastBitmap = null;
        }

        // Decodes the resource through the shared helper with 0 passed as both size arguments,
        // then keeps the result so the next call or onDestroy can recycle it.
        Bitmap b = StoreAppUtils.decodeSampledBitmapFromResource(ct, imgid, 0,0);
        imv.setImageBitmap(b);
        lastBitmap = b;
    }
}
