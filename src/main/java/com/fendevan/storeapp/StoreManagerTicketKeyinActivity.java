/*
 * Screen where the user types a ticket serial number and redeems it as a coupon. Pressing OK reads
 * the HQ SIP account from preferences, falling back to a string resource. It then asks
 * StoreAppCustomInfoProcessEngine to query the coupon, passing a QueryCouponHandler that receives
 * progress and results on the main thread. On a successful load, the returned CouponDetails is
 * stored in the local coupon database and the input field is cleared; failures show a toast or a
 * hint. A second branch redeems the typed number directly: it asks for confirmation, requests a
 * USED update from the server and records the coupon locally.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendevan.storeapp.general.StoreAppXmlParser;
import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUrlSearchWrapper;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.general.view.ToGoPopHintDialog;
import com.fendevan.storeapp.general.view.TogoAlertDialog;

import java.net.URL;

public class StoreManagerTicketKeyinActivity extends Activity implements View.OnClickListener
{
    private Activity context;

    private StoreAppCustomInfoProcessEngine dataEngine;
    /**
     * Coupon currently being handled. It is written by the handler on LOAD_DONE or by the local
     * branch, and read by the confirmation dialog's callback.
     */
    private CouponDetails nowProcessingCouponDetails;

    private TextView tv_count;
    private EditText et_ticketsn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.storeapp_ticket_keyin);

        // The shared navigation bar's title serves as a plain label here: its background is
        // removed and its text is set to the ticket title.
        TextView tvTitle = (TextView) findViewById(R.id.nv_title);
        tvTitle.setOnClickListener(this);
        tvTitle.setBackground(null);

        tvTitle.setText(getString(R.string.smhpa_ticket));


        // The left function of the navigation bar acts as Back; onClick finishes the activity when
        // it is tapped.
        TextView tvBackFunction = (TextView) findViewById(R.id.nv_left_function);
        tvBackFunction.setOnClickListener(this);
        tvBackFunction.setVisibility(View.VISIBLE);

        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);

        TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);

        tv_count = (TextView) findViewById(R.id.tv_count);
        et_ticketsn = (EditText) findViewById(R.id.et_ticketsn);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {


            case R.id.nv_left_function:
                finish();

                break;

            case R.id.tv_ok:

                // An empty preference value means no HQ account is stored, so the account from
                // resources is used instead.
                SharedPreferencesSettings settings = new SharedPreferencesSettings(context);
                String coupon_sipaccount =  settings.getPreferenceValue(SharedPreferencesSettings.PK_HQSIPACCOUNT, "");
                if(coupon_sipaccount.length() == 0)
                {
                    coupon_sipaccount = getString(R.string.coupon_sipaccount);
                }

                boolean bReadServerCoupon = true; // Approach server or local
                // With the flag set, the typed serial goes to the engine together with the
                // account. Results come back as messages to QueryCouponHandler, so nothing in this
                // branch changes the UI directly.
                if(bReadServerCoupon)
                    StoreAppCustomInfoProcessEngine.GetInstance(StoreManagerTicketKeyinActivity.this).ProcessQueryCoupon(context, et_ticketsn.getText().toString(), "0000000000", coupon_sipaccount, new QueryCouponHandler(context));

                else
                {
                    // The other branch builds the coupon locally from the typed serial, setting
                    // every start and end date and time to the SIP-server-corrected current time.
                    nowProcessingCouponDetails = new CouponDetails();
                    nowProcessingCouponDetails.strCouponId = et_ticketsn.getText().toString();
                    nowProcessingCouponDetails.mCouponDetail.dtDurationDate.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
                    nowProcessingCouponDetails.mCouponDetail.dtDurationDate.dtEndDateTime  = StoreAppUtils.getSIPServerCorrectedNow();
                    nowProcessingCouponDetails.mCouponDetail.dtDurationTime.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
                    nowProcessingCouponDetails.mCouponDetail.dtDurationTime.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();

                    TogoAlertDialog dialog_yesno = new TogoAlertDialog(context, getString(R.string.warning),
                            getString(R.string.amst_ccoupond_redeemconfirm) + "\n" + nowProcessingCouponDetails.strCouponId,
                            new IDialogEvent()
                            {
                                // The left button does nothing extra; the dialog closes without
                                // redeeming.
                                @Override
                                public void doLeftEvent()
                                {
                                }

                                @Override
                                public void doRightEvent()
                                {
                                    // Confirming marks the coupon as used by this user's primary
                                    // phone at the current time before the server is contacted.
                                    nowProcessingCouponDetails.eStatus = StoreAppCustomInfo.eCOUPONSTATE.USED;
                                    nowProcessingCouponDetails.strUsedAt = StoreAppUtils.getMyUserInfo(context).getPrimaryPhone();
                                    nowProcessingCouponDetails.strUsedDateTime = StoreAppUtils.getNowDateTimeStringDash();

                                    SharedPreferencesSettings settings = new SharedPreferencesSettings(context);
                                    String coupon_sipaccount =  settings.getPreferenceValue(SharedPreferencesSettings.PK_HQSIPACCOUNT, "");
                                    if(coupon_sipaccount.length() == 0)
                                    {
                                        coupon_sipaccount = getString(R.string.coupon_sipaccount);
                                    }

                                    // The update URL names the HQ account, the coupon, this user's
                                    // primary SIP account and the numeric value of the USED state.
                                    String strUpdateCouponURL = StoreAppConfig.getUpdateCouponURL(coupon_sipaccount, nowProcessingCouponDetails.strCouponId, StoreAppUtils.getMyUserInfo(context).getPrimarySipAccount(), StoreAppCustomInfo.eCOUPONSTATE.USED.getNumericType(), null, null);
                                    try
                                    {
                                        final URL url = new URL(strUpdateCouponURL);
                                        String strData = (String) StoreAppUrlSearchWrapper.getDataAndCacheIt(context, url, null, 0, false);

                                        // A parsed result of 0 means the server accepted the
                                        // update; only then is the coupon saved locally, the
                                        // success hint shown and the field cleared. Any other
                                        // value shows the not-found hint.
                                        int bRet = StoreAppXmlParser.parseCouponUpdateResultXml(strData);
                                        if(bRet == 0)
                                        {
                                            nowProcessingCouponDetails.eStatus = StoreAppCustomInfo.eCOUPONSTATE.USED;
                                            StoreAppDBUtils.insertCouponDB(nowProcessingCouponDetails);

                                            ToGoPopHintDialog dialog = new ToGoPopHintDialog(context, getString(R.string.warning),
                                                    getString(R.string.amst_ccoupond_redeemok) + "\n" + nowProcessingCouponDetails.strCouponId,
                                                    getString(R.string.confirm), null);
                                            dialog.show();

                                            et_ticketsn.setText("");

                                        }
                                        else
                                        {
                                            ToGoPopHintDialog dialog = new ToGoPopHintDialog(context, getString(R.string.warning),
                                                    getString(R.string.amst_ccoupond_redeemnotfound),
                                                    getString(R.string.confirm), null);
                                            dialog.show();
                                        }

                                    }
                                    catch(Exception e)
                                    {
                                        // Failures in building the URL, fetching or parsing are
                                        // only printed, and the user sees no message.
                                        e.printStackTrace();
                                    }
                                }
                            });
                    dialog_yesno.show();
                    break;
                }
        }

    }

    // Handles the results of a coupon query
    private class QueryCouponHandler extends Handler
    {
        /**
         * Shadows the activity's own context field; the dialogs and toasts in this handler use
         * this copy.
         */
        Activity context;

        public QueryCouponHandler(Activity context)
        {
            // Bound to the main looper, so handleMessage, which touches dialogs, toasts and the
            // EditText, runs on the UI thread whichever thread sends the messages.
            super(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.what must be an ordinal of EnumProcessMessages; any value outside 0 to
            // values().length-1 throws ArrayIndexOutOfBoundsException.
            EnumProcessMessages eMessage = EnumProcessMessages.values()[msg.what];
            switch (eMessage)
            {
                case LOAD_DONE:
                {
                    // Every case except LOADING_DATA closes the progress dialog that LOADING_DATA
                    // opens.
                    AmstUtils.CloseProgressDialog();

                    // A LOAD_DONE message without a CouponDetails payload is treated as not found.
                    // The hint is skipped if the activity is already finishing, because the dialog
                    // needs a live window.
                    if((msg.obj instanceof CouponDetails) == false)
                    {
                        ToGoPopHintDialog dialog = new ToGoPopHintDialog(context, getString(R.string.warning),
                                getString(R.string.amst_ccoupond_redeemnotfound),
                                getString(R.string.confirm), null);
                        if(!context.isFinishing())
                            dialog.show();
                        break;
                    }

                    // The loaded coupon becomes the current one and is written to the local
                    // database, and the serial field is cleared for the next entry.
                    nowProcessingCouponDetails = (CouponDetails) msg.obj;

                    StoreAppDBUtils.insertCouponDB(nowProcessingCouponDetails);

                    et_ticketsn.setText("");

                    break;
                }

                case LOAD_FAILED:
                {
                    AmstUtils.CloseProgressDialog();
                    // Must check object type here to get error code
                    if((msg.obj instanceof Integer) == true)
                    {
                        // The Integer is matched against eCOUPONERRORCODE ordinals; for example,
                        // NOT_FOUND's ordinal shows the couponnotfound toast. An Integer matching
                        // none of the four codes shows no toast at all.
                        int errcode = (Integer)msg.obj;
                        if(errcode == StoreAppCustomInfo.eCOUPONERRORCODE.NOT_FOUND.ordinal())
                            StoreAppUtils.showToast(context, getString(R.string.couponnotfound));
                        else if(errcode == StoreAppCustomInfo.eCOUPONERRORCODE.OVERLIMIT.ordinal())
                            StoreAppUtils.showToast(context, context.getString(R.string.couponoverlimit));
                        else if(errcode == StoreAppCustomInfo.eCOUPONERRORCODE.EXPIRED.ordinal())
                            StoreAppUtils.showToast(context, context.getString(R.string.couponexpired));
                        else if(errcode == StoreAppCustomInfo.eCOUPONERRORCODE.FATAL.ordinal())
                            StoreAppUtils.showToast(context, context.getString(R.string.cantgetcoupon));
                    }
                    else
                    {
                        // A payload that is not an Integer gives the generic cantgetcoupon toast.
                        StoreAppUtils.showToast(context, context.getString(R.string.cantgetcoupon));
                    }
                    break;
                }

                case LOADING_DATA:
                {
                    AmstUtils.ShowProgressDialog(context, false, null);
                    break;
                }

                // Both network-unavailable messages show the same hint.
                case NET_UNAVAILABLE:
                {
                    AmstUtils.CloseProgressDialog();

                    StoreAppUtils.showToast(context, getString(R.string.recommend_popupwindow_hint2));
                    break;
                }

                case NET_QUERYUNAVAILABLE:
                {
                    AmstUtils.CloseProgressDialog();

                    StoreAppUtils.showToast(context, getString(R.string.recommend_popupwindow_hint2));

                    break;
                }

                // Any other message only closes the progress dialog.
                default:
                {
                    AmstUtils.CloseProgressDialog();

                    break;
                }
            }
        }
    }
}
