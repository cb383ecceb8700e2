/*
 * Hosts the store manager booking screen as a single fragment in the R.id.fragment container.
 * onCreate sends the user home and closes when the engine has no custom info. Otherwise it reads
 * an optional title and order id from the intent extras, registers an activity-result launcher and
 * places StoreManagerBookingFragment in the container. Results from that launcher are passed to
 * whichever fragment is in the container. Back first asks the booking fragment to move its pager
 * to the main page and leaves only when it cannot.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;

public class StoreManagerBookingFragmentActivity extends FragmentActivity implements  View.OnClickListener, ActivityResultCallback<ActivityResult> {
    //all the const values(Constants) goes here
    public static String TITLE = "title";
    public static String LOCATEORDERID="locateorderid";
    /**
     * Static, so it holds the launcher of the most recently created instance; each onCreate that
     * passes the data check reassigns it.
     */
    public static ActivityResultLauncher<Intent> activityResultLauncher;
    //all the UI variables goes here
    private Activity context;
    private Fragment currentFragment;
    //all the data variables goes here
    private String strTitle = "";
    private String strLocateOrderId = "";
    private Intent intent=null;
    //all the system methods goes here
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //call the parent anyway
        super.onCreate(savedInstanceState);

        //set display view
        setContentView(R.layout.storeapp_fragmenactivity);

        //init variable
        context = this;

        //check the data
        StoreAppCustomInfoProcessEngine storeAppCustomInfoProcessEngine=StoreAppCustomInfoProcessEngine.GetInstance(this);
        // Without custom info the screen goes home; the return stops onCreate before the launcher
        // is registered and the fragment is added.
        if (storeAppCustomInfoProcessEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(this);
            finish();
            return;
        }
        intent=getIntent();



        if (intent!=null) {
            Bundle extras=intent.getExtras();
            if (extras!=null) {
                // Missing keys default to empty strings, so both fields stay non-null.
                strTitle = extras.getString(TITLE, "");
                strLocateOrderId = extras.getString(LOCATEORDERID, "");
            }
        }
        // An absent or empty title falls back to the default booking title.
        if (strTitle.length()==0)
            strTitle=getString(R.string.sb_title);
        // registerForActivityResult must be called before the activity is started, which is why
        // the call sits in onCreate.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this);

        //wire up the UI
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        MyApplication.MainActivityClass = StoreManagerBookingFragmentActivity.class;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any carried booking model each time the screen returns to the foreground.
        StoreAppBookingModel.setCarriedModel(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The result goes to the fragment currently in the container. Request code 0 is passed
        // because the launcher carries none, and with no fragment in the container the result is
        // dropped.
        Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment!=null)
        {
            fragment.onActivityResult(0,result.getResultCode(),result.getData());
        }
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
        // When setPagerToMainPage returns true, the activity stays open. When it returns false, or
        // when the container holds another fragment or none, the user is sent home and the
        // activity finishes.
        Fragment fragement = findCurrentFragmet();
        if (fragement instanceof StoreManagerBookingFragment)
        {
            if (!((StoreManagerBookingFragment)fragement).setPagerToMainPage())
            {
                AmstUtils.ForceReturnToHomeActivity(context);
                finish();
            }
        }
        else {
            AmstUtils.ForceReturnToHomeActivity(context);
            finish();
        }
    }

    public Fragment findCurrentFragmet() {
        Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.fragment);
        return fragment;
    }
    //all the init methods for UI goes here
    private void initUI() {
        // Adds StoreManagerBookingFragment to R.id.fragment with no arguments.
        AmstUtils.FragmentTran(StoreManagerBookingFragment.class, getSupportFragmentManager(),
                R.id.fragment, null);
    }
}
