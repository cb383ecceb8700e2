/*
 * Hosts one fragment in the layout's fragment container and relays activity-level events to it;
 * the fragment class is named in the launching intent's extras. onCreate loads StoreAppConfig,
 * reads the title and class name, registers the result launchers and only then calls initUI,
 * because initUI needs the class name already read. A global layout listener infers soft-keyboard
 * visibility from the container's height and forwards show or hide to the current fragment when it
 * implements ISoftKeyboardDetectable. dispatchTouchEvent feeds touches to a GestureDetector built
 * with FinishActicityWhenLRFlingGestureListener unless interception was disallowed, and closes the
 * keyboard when a press lands outside a focused EditText.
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

public class StoreAppFragmentActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Extra keys read in onCreate; the FRAGMENTCLASSNAME value goes to Class.forName in initUI, so
	 * it must be a fully qualified class name.
	 */
	public static String	TITLE						= "title";
	public static String	FRAGMENTCLASSNAME			= "fragmentclassname";

	
	private String			strTitle					= "";
	private String			strFragmentClassName		= "";
	private Intent			intent						= null;
    private Fragment        fragment;
	private GestureDetector	mDetector;
	private Activity		context;
	/**
	 * Set by requestDisallowInterceptTouchEvent and reset to false by
	 * recoverDisallowInterceptTouchEventHandler only after dispatchTouchEvent has cancelled the
	 * detector.
	 */
	private boolean			disallowInterceptTouchEvent = false;

	private Handler			recoverDisallowInterceptTouchEventHandler;
	public boolean			forceBackToList 			= false;

	private ViewGroup		rootLayout;
    public int keyboardTop   = 0;
    public int keyboardHeight   = 0;
    /**
     * Set on ACTION_DOWN and cleared when a gesture is cancelled, so after a cancel the detector
     * sees nothing more until the next press, even once disallowInterceptTouchEvent is back to
     * false.
     */
    private boolean bSendTouchEvent = false;

	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Example: root view 2400 px, container 1500 px, content top 80 px gives heightDiff
			// 900, so the keyboard counts as shown with height 820; with the container at 2320 px
			// the diff is 80, not above 80, so it counts as hidden.
			int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
			// The content view's top offset stands in as the status bar height, so a difference no
			// larger than it is treated as no keyboard.
			int statusBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            // This runs on every layout pass, so the fragment callbacks and broadcasts repeat on
            // each pass, not only when visibility changes.
            if (heightDiff <= statusBarHeight) {
                onHideKeyboard();
                keyboardHeight = 0;
                AmstUtils.BroadcastMessage(context, "KeyboardWillHide", null);
            }
            else {
                keyboardHeight = heightDiff - statusBarHeight;
                onShowKeyboard(keyboardHeight);
                AmstUtils.BroadcastMessage(context, "KeyboardWillShow", null);
            }
		}
	};
    private ActivityResultLauncher<Intent> activityResultLauncher;
    private ActivityResultLauncher<String> requestPermissionLauncher;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storeapp_fragmenactivity);
		context = this;

		// The fragment container is also the view measured for keyboard detection.
		rootLayout =  findViewById(R.id.fragment);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
		mDetector = new GestureDetector(context, new FinishActicityWhenLRFlingGestureListener(context));
        // Kept as Amst when the resource string names no constant; Enum.valueOf then throws
        // IllegalArgumentException, which the empty catch swallows.
        EnumVIPSystem systemType = EnumVIPSystem.Amst;
        try
        {
            systemType = Enum.valueOf(EnumVIPSystem.class, getString(R.string.vip_system_type));
        }
        catch(Exception ex)
        {}

        StoreAppConfig.InitialConfig(this, getString(R.string.network_mode), getString(R.string.sip_port), getString(R.string.tcp_mode), getString(R.string.productcode), systemType);
		intent = getIntent();

		// Without extras both strings stay empty, so Class.forName in initUI throws, the exception
		// is caught and no fragment is added.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				strTitle = bundle.getString(TITLE, "");
				strFragmentClassName = bundle.getString(FRAGMENTCLASSNAME, "");
			}
			intent.getExtras();
		}

		// Resetting through the main looper delays the flag's reset until the current dispatch has
		// finished.
		recoverDisallowInterceptTouchEventHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				disallowInterceptTouchEvent = false;
			}
		};

        // Launchers must be registered here, before the activity reaches STARTED; the result goes
        // to the fragment in the container with request code 0, whatever request started it.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.fendevan.storeapp.R.id.fragment);
                if(fragment != null)
                    fragment.onActivityResult(0, result.getResultCode(), result.getData());
            }
        });
        // The boolean grant result is turned into the one-element arrays
        // onRequestPermissionsResult expects, with an empty permission name and request code 0.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.fendevan.storeapp.R.id.fragment);
            int[] grantResult = {isGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED};
            if(fragment != null)
                fragment.onRequestPermissionsResult(0, new String[]{""}, grantResult);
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
        DisplayMetrics metrics   = context.getResources().getDisplayMetrics();
        keyboardHeight  = 0;
        // Each resume resets keyboardHeight and puts keyboardTop at half the screen height in
        // pixels, e.g. 1200 for a 2400 px display.
        keyboardTop     = (metrics.heightPixels/2);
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
        // Removed before super so the listener no longer reaches this activity's views once it is
        // destroyed.
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
		super.onDestroy();
	}

    /**
     * Lets the hosted fragment start an activity; the result returns to it through the callback
     * registered in onCreate.
     */
    public void launchForActivityResult(Intent intent)
    {
        activityResultLauncher.launch(intent);
    }

    public void requestPermissionForActivityResult(String permission)
    {
        requestPermissionLauncher.launch(permission);
    }

	@Override
	public void onClick(View v) {
		int iId = v.getId();
		if (iId == R.id.nv_left_function) {
			finish();
		}
	}

    // Pop the back stack if it holds more than one entry, otherwise let the
    // current fragment handle back, or finish.
	@Override
	public void onBackPressed() {
        // A stack holding just one entry is treated like an empty one, so that entry is never
        // popped here.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            Fragment fragment = findCurrentFragmet();
            if (fragment instanceof FragmentOnBackPressedListener) {
                ((FragmentOnBackPressedListener) fragment).fragmentOnBackPressed();
            } else {
                finish();
            }

        }
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // back to list control
        if ( ev.getAction() == MotionEvent.ACTION_DOWN) {
            bSendTouchEvent = true;
        }
		// The detector sees the gesture only if it began with a press and no disallow request is
		// pending.
		if ( disallowInterceptTouchEvent == false && bSendTouchEvent == true ) {
			mDetector.onTouchEvent(ev);
		}
		else {
            bSendTouchEvent = false;
			// A synthetic ACTION_CANCEL at (0,0) makes the detector drop whatever it was tracking
			// for this gesture.
			long downTime = System.currentTimeMillis();
			long eventTime = System.currentTimeMillis();
			int metaState = 0;
			// cancel the fling event from back to list. when touch list, but not touch the item.
			MotionEvent cancel = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_CANCEL, 0, 0, metaState);
			mDetector.onTouchEvent(cancel);
			recoverDisallowInterceptTouchEventHandler.sendEmptyMessage(0);
		}
		// hide keyboard
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				// Raw screen coordinates are compared with the EditText's global visible
				// rectangle, so both are in screen space.
				if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {

					if (BuildConfigWrapper.inDebug()) {
						Log.d("focus", "touchevent");
					}
					AmstUtils.close_soft_keyboard(context);
				}

			}
		}
		// The event always reaches the normal view dispatch, whether or not the detector or
		// keyboard logic used it.
		return super.dispatchTouchEvent(ev);
	}

    /**
     * A request lasts only until the next dispatched event, which clears it through the handler
     * after cancelling the detector.
     */
    public void requestDisallowInterceptTouchEvent(boolean disallow)
    {
      disallowInterceptTouchEvent = disallow;
    }

    public Fragment findCurrentFragmet()
    {
        return getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

	/**
	 * With forceBackToList, MyApplication.MainActivityClass is brought forward with CLEAR_TOP and
	 * SINGLE_TOP, which finishes activities above an existing instance of it; otherwise this
	 * activity just finishes.
	 */
	public void forceBack() {
		if (forceBackToList) {
			Intent intent = new Intent(StoreAppFragmentActivity.this, MyApplication.MainActivityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
		else {
			context.finish();
        }
	}

	/**
	 * Has an effect only when the hosted fragment is a StoreAppBookingInfoFragment.
	 */
	public void pressNext() {
		Fragment fragment = findCurrentFragmet();
		if (fragment instanceof StoreAppBookingInfoFragment) {
			((StoreAppBookingInfoFragment) fragment).pressNextBtn();
		}
    }

	/**
	 * The intent extras become the fragment's arguments; any failure, such as an unknown class
	 * name, is swallowed and leaves the container empty.
	 */
	private void initUI() {
		if (BuildConfigWrapper.inDebug()) {
			Log.d("Jeff", "AmstUtils.FragmentTran(" + strFragmentClassName + ") ");
		}
		try {
			if (intent != null) {
				AmstUtils.FragmentTran(Class.forName(strFragmentClassName), getSupportFragmentManager(),R.id.fragment, intent.getExtras());
			} else {
				AmstUtils.FragmentTran(Class.forName(strFragmentClassName), getSupportFragmentManager(),R.id.fragment, null);
			}
		} catch (Exception e) {
		}
	}

    /**
     * The parameter hides the field of the same name; the value passed is the one just computed by
     * the layout listener.
     */
    private void onShowKeyboard (int keyboardHeight)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null && fragment instanceof ISoftKeyboardDetectable)
        {
            ((ISoftKeyboardDetectable) fragment).onShowKeyboard(keyboardHeight);
        }
    }

    private void onHideKeyboard ()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null && fragment instanceof ISoftKeyboardDetectable)
        {
            ((ISoftKeyboardDetectable) fragment).onHideKeyboard();
        }
    }
}
