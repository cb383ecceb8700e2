/*
 * Hosts one fragment in the R.id.fragment container, picking its class by the name passed in the
 * launching intent's extras. onCreate registers a keyboard layout listener, builds a gesture
 * detector, initialises StoreAppConfig, reads the extras and registers two result launchers, and
 * only then calls initUI to load the fragment. Activity results, permission results, back presses
 * and keyboard show or hide events are all forwarded to whatever fragment currently sits in that
 * container. dispatchTouchEvent feeds each touch to the gesture detector unless a child has asked
 * it not to, and closes the soft keyboard when a touch lands outside the focused EditText.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.ISoftKeyboardDetectable;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.listeners.FinishActicityWhenLRFlingGestureListener;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;

public class StoreAppLandscapeFragmentActivity extends FragmentActivity
        implements View.OnClickListener {
    /**
     * Extra keys read in onCreate; the FRAGMENTCLASSNAME value must be a fully qualified class
     * name, because initUI passes it to Class.forName.
     */
    public static String TITLE = "title";
    public static String FRAGMENTCLASSNAME = "fragmentclassname";
    private Activity context;
    private String strTitle = "";
    private String strFragmentClassName = "";
    private Intent intent = null;
    private Fragment currentFragment;
    private GestureDetector mDetector;
    /**
     * Runs on the main looper and clears disallowInterceptTouchEvent, so a request from
     * requestDisallowInterceptTouchEvent lasts for only one dispatched touch event.
     */
    private Handler recoverDisallowInterceptTouchEventHandler;
    private boolean disallowInterceptTouchEvent = false;
    private ActivityResultLauncher<Intent> activityResultLauncher;
    private ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * Read only by forceBack to choose between returning to the main activity and simply
     * finishing.
     */
    public boolean forceBackToList=false;
    private ViewGroup rootLayout;

    /**
     * onResume sets keyboardTop to half the display height and resets keyboardHeight to 0; the
     * layout listener then keeps keyboardHeight at 0 while the keyboard is hidden.
     */
    public int keyboardTop = 0;
    public int keyboardHeight = 0;
    // Stays set from ACTION_DOWN so the rest of the gesture reaches the detector
    private boolean bSendTouchEvent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storeapp_fragmenactivity);
        context = this;

        rootLayout = findViewById(R.id.fragment);
        // Removed again in onDestroy; the listener reads rootLayout, so it has to be registered
        // after rootLayout is found.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);


        mDetector = new GestureDetector(context, new FinishActicityWhenLRFlingGestureListener(context));

        // Enum.valueOf throws when the resource string names no EnumVIPSystem constant, and the
        // catch below then leaves Amst in place.
        EnumVIPSystem vipSystem=EnumVIPSystem.Amst;
        try
        {
            vipSystem=Enum.valueOf(EnumVIPSystem.class, this.getString(R.string.vip_system_type));
        }
        catch (Exception ex)
        {
            // unknown type: keep the default
        }
        // Runs before initUI, so the configuration is already set when the fragment is created.
        StoreAppConfig.InitialConfig(
                this,
                this.getString((R.string.network_mode)),
                this.getString((R.string.sip_port)),
                this.getString((R.string.tcp_mode)),
                this.getString((R.string.productcode)),
                vipSystem
        );

        this.intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle){
                // A missing key gives an empty name, which makes Class.forName fail in initUI, so
                // no fragment is loaded.
                strTitle = bundle.getString(TITLE,"");
                strFragmentClassName = bundle.getString(FRAGMENTCLASSNAME,"");
            }
            bundle=this.intent.getExtras();
        }

        recoverDisallowInterceptTouchEventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                disallowInterceptTouchEvent = false;
            }
        };

        // Each result reaches the current fragment with request code 0, so a fragment cannot tell
        // two different launches apart by their code.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
                        if (fragment != null) {
                            fragment.onActivityResult( 0, result.getResultCode(),result.getData());
                        }


                    }
                });
        // The fragment receives request code 0 and a one-element array holding an empty permission
        // name, so it has to know which permission it asked for.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
                    // A granted permission is passed on as PERMISSION_GRANTED, a refused one as PERMISSION_DENIED
                    int deniedInt = PackageManager.PERMISSION_DENIED;
                    if (granted) {
                        deniedInt = PackageManager.PERMISSION_GRANTED;
                    }
                    int[] grantResult = {deniedInt};
                    if (fragment != null) {
                        fragment.onRequestPermissionsResult( 0, new String[]{""},grantResult);
                    }
                });


        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        keyboardHeight = 0;
        // Only a starting value until the keyboard listener runs; for example, a 2400 px tall
        // display gives 1200.
        keyboardTop = dm.heightPixels / 2;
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
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        super.onDestroy();
    }

    /**
     * Lets fragments start activities through this activity's launcher, so their results come back
     * through the forwarding callback above.
     */
    public void launchForActivityResult(Intent intent) {
        activityResultLauncher.launch(intent);
    }

    public void requestPermissionForActivityResult(String permission) {
        requestPermissionLauncher.launch(permission);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nv_left_function) {
           finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one back-stack entry the top entry is popped; otherwise a fragment
        // implementing FragmentOnBackPressedListener decides what happens, and any other fragment,
        // or none, finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {

            Fragment fragment = this.findCurrentFragmet();
            if ( (fragment!=null) && (fragment instanceof FragmentOnBackPressedListener))
            {
                FragmentOnBackPressedListener fragmentOnBackPressedListener=(FragmentOnBackPressedListener)fragment;

                fragmentOnBackPressedListener.fragmentOnBackPressed();
            }
            else
            {
                finish();
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction()==MotionEvent.ACTION_DOWN)
        {
            bSendTouchEvent=true;
        }

        // Instead of the real event, the detector gets a synthetic ACTION_CANCEL at (0,0), which
        // ends its current gesture; clearing bSendTouchEvent keeps the rest of this gesture away
        // from it until the next ACTION_DOWN, and the queued message clears the disallow flag
        // afterwards.
        if (disallowInterceptTouchEvent || (!bSendTouchEvent)) {
            bSendTouchEvent=false;
            MotionEvent motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            mDetector.onTouchEvent(motionEvent);
            recoverDisallowInterceptTouchEventHandler.sendEmptyMessage(0);
        } else {
            mDetector.onTouchEvent(ev);
        }

        // Only the first touch of a gesture is checked; its raw screen coordinates are compared
        // with the focused EditText's global visible rectangle.
        if (ev.getAction()==MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d("focus","touchevent");
                    }
                    AmstUtils.close_soft_keyboard(context);
                }
            }
        }
        // The event is always passed on to the view hierarchy, whatever the gesture detector did
        // with it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A child can call this with true to keep the next touch event away from the gesture detector;
     * dispatchTouchEvent then queues a reset to false.
     */
    public void requestDisallowInterceptTouchEvent(boolean disallowInterceptTouchEvent) {
        this.disallowInterceptTouchEvent = disallowInterceptTouchEvent;
    }

    public Fragment findCurrentFragmet(){
        return getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP, an existing main activity is
     * brought forward and the activities above it are cleared, instead of a new copy being
     * started.
     */
    public void forceBack(){
        if (forceBackToList){
            Intent intent=new Intent(context, MyApplication.MainActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
           context.startActivity(intent);

        }else {
            context.finish();
        }
    }

    public void pressNext() {
        Fragment fragment = findCurrentFragmet();
        // Does nothing unless the hosted fragment is a StoreAppBookingInfoFragment.
        if (fragment instanceof StoreAppBookingInfoFragment){
           ((StoreAppBookingInfoFragment)fragment).pressNextBtn();
        }
    }

    private void initUI() {
        if (BuildConfigWrapper.inDebug()) {
            Log.d("Dev", "AmstUtils.FragmentTran("+strFragmentClassName +") ");

        }
        // The whole launching extras bundle goes to the fragment as its arguments; any failure,
        // such as an unknown class name, is swallowed by the catch.
        try {
            if (null != intent){
                AmstUtils.FragmentTran(Class.forName(this.strFragmentClassName),this.getSupportFragmentManager(),R.id.fragment,
                        intent.getExtras());
            }else {
                AmstUtils.FragmentTran(Class.forName(this.strFragmentClassName),this.getSupportFragmentManager(),R.id.fragment,
                        null);
            }

        }
        catch (Exception ex){
            // fragment class could not be loaded: nothing is shown
        }

    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Compares the full root view height with the container's height. For example, root
            // 2000, container 1200 and content top 80 give a difference of 800 above 80, so
            // keyboardHeight becomes 720; a difference no larger than the top offset counts as
            // hidden.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

            Window rootWindow = getWindow();
            View rootView = rootWindow.findViewById(android.R.id.content);
            int top = rootView.getTop();

            // This runs on every global layout pass, so the broadcasts can repeat while the
            // keyboard state stays the same.
            if (heightDiff <= top) {
                onHideKeyboard();
                keyboardHeight = 0;
                AmstUtils.BroadcastMessage(context,"KeyboardWillHide",null);
            } else {
                keyboardHeight = heightDiff - top;
                 onShowKeyboard(keyboardHeight);
                AmstUtils.BroadcastMessage(context,"KeyboardWillShow",null);
            }
        }
    };

    /**
     * Only a fragment implementing ISoftKeyboardDetectable is told; any other fragment is skipped
     * without error.
     */
    private void onShowKeyboard(int keyboardHeight) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            if (fragment instanceof ISoftKeyboardDetectable) {
                ISoftKeyboardDetectable iSKD = (ISoftKeyboardDetectable) fragment;
                iSKD.onShowKeyboard(keyboardHeight);
            }
        }

    }

    /**
     * Mirrors onShowKeyboard, and runs before keyboardHeight is reset to 0, so the fragment is
     * notified before the height changes.
     */
    private void onHideKeyboard() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            if (fragment instanceof ISoftKeyboardDetectable) {
                ISoftKeyboardDetectable iSKD =(ISoftKeyboardDetectable)fragment;
                iSKD.onHideKeyboard();
            }
        }
    }

}
