/*
 * Shows a dialog that cannot be cancelled, confirming a waiting-list order with its wait id,
 * formatted phone, party size, a QR code link and, when the receiver has a valid email, a masked
 * copy of that email. The constructor sizes and fills the views, schedules QR generation on the
 * main looper and then calls EnableBt, which shows the print area only when a printer list is
 * saved and Bluetooth is on. Printing goes through PrinterEngine, whose progress, result and
 * permission requests come back as messages to BlueToothHandler on the main thread.
 * BlueToothHandler can call EnableBt again, so the engine is created once and re-initialised on
 * each call.
 */
package com.fendevan.storeapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.engine.PrinterEngine;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class StoreManagerStandbyInfoDialog extends Dialog implements View.OnClickListener {

    private Activity context;
    private FrameLayout flRoot;
    private ConstraintLayout clContent;
    private ImageView ivCancel;

    private StoreAppOrder order;
    private SharedPreferencesSettings mShared;
    private StoreAppCustomInfoProcessEngine dataEngine;

    private FrameLayout fl_print;
    private TextView tv_print;
    private TextView tv_ok;

    private TextView tv_waitingid;
    private TextView tv_mobile;
    private TextView tv_party;
    private ImageView iv_qr;
    private TextView tv_userinfo;

    /**
     * Created when the field is initialised, so it exists before EnableBt hands it to
     * PrinterEngine; it is bound to the main looper so its callbacks may touch views.
     */
    private BlueToothHandler blueToothHandler = new BlueToothHandler();
    /**
     * Stays null when no printer list is saved, and in that case printWaitingSheet does nothing.
     */
    private PrinterEngine btEngine = null;


    public StoreManagerStandbyInfoDialog(@NonNull Activity context, StoreAppOrder order) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        this.order = order;
        mShared = new SharedPreferencesSettings(this.context);
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(this.context);


        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        View view = View.inflate(context, R.layout.storeapp_standbyinfo, null);

        // The width is 90% of the screen in portrait and 50% in landscape, e.g. 1080x1920 gives
        // 972 px and 1920x1080 gives 960 px; the same width later sizes the QR image.
        int iDialogWidth = (int) (dm.widthPixels * 0.9);
        if (dm.widthPixels > dm.heightPixels) {
            iDialogWidth = (int) (dm.widthPixels * 0.5);
        }
        ViewGroup.LayoutParams vg = new ViewGroup.LayoutParams(
                iDialogWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, vg);

        // The back key and outside touches cannot close the dialog; with the cancel icon hidden
        // below, only the OK button dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        flRoot = view.findViewById(R.id.flRoot);
        clContent = view.findViewById(R.id.clContent);
        ivCancel = view.findViewById(R.id.ivCancel);
        fl_print = view.findViewById(R.id.fl_print);
        tv_print = view.findViewById(R.id.tv_print);
        tv_ok = view.findViewById(R.id.tv_ok);
        tv_waitingid = view.findViewById(R.id.tv_waitingid);
        tv_mobile = view.findViewById(R.id.tv_mobile);
        tv_party = view.findViewById(R.id.tv_party);
        iv_qr = view.findViewById(R.id.iv_qr);
        tv_userinfo = view.findViewById(R.id.tv_userinfo);

        tv_print.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        // The print area stays hidden until EnableBt finds a saved printer list and enabled
        // Bluetooth.
        fl_print.setVisibility(View.GONE);

        if(clContent != null) {
            clContent.setOnClickListener(this);
        }
        if(ivCancel != null) {
            ivCancel.setOnClickListener(this);
            ivCancel.setVisibility(View.GONE);
        }

        tv_waitingid.setText(order.strWaitId);

        // Assigns the package-private field strMobile, which is declared further down next to
        // BlueToothHandler.
        strMobile = order.mReceiver.getContactMethod(EnumContactMethod.ORDER_PHONE);
        try{
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Numbers without a country code are parsed as Taiwan numbers; a parse error or a
            // failed validation falls to the catch, which shows the raw stored string unchanged.
            Phonenumber.PhoneNumber e164MobileNumber = phoneUtil.parseAndKeepRawInput(strMobile, Locale.TAIWAN.getCountry());
            if(!phoneUtil.isValidNumber(e164MobileNumber)) {
                throw new Exception("Wrong phone format.");
            }
            tv_mobile.setText(phoneUtil.format(e164MobileNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL), TextView.BufferType.SPANNABLE);
        }catch (Exception e) {
            tv_mobile.setText(strMobile, TextView.BufferType.SPANNABLE);
        }

        tv_party.setText(AmstUtils.GeneratePeopleText(this.context, order.getTotalPeople(), order.getTotalChild(), order.iBabySeat));



        ViewGroup.LayoutParams lp = iv_qr.getLayoutParams();
        // The QR view is a square half the dialog width, e.g. a 972 px dialog gives a 486 px
        // image.
        lp.width = (int)(vg.width * 0.5f);
        lp.height = (int)(vg.width * 0.5f);
        iv_qr.setLayoutParams(lp);



        // QR generation runs 200 ms later on the main looper, after the constructor has returned;
        // QRCodeGenTask runs through TaskRunner.executeAsync.
        new QrCodeHandler().sendEmptyMessageDelayed(0, 200);


        StringBuilder sb = new StringBuilder();

        // Only an email that passes isValidEmail is shown; otherwise tv_userinfo is set to empty
        // text.
        String strEmail = order.mReceiver.getContactMethod(EnumContactMethod.EMAIL);
        if(StoreAppUtils.isValidEmail(strEmail)) {
            String strTrimmedShowEmail = strEmail.replaceAll(
                    "(?<=.)[^@](?=[^@]*[^@]@)|(?:(?<=@.)|(?!^)\\G(?=[^@]*$)).(?!$)",
                    "*"
            );
            // At most 20 characters are kept, and never the final one: the 16-character example
            // keeps 15, dropping the trailing "m", while a 30-character result keeps 20.
            int iDisplayLength = Math.min(20, strTrimmedShowEmail.length() -1);
            sb.append(strTrimmedShowEmail.substring(0, iDisplayLength)).append("\n").append("您在系統已有帳號，候位資料已一併發送至上述信箱");
        }
        tv_userinfo.setText(sb);


        EnableBt();
    }

    /**
     * Only tv_print, tv_ok, clContent and the hidden ivCancel get this listener; clContent has no
     * case, so taps on the content area do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flRoot:
            case R.id.ivCancel: {
                dismiss();
                break;
            }
            case R.id.tv_ok: {
                dismiss();
                break;
            }
            case R.id.tv_print: {
                printWaitingSheet();
                break;
            }
        }
    }

    /**
     * The window is kept non-focusable while it is shown and copies the activity's system UI
     * visibility flags; the flag is then cleared so the dialog's buttons and keys respond
     * normally.
     */
    public void show() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(
                context.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

    /**
     * Picks the QR link: the order-share URL built from the hash key plus a three-digit random
     * suffix when a hash key exists, otherwise the URL built from the order id.
     */
    private class QrCodeHandler extends Handler {
        public QrCodeHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            String strQRLink = "";

            // strOrderHashKey must be non-null here; an empty key selects the order-id link.
            if(order.strOrderHashKey.length() > 0) {
                iv_qr.setVisibility(View.VISIBLE);

                Random rand = new Random();
                // nextInt(999) yields 0 to 998 and %03d pads the value, e.g. 7 becomes "007", so
                // the suffix is always three digits.
                int randomNumber = rand.nextInt(999);
                strQRLink = StoreAppConfig.getYumiiOrdershareUrl(order.strOrderHashKey + String.format("%03d", randomNumber));

                new TaskRunner().executeAsync(new QRCodeGenTask(context, iv_qr, strQRLink));
            } else {
                strQRLink = StoreAppConfig.getYumiiOrdershareWithOrderIdUrl(order.orderId);
                new TaskRunner().executeAsync(new QRCodeGenTask(context, iv_qr, strQRLink));
            }

        }
    }

    /**
     * msg.what is read as an EnumProcessMessages ordinal. LOADING_DATA clears the user info, and
     * LOAD_DONE shows the masked email of the first user in a non-empty list, preferring the GMAIL
     * contact over EMAIL whenever GMAIL is non-empty.
     */
    private class ApiA6Handler extends Handler {
        public ApiA6Handler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            EnumProcessMessages eMsg = EnumProcessMessages.values()[msg.what];
            switch (eMsg) {
                case LOADING_DATA: {
                    tv_userinfo.setText("");
                    break;
                }
                case LOAD_DONE: {
                    if(msg.obj instanceof ArrayList) {
                        ArrayList<StoreAppGeneralUserInfo> alData = (ArrayList)msg.obj;
                        if(alData.size() > 0) {
                            StoreAppGeneralUserInfo tempMyInfo = alData.get(0);
                            String strEmail = tempMyInfo.getContactMethod(EnumContactMethod.EMAIL);
                            String strGEmail = tempMyInfo.getContactMethod(EnumContactMethod.GMAIL);

                            if(strGEmail.length() > 0) {
                                strEmail = strGEmail;
                            }

                            if(strEmail.length() > 0) {
                                StringBuilder sb = new StringBuilder();
                                String strTrimmedShowEmail = strEmail.replaceAll(
                                        "(?<=.)[^@](?=[^@]*[^@]@)|(?:(?<=@.)|(?!^)\\G(?=[^@]*$)).(?!$)",
                                        "*"
                                );
                                int iDisplayLength = Math.min(20, strTrimmedShowEmail.length() -1);

                                sb.append(strTrimmedShowEmail.substring(0, iDisplayLength)).append("\n").append("您在系統已有帳號，候位資料已一併發送至上述信箱");


                                tv_userinfo.setText(sb);

                            }
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * An empty saved printer list leaves btEngine untouched and the print area hidden. The engine
     * is created once, but init runs on every call, including each BTINIT message, and this method
     * only ever makes the print area visible, never hides it.
     */
    private void EnableBt() {
        String strPrinterString = mShared.getPreferenceValue(SharedPreferencesSettings.PK_AL_BOUNDED_PRINTERS, "");
        if(strPrinterString.length() > 0) {
            if (btEngine == null)
                btEngine = new PrinterEngine(context, blueToothHandler);
            btEngine.init();
            if (btEngine.isBtEnabled()) {
                fl_print.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing when EnableBt never created the engine; the outcome arrives later as messages
     * in BlueToothHandler.
     */
    private void printWaitingSheet() {
        if(btEngine != null) {
            btEngine.printWaitingSheet(order);
        }
    }

    /**
     * Holds the receiver's order phone as stored, assigned in the constructor.
     */
    String strMobile = "";
    private class BlueToothHandler extends Handler {
        public BlueToothHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            // msg.what must be an ordinal of PrinterEngine.EnumBtEngineMsg; a value outside that
            // range throws here.
            PrinterEngine.EnumBtEngineMsg eMsg = PrinterEngine.EnumBtEngineMsg.values()[msg.what];
            switch (eMsg) {
                case LOADING_DATA: {
                    // A String payload shows the printing message; any other payload shows the
                    // default progress dialog.
                    if(msg.obj instanceof String) {
                        String strMessage = context.getString(R.string.bt_printing);
                        AmstUtils.ShowProgressDialog(context, false, strMessage);
                    } else {
                        AmstUtils.ShowProgressDialog(context, false);
                    }
                    break;
                }
                case LOAD_DONE: {
                    // After a successful print the button is disabled, so further taps in this
                    // dialog cannot start another sheet.
                    tv_print.setEnabled(false);
                    AmstUtils.CloseProgressDialog();
                    break;
                }
                case LOAD_FAILED: {
                    StoreAppUtils.showToast(context, context.getString(R.string.bterror));
                    AmstUtils.CloseProgressDialog();
                    break;
                }
                case BTINIT: {
                    EnableBt();
                    break;
                }
                // Only a StoreAppFragmentActivity host can launch the enable request and receive
                // its result; any other host gets a toast.
                case REQUESTENABLEBT: {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    if(context instanceof StoreAppFragmentActivity) {
                        ((StoreAppFragmentActivity) context).launchForActivityResult(enableBluetooth);
                    } else {
                        StoreAppUtils.showToast(context, "Not allowed for normal activity...");
                    }
                    break;
                }
                // Fine location permission is requested through the same host activity; any other
                // host gets the same toast.
                case REQUESEARCHPERMISSION: {
                    if(context instanceof StoreAppFragmentActivity) {
                        ((StoreAppFragmentActivity) context).requestPermissionForActivityResult(Manifest.permission.ACCESS_FINE_LOCATION);
                    } else {
                        StoreAppUtils.showToast(context, "Not allowed for normal activity...");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
