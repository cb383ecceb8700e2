/*
 * A sign-in screen that takes an account and password, has the data engine certify them, and then
 * opens the next activity. Each network step reports back through its own main-looper Handler,
 * whose msg.what is read as an EnumProcessMessages ordinal: OinCertHandler stores the SIP account
 * and server token, GetOinUserInfoHandler refreshes the stored user info, and CertCompleteHandler
 * starts the target activity and finishes this one. A ViewSwitcher toggles between the sign-in
 * form and an email form for password reset, which reports through OinResetPasswordHandler. A demo
 * path runs OinGetDemoAccountHandler, then DemoAccountCertHandler, and joins the same user-info
 * chain. The handlers share the activity's fields: the engine, the preferences, the retry dialog
 * and the demo credentials.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumErrorCode;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StringHolder;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.handlers.HideBottomSystemBarHandler;
import com.fendevan.storeapp.listeners.EditTextAutoScrollOnFocusChangeListener;
import com.fendevan.storeapp.services.StoreAppReceiver;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class StoreAppOnePageCertActivity extends Activity implements View.OnClickListener {

    final static private String TAG = "StoreAppOnePageCertActivity";

    private Activity context;

    private HideBottomSystemBarHandler hideBottomSystemBarHandler;

    private TextView mSubmit;

    private EditText mInputId;

    private EditText mInputPw;

    private TextView tv_forgotpw_submit;

    private EditText mForgotPw;

    private ImageView iv_inputpw_view;

    private TextView tv_resetpw;

    private ViewSwitcher vs_function;

    private View ll_vsview0;

    private View ll_vsview1;

    private TextView tv_trydemo;

    private ImageView iv_logo;

    /**
     * Bitmap last decoded into an ImageView by setImageResourceReduceMemory; it is recycled before
     * being replaced and again in onDestroy, so at most one such bitmap is held.
     */
    private Bitmap lastBitmap;

    /**
     * 數據引擎, 用戶信息相關處理
     */
    private StoreAppCustomInfoProcessEngine dataEngine;

    /**
     * sharedpreferences config
     */
    private SharedPreferencesSettings mShared;

    /**
     * Non-null while the user-info retry dialog is on screen, so repeated failures do not stack
     * dialogs; doConfirm sets it back to null before retrying.
     */
    private StoreManagerSelectDialog loadfaileddialog = null;

    /**
     * Click guard: onClick returns at once while this is true, sets it on entry and clears it on
     * exit; onResume also resets it.
     */
    private Boolean bRunningLastclick = false;

    /**
     * Demo credentials from OinGetDemoAccountHandler: str1 is sent as the account, str2 as the
     * password, and str3 is saved as the business hash; DemoAccountCertHandler reads str1 later as
     * the account name.
     */
    private StringHolder mDemoInfo = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The VIP system type comes from a string resource matched by enum constant name; an
        // unknown or missing name makes valueOf throw, and the catch falls back to Amst.
        EnumVIPSystem eVIPSystem;
        try{
            eVIPSystem = Enum.valueOf(EnumVIPSystem.class, getString(R.string.vip_system_type));
        }
        catch(Exception e){
            eVIPSystem = EnumVIPSystem.Amst;
        }
        // Global configuration is built from resource strings before the engine and preferences
        // are obtained below.
        StoreAppConfig.InitialConfig(context,
                getString(R.string.network_mode),
                getString(R.string.sip_port),
                getString(R.string.tcp_mode),
                getString(R.string.productcode),
                eVIPSystem);

        //設定數據引擎, and shared preferences manager
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        mShared = new SharedPreferencesSettings(context);

        setContentView(R.layout.storeapp_onepagecert);

        //register click listener for key, hid keyboard only
        findViewById(R.id.ll_scrollroot).setOnClickListener(this);

        iv_logo = (ImageView) findViewById(R.id.iv_logo);

        //忘記密碼
        tv_forgotpw_submit = (TextView) findViewById(R.id.tv_forgotpw_submit);
        tv_forgotpw_submit.setOnClickListener(this);

        //密碼
        this.mInputPw = (EditText) this.findViewById(R.id.et_input_pw);
        this.mInputPw.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context));
        // mSubmit is assigned further down, but key events only arrive after onCreate returns, so
        // it is set by the time this runs; returning false lets the default key handling continue.
        this.mInputPw.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Acting only on ACTION_UP submits once per Enter press, instead of once
                        // for the down event and again for the up event.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            mSubmit.callOnClick();
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        // Back with an empty password field moves focus backward, toward the
                        // previous input.
                        if (mInputPw.getText().toString().length() == 0) {
                            mInputPw.requestFocus(View.FOCUS_BACKWARD);
                        }
                        break;
                }
                return false;
            }
        });

        //登入
        this.mSubmit = (TextView) this.findViewById(R.id.checkcertificate);
        this.mSubmit.setVisibility(View.VISIBLE);
        this.mSubmit.setOnClickListener(this);

        //帳號
        this.mInputId = (EditText) this.findViewById(R.id.et_input_id);
        this.mInputId.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context));
        this.mInputId.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // Enter in the account field only moves focus forward; it never submits.
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            //lost focus
                            mInputId.requestFocus(View.FOCUS_FORWARD);
                        }
                        break;
                }
                return false;
            }
        });

        mForgotPw = (EditText) findViewById(R.id.et_forgotemail);
        mForgotPw.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context));
        mForgotPw.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // Enter in the email field runs the same reset path as tapping its submit
                    // text.
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            tv_forgotpw_submit.callOnClick();
                        }
                        break;
                }
                return false;
            }
        });

        tv_resetpw = (TextView) findViewById(R.id.tv_resetpw);
        tv_resetpw.setOnClickListener(this);

        //清除输入
        findViewById(R.id.iv_inputid_clear).setOnClickListener(this);

        //清除输入
        findViewById(R.id.iv_forgotpw_clear).setOnClickListener(this);

        iv_inputpw_view = (ImageView) findViewById(R.id.iv_inputpw_view);
        iv_inputpw_view.setOnClickListener(this);

        // The switcher holds the sign-in form (ll_vsview0) and the reset form (ll_vsview1); the
        // two references let onClick tell which one is showing.
        vs_function = (ViewSwitcher) findViewById(R.id.vs_function);
        ll_vsview0 = findViewById(R.id.ll_vsview0);
        ll_vsview1 = findViewById(R.id.ll_vsview1);

        tv_trydemo = (TextView) findViewById(R.id.tv_trydemo);
        tv_trydemo.setOnClickListener(this);

        hideBottomSystemBarHandler = new HideBottomSystemBarHandler(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the click guard so the screen accepts taps again after coming back to the
        // foreground.
        bRunningLastclick = false;
        hideBottomSystemBarHandler.sendEmptyMessage(8);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The keyboard is closed and the drawable detached before the bitmap is recycled, so the
        // ImageView never draws a recycled bitmap.
        AmstUtils.close_soft_keyboard(context);

        iv_logo.setImageDrawable(null);
        if (null != lastBitmap) {
            lastBitmap.recycle();
            lastBitmap = null;
        }

        super.onDestroy();
    }

    /**
     * Replaces the image while keeping only one decoded bitmap: the view is cleared and the old
     * bitmap recycled before the sampled decode, and the new bitmap becomes lastBitmap.
     */
    private void setImageResourceReduceMemory(ImageView iv, int drawableid) {
        iv.setImageBitmap(null);
        if (null != lastBitmap) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
        Bitmap bm = StoreAppUtils
                .decodeSampledBitmapFromResource(context, drawableid, 0, 0);
        iv.setImageBitmap(bm);
        lastBitmap = bm;
    }

    @Override
    public void onClick(View v) {
        // Entry guard: a click that arrives while another is still flagged as running is dropped.
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) return;
            else bRunningLastclick = true;
        }

        switch (v.getId()) {
            case R.id.ll_scrollroot:
                AmstUtils.close_soft_keyboard(context);
                break;
            case R.id.iv_inputid_clear:
                mInputId.setText("");
                break;
            case R.id.checkcertificate: {
                // 先獲取帳號密碼
                String CertUser = this.mInputId.getText().toString().trim();
                String CertPwd = this.mInputPw.getText().toString().trim();
                // 提示進度框
                AmstUtils.ShowProgressDialog(this, false, null);
                // 啟動數據引擎進行 OIN 身份驗證
                this.dataEngine.ProcessOinCert(context, CertUser, CertPwd, new OinCertHandler());

            }
            break;
            case R.id.tv_forgotpw_submit: {
                String outgoingEmail = mForgotPw.getEditableText().toString();
                if (!Pattern.matches(
                        "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                        outgoingEmail)) {
                    StoreAppUtils.showToast(context, getString(R.string.storeapp_cert_incorrect_email_format));
                } else {
                    // execute over internet
                    dataEngine.ProcessOINResetPassword(context, outgoingEmail, new OinResetPasswordHandler());
                }
            }
            break;
            case R.id.tv_resetpw:
                // With two children, getNextView returns the one that is hidden; if that is the
                // reset form, the sign-in form is showing, so the switch goes forward and the
                // toggle text becomes the cancel label.
                if (vs_function.getNextView() == ll_vsview1) {
                    vs_function.showNext();
                    tv_resetpw.setText(getString(R.string.cancelresetpw));
                } else {
                    vs_function.showPrevious();
                    tv_resetpw.setText(getString(R.string.resetpw));
                }
                break;
            case R.id.iv_forgotpw_clear:
                mForgotPw.setText("");
                break;

            case R.id.iv_inputpw_view:
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "inputtype=" + mInputPw.getInputType());
                }
                // The input type must equal exactly TYPE_CLASS_TEXT (0x1) |
                // TYPE_TEXT_VARIATION_PASSWORD (0x80) = 0x81 for the field to be revealed as 0x91,
                // the visible-password variation 0x90 | 0x1; any other value falls to the else
                // branch and hides the password.
                if (mInputPw.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "set input to visible password");
                    }

                    mInputPw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    iv_inputpw_view.setImageResource(R.drawable.ic_visibility_24);
                } else {

                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "set input to password");
                    }

                    mInputPw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    iv_inputpw_view.setImageResource(R.drawable.ic_visibility_off_24);
                }
                break;
        }

        // Releases the guard so the next click is processed.
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    /**
     * 驗證完成後前往的 Activity
     */
    private class CertCompleteHandler extends Handler {
        /**
         * Last step of sign-in, bound to the main looper so it can start activities and touch the
         * UI.
         */
        public CertCompleteHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is used as an index into values(), so a number outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            EnumProcessMessages e = EnumProcessMessages.values()[msg.what];
            switch (e) {
                case LOAD_DONE: {
                    StoreAppCustomInfoProcessEngine engine = StoreAppCustomInfoProcessEngine.GetInstance(context);
                    Intent newIntent = new Intent();
                    // If the engine holds a return class, a BOOT_TOGO_APP broadcast limited to
                    // this package is sent and that class opens; otherwise the home page class is
                    // looked up by the classbasepath resource plus
                    // ".StoreManagerHomePageActivity".
                    if (engine.classForRegisteredReturn != null) {
                        Intent intent = new Intent();
                        intent.setPackage(context.getPackageName());
                        intent.setAction(StoreAppReceiver.BOOT_TOGO_APP);
                        sendBroadcast(intent);
                        newIntent.setClass(context, engine.classForRegisteredReturn);
                    } else {
                        try {
                            newIntent.setClass(context, Class.forName(context.getString(R.string.classbasepath) + ".StoreManagerHomePageActivity"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // When the class lookup fails, break skips startActivity and finish,
                            // and this screen stays open.
                            break;
                        }
                    }
                    // CLEAR_TOP with SINGLE_TOP removes the activities above an existing instance
                    // of the target and hands it the intent through onNewIntent, instead of
                    // creating a second copy.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(newIntent);
                    AmstUtils.CloseProgressDialog();
                    StoreAppOnePageCertActivity.this.finish();
                }
                break;
                // Both failure kinds close the progress dialog and show the same generic hint.
                case LOAD_FAILED:
                case NET_UNAVAILABLE:
                    AmstUtils.CloseProgressDialog();
                    StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    break;
            }
        }
    }

    /**
     * Receives the result of certifying the credentials the user typed in.
     */
    private class OinCertHandler extends Handler {
        public OinCertHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnumProcessMessages e = EnumProcessMessages.values()[msg.what];
            switch (e) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, false, null);
                    break;
                case LOAD_DONE:
                    // A successful payload must be a StringHolder, with str1 and str2 for the SIP
                    // account and str3 for the server token; anything else is sent back to this
                    // handler as LOAD_FAILED with no obj, which shows the generic text.
                    if (msg.obj instanceof StringHolder) {
                        //mShared information
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_DEMO_MODE, false);
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNC_SENT, false);
                        StringHolder data = (StringHolder) msg.obj;
                        SharedPreferencesSettings.initialSIPAccount(context, data.str1, data.str2);

                        StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
                        userInfo.strAccount = mInputId.getText().toString().trim();
                        userInfo.strServerToken = data.str3;
                        StoreAppUtils.updateMyInfo(context, userInfo);

                        //get user info
                        dataEngine.ProcessGetOinUserInfo(context, userInfo.strAccount, new GetOinUserInfoHandler(context));
                    } else {
                        sendEmptyMessage(EnumProcessMessages.LOAD_FAILED.ordinal());
                    }
                    break;
                case LOAD_FAILED: {
                    AmstUtils.CloseProgressDialog();

                    // The generic hint is the default; a String obj is parsed as an error code and
                    // turned into localized text, a parse exception keeps the default, and an
                    // empty localized result is replaced by the cert-failed text.
                    String warningText = context.getResources().getString(R.string.recommend_popupwindow_hint2);
                    if (msg.obj instanceof String) {
                        try {
                            warningText = EnumErrorCode.parse((String) msg.obj).getLocalizedString(context);
                        } catch (Exception e1) {
                        }
                    }
                    if (warningText.length() == 0) {
                        warningText = context.getResources().getString(R.string.storemanagerapp_cert_failed);
                    }
                    StoreAppUtils.showToast(context, warningText);
                }
                break;
                case NET_UNAVAILABLE:
                    AmstUtils.CloseProgressDialog();
                    StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    break;
            }
        }
    }


    /**
     * Loads the full user record after certification and retries through a dialog when that fails;
     * it keeps its own Activity reference, passed in by the caller.
     */
    private class GetOinUserInfoHandler extends Handler {
        Activity context;

        public GetOinUserInfoHandler(Activity context) {
            super(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnumProcessMessages e = EnumProcessMessages.values()[msg.what];
            switch (e) {
                case LOAD_DONE: {
                    // Only list entries whose account equals the stored account, ignoring case,
                    // overwrite the local record, so with two matches the later one wins; the
                    // chain goes on to CertCompleteHandler even when nothing matches.
                    if (msg.obj instanceof ArrayList<?>) {
                        @SuppressWarnings("unchecked")
                        ArrayList<StoreAppGeneralUserInfo> Users = (ArrayList<StoreAppGeneralUserInfo>) msg.obj;

                        StoreAppGeneralUserInfo MyInfo = StoreAppUtils.getMyUserInfo(context);

                        for (StoreAppGeneralUserInfo oneUser : Users) {
                            if (oneUser.strAccount.equalsIgnoreCase(MyInfo.strAccount)) {
                                StoreAppUtils.updateMyInfo(context, oneUser, true);
                            }
                        }

                        // A fresh CertCompleteHandler receives LOAD_DONE on a later pass of the
                        // main loop, not inside this call.
                        new CertCompleteHandler().sendEmptyMessage(EnumProcessMessages.LOAD_DONE.ordinal());
                    } else {
                        // A payload that is not a list is handled as a failure, which opens the
                        // retry dialog.
                        sendEmptyMessage(EnumProcessMessages.LOAD_FAILED.ordinal());
                    }
                }
                break;
                case LOAD_FAILED:
                case NET_UNAVAILABLE:
                    AmstUtils.CloseProgressDialog();
                    // At most one retry dialog at a time; confirming clears the field, then
                    // reloads the stored account and asks the engine again with a new handler.
                    if (null == loadfaileddialog) {
                        loadfaileddialog = new StoreManagerSelectDialog(context,
                                getString(R.string.warning),
                                getString(R.string.storeapp_cantgetuserinfo),
                                getString(R.string.retry),
                                false,
                                new HintDialogEvent() {
                                    @Override
                                    public void doConfirm() {
                                        loadfaileddialog = null;
                                        StoreAppGeneralUserInfo MyInfo = StoreAppUtils.getMyUserInfo(context);
                                        dataEngine.ProcessGetOinUserInfo(context, MyInfo.strAccount, new GetOinUserInfoHandler(context));
                                    }
                                });
                        loadfaileddialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Reports the password-reset request; on success a toast says the email was sent.
     */
    private class OinResetPasswordHandler extends Handler {
        public OinResetPasswordHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnumProcessMessages e = EnumProcessMessages.values()[msg.what];
            switch (e) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, false, null);
                    break;
                case LOAD_DONE: {
                    AmstUtils.CloseProgressDialog();
                    // show message
                    StoreAppUtils.showToast(context, getString(R.string.reset_pw_email_sent));
                }
                break;
                case LOAD_FAILED:
                case NET_UNAVAILABLE:
                    AmstUtils.CloseProgressDialog();
                    String warningText = context.getResources().getString(R.string.recommend_popupwindow_hint2);
                    // Both failure kinds try to turn a String obj into localized error-code text;
                    // unlike the sign-in path, an empty result is shown as is.
                    if (msg.obj instanceof String) {
                        try {
                            warningText = EnumErrorCode.parse((String) msg.obj).getLocalizedString(context);
                        } catch (Exception e1) {
                        }
                    }
                    StoreAppUtils.showToast(context, warningText);
                    break;
            }
        }
    }

    /**
     * Gets demo credentials, saves str3 as the business hash and certifies str1/str2 through
     * DemoAccountCertHandler; a LOAD_DONE with any other payload is ignored.
     */
    private class OinGetDemoAccountHandler extends Handler {
        public OinGetDemoAccountHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnumProcessMessages e = EnumProcessMessages.values()[msg.what];
            switch (e) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, false, null);
                    break;
                case LOAD_DONE:
                    if (msg.obj instanceof StringHolder) {
                        mDemoInfo = (StringHolder) msg.obj;

                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_BUSINESS_HASH, mDemoInfo.str3);
                        dataEngine.ProcessOinCert(context, mDemoInfo.str1, mDemoInfo.str2, new DemoAccountCertHandler());
                    }
                    break;
                case LOAD_FAILED:
                case NET_UNAVAILABLE:
                    AmstUtils.CloseProgressDialog();
                    StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    break;
            }
        }
    }

    /**
     * Mirrors OinCertHandler for the demo account: it turns demo mode on and takes the account
     * from mDemoInfo rather than the input field.
     */
    private class DemoAccountCertHandler extends Handler {
        public DemoAccountCertHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnumProcessMessages e = EnumProcessMessages.values()[msg.what];
            switch (e) {
                case LOAD_DONE:
                    if (msg.obj instanceof StringHolder) {
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_DEMO_MODE, true);
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNC_SENT, false);
                        StringHolder data = (StringHolder) msg.obj;
                        SharedPreferencesSettings.initialSIPAccount(context, data.str1, data.str2);

                        StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
                        // mDemoInfo was set by OinGetDemoAccountHandler before it started this
                        // certification, so it is filled in when LOAD_DONE arrives here.
                        userInfo.strAccount = mDemoInfo.str1;
                        userInfo.strServerToken = data.str3;
                        StoreAppUtils.updateMyInfo(context, userInfo);

                        //get user info
                        dataEngine.ProcessGetOinUserInfo(context, userInfo.strAccount, new GetOinUserInfoHandler(context));
                    } else {
                        sendEmptyMessage(EnumProcessMessages.LOAD_FAILED.ordinal());
                    }
                    break;
                case LOAD_FAILED:
                    AmstUtils.CloseProgressDialog();
                    // Here a String obj is shown as the toast text directly, not parsed as an
                    // error code.
                    if (msg.obj instanceof String) {
                        StoreAppUtils.showToast(context, (String) msg.obj);
                    } else {
                        StoreAppUtils.showToast(context, context.getResources().getString(R.string.storemanagerapp_cert_failed));
                    }
                    break;
                case NET_UNAVAILABLE:
                    AmstUtils.CloseProgressDialog();
                    StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    break;
            }
        }
    }
}
