/*
 * Shows a read-only view of the VIP member record for the product code held in string resources.
 * onCreate loads the record through StoreAppUtils.getVIPUserInfo, binds the layout's edit fields,
 * hides the region and area rows for the "topco" product code, fills the fields with refreshUI and
 * then registers a receiver for the VIP update action. Each update broadcast reloads the record
 * into myVIPInfo and calls refreshUI again, so the screen follows the stored record until
 * onDestroy unregisters the receiver.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.datastructure.StoreAppVIPUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.services.StoreAppReceiver;

import java.text.SimpleDateFormat;

public class StoreAppVIPDataActivity extends Activity implements View.OnClickListener{
    //all the const values(Constants) goes here
    public enum MSGID {
        CANCEL_PRESSED,
        OK_PRESSED_HOME,
        OK_PRESSED_OFFICE
    }

    //all the variables for calling other activity or getting result to/from other activity
    private StoreAppCustomInfoProcessEngine dataEngine;
    /**
     * Current VIP record, read only by refreshUI and replaced each time the update receiver fires.
     */
    private StoreAppVIPUserInfo myVIPInfo;
    //all the UI variables goes here
    private Activity context;
    private EditText svd_et_vipid;
    private EditText svd_et_viplevel;
    private EditText svd_et_vipregion;
    private EditText svd_et_viparea;
    private EditText svd_et_mobile_number;
    private EditText svd_et_name;
    private EditText svd_et_gender;
    private EditText svd_et_birthday;
    private EditText svd_et_email;
    private EditText svd_et_address;
    //all the listener and thread handler goes here
    private Receiver_VIP_Update revciver_VIP_Update = new Receiver_VIP_Update();
    //all the system methods goes here
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set display view
        setContentView(R.layout.storeapp_vipdata);
        //init variable
        this.context = this;
        //get the data
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(this);
        // Loaded before any view is bound; refreshUI reads its fields without a null check, so a
        // null record here would throw on the first draw.
        myVIPInfo = StoreAppUtils.getVIPUserInfo(getString(R.string.productcode));
        //wire up the UI
        TextView nv_title = (TextView) findViewById(R.id.nv_title);
        nv_title.setBackground(new ColorDrawable(Color.TRANSPARENT));
        nv_title.setTextColor(ContextCompat.getColor(context,R.color.white));
        nv_title.setText(getString(R.string.jmmd_title));

        TextView nv_left_function = (TextView)findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        svd_et_vipid=findViewById(R.id.svd_et_vipid);
        svd_et_viplevel=findViewById(R.id.svd_et_viplevel);
        svd_et_vipregion=findViewById(R.id.svd_et_vipregion);
        svd_et_viparea=findViewById(R.id.svd_et_viparea);
        svd_et_mobile_number=findViewById(R.id.svd_et_mobile_number);
        svd_et_name=findViewById(R.id.svd_et_name);
        svd_et_gender=findViewById(R.id.svd_et_gender);
        svd_et_birthday=findViewById(R.id.svd_et_birthday);
        svd_et_email=findViewById(R.id.svd_et_email);
        svd_et_address=findViewById(R.id.svd_et_address);

        // The comparison ignores case, so "TOPCO" also hides the rows; refreshUI still fills the
        // hidden region and area fields.
        if ("topco".equalsIgnoreCase(getString(R.string.productcode))) {
            LinearLayout svd_ll_vipregion=(LinearLayout) this.findViewById(R.id.svd_ll_vipregion);
            svd_ll_vipregion.setVisibility(View.GONE);
            LinearLayout svd_ll_viparea=(LinearLayout) this.findViewById(R.id.svd_ll_viparea);
            svd_ll_viparea.setVisibility(View.GONE);

        }

        //display the UI
        refreshUI();
        //register the receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(StoreAppReceiver.RECEIVER_VIP_UPDATE);
        // Registered after the first refreshUI, so the first draw uses the record loaded above.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver, and because no
        // handler is given, onReceive runs on the main thread and may touch the views.
        ContextCompat.registerReceiver(context,revciver_VIP_Update, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so super.onDestroy still runs.
        try {
            unregisterReceiver(revciver_VIP_Update);
        }catch (Exception ex)
        {}
        super.onDestroy();
    }
    //all the onClickListener goes here
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nv_left_function) {
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    //all the private method definition goes here

    //refresh the display
    private void refreshUI() {
        // A broadcast can arrive while the activity is finishing or already destroyed, so the
        // views are left alone in that case.
        if (context.isFinishing() || context.isDestroyed())
            return;
        // Dates print in the engine's custom-info time zone, not the device's, so
        // mStoreAppCustomInfo must be set. The zone decides the day shown: an instant at 23:30 on
        // 1990-05-01 UTC prints as 1990-05-02 in a UTC+8 zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);
        svd_et_vipid.setText(myVIPInfo.strVIPId);
        // Each field is disabled right after it is filled, which keeps the whole screen
        // display-only.
        svd_et_vipid.setEnabled(false);
        svd_et_viplevel.setText(myVIPInfo.strLevel);
        svd_et_viplevel.setEnabled(false);
        svd_et_vipregion.setText(myVIPInfo.strRegion);
        svd_et_vipregion.setEnabled(false);
        svd_et_viparea.setText(myVIPInfo.strArea);
        svd_et_viparea.setEnabled(false);
        svd_et_mobile_number.setText(myVIPInfo.strMobile);
        svd_et_mobile_number.setEnabled(false);
        svd_et_name.setText(myVIPInfo.strName);
        svd_et_name.setEnabled(false);
        // Gender is shown through the enum's localized string, so eGender has to be non-null.
        svd_et_gender.setText(myVIPInfo.eGender.getLocalizedString(context));
        svd_et_gender.setEnabled(false);
        // A missing birthday clears the field; calling getTime on a null calendar would throw.
        if (myVIPInfo.cBirthday!=null)
        {
            svd_et_birthday.setText(sdf.format(myVIPInfo.cBirthday.getTime()));
        }
        else
        {
            svd_et_birthday.setText("");
        }
        svd_et_birthday.setEnabled(false);
        svd_et_email.setText(myVIPInfo.strEmail);
        svd_et_email.setEnabled(false);
        svd_et_address.setText(myVIPInfo.strAddress);
        svd_et_address.setEnabled(false);
    }
    //all the receivers(system) goes here
    private class Receiver_VIP_Update extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The record is reloaded from storage rather than read from the intent, so the
            // broadcast only signals that the record changed.
            myVIPInfo = StoreAppUtils.getVIPUserInfo(getString(R.string.productcode));
            refreshUI();
        }
    }
}
