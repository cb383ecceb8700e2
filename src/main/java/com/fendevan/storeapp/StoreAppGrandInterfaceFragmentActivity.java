/*
 * Hosts StoreManagerGrandInterfaceFragment in the same layout as StoreAppFragmentActivity and
 * shares its keyboard detection, back handling and touch dispatch logic. Unlike that activity, it
 * reads no fragment class from the intent and registers no result launchers. Its GestureDetector
 * is built with GrandInterfaceGestureListener, which is given a main-looper handler; any message
 * on that handler puts the current fragment into search mode when it is a
 * StoreManagerGrandInterfaceFragment. On every start it also records its class in
 * MyApplication.MainActivityClass.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.ISoftKeyboardDetectable;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.listeners.GrandInterfaceGestureListener;

public class StoreAppGrandInterfaceFragmentActivity extends FragmentActivity implements View.OnClickListener {

    private String strTitle                     = "";
    private String strFragmentClassName         = "";
    private Intent intent                       = null;
    private Fragment fragment;
    private GestureDetector mDetector;
    private Activity context;
    private boolean disallowInterceptTouchEvent = false;

    private Handler recoverDisallowInterceptTouchEventHandler;
    public boolean forceBackToList              = false;

    private ViewGroup rootLayout;
    public int keyboardTop                      = 0;
    public int keyboardHeight                   = 0;
    /**
     * Kept as a field so setGetPhoneNumberTextView can pass a view to the listener after onCreate.
     */
    private GrandInterfaceGestureListener mGestureListener;
    private boolean bSendTouchEvent = false;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            // Example: root view 2400 px, container 1500 px, content top 80 px gives heightDiff
            // 900 and keyboardHeight 820; a diff of 80 or less counts as hidden.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int statusBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            // Runs on every layout pass, so the fragment callbacks and broadcasts repeat rather
            // than firing only on change.
            if (heightDiff <= statusBarHeight)
            {
                onHideKeyboard();
                keyboardHeight = 0;
                AmstUtils.BroadcastMessage(context, "KeyboardWillHide", null);
            }
            else
            {
                keyboardHeight = heightDiff - statusBarHeight;
                onShowKeyboard(keyboardHeight);
                AmstUtils.BroadcastMessage(context, "KeyboardWillShow", null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storeapp_fragmenactivity);
        context = this;

        rootLayout = findViewById(R.id.fragment);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        // The handler is the listener's only way back into this activity; messages reach it on the
        // main thread.
        mGestureListener = new GrandInterfaceGestureListener(context, new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage (Message msg)
            {
                super.handleMessage(msg);
                // A message with any other fragment in the container does nothing.
                Fragment fragment = findCurrentFragmet();
                if (fragment instanceof StoreManagerGrandInterfaceFragment)
                {
                    ((StoreManagerGrandInterfaceFragment) fragment).enterSearchMode();
                }
            }
        });
        mDetector = new GestureDetector(context, mGestureListener);

        // Stays Amst if the resource string matches no constant, since the
        // IllegalArgumentException is swallowed.
        EnumVIPSystem systemType = EnumVIPSystem.Amst;
        try
        {
            systemType = Enum.valueOf(EnumVIPSystem.class, getString(R.string.vip_system_type));
        }
        catch (Exception ex)
        {
        }

        StoreAppConfig.InitialConfig(this, getString(R.string.network_mode), getString(R.string.sip_port),
                getString(R.string.tcp_mode), getString(R.string.productcode), systemType);
        intent = getIntent();
        // Clears a disallow request after dispatchTouchEvent has cancelled the detector, running
        // once the current dispatch is done.
        recoverDisallowInterceptTouchEventHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage (Message msg)
            {
                super.handleMessage(msg);
                disallowInterceptTouchEvent = false;
            }
        };
        initUI();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each start writes this class into MainActivityClass, so the most recently started
        // instance decides where forceBack in StoreAppFragmentActivity returns to.
        MyApplication.MainActivityClass = StoreAppGrandInterfaceFragmentActivity.class;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        keyboardHeight = 0;
        // keyboardHeight is reset and keyboardTop set to half the screen height, e.g. 1200 for a
        // 2400 px display.
        keyboardTop = (metrics.heightPixels / 2);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Removed before super so the listener stops reaching this activity's views.
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        int iId = v.getId();
        if (iId == R.id.nv_left_function)
        {
            finish();
        }
    }

    /*
     * Pop the back stack if it holds more than one entry, otherwise let the
     * current fragment handle back, or finish.
     */
    @Override
    public void onBackPressed()
    {
        // One remaining entry is treated like none, so that entry stays and back goes to the
        // fragment or finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
        {
            getSupportFragmentManager().popBackStack();
        } else
        {
            Fragment fragment = findCurrentFragmet();
            if (fragment instanceof FragmentOnBackPressedListener)
            {
                ((FragmentOnBackPressedListener) fragment).fragmentOnBackPressed();
            } else
            {
                finish();
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // back to list control
        if ( ev.getAction() == MotionEvent.ACTION_DOWN)
            bSendTouchEvent = true;
        // Events reach the detector only between a press and the next cancel, and only while no
        // disallow request is pending.
        if (disallowInterceptTouchEvent == false && bSendTouchEvent == true)
        {
            mDetector.onTouchEvent(ev);
        } else
        {
            bSendTouchEvent = false;
            // A synthetic ACTION_CANCEL at (0,0) makes the detector discard the gesture it was
            // tracking.
            long downTime = System.currentTimeMillis();
            long eventTime = System.currentTimeMillis();
            int metaState = 0;
            // cancel the fling event from back to list. when touch list, but
            // not touch the item.
            MotionEvent cancel = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_CANCEL, 0, 0, metaState);
            mDetector.onTouchEvent(cancel);
            // bSendTouchEvent stays false, so the detector gets nothing more until the next
            // ACTION_DOWN, even after this reset.
            recoverDisallowInterceptTouchEventHandler.sendEmptyMessage(0);
        }
        // hide keyboard
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (v instanceof EditText)
            {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw screen coordinates are tested against the focused field's global visible
                // rectangle.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY()))
                {

                    if (BuildConfigWrapper.inDebug())
                    {
                        Log.d("focus", "touchevent");
                    }
                    AmstUtils.close_soft_keyboard(context);

                }

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lasts only until the next dispatched event, which cancels the detector and clears the flag.
     */
    public void requestDisallowInterceptTouchEvent(boolean disallow)
    {
        disallowInterceptTouchEvent = disallow;
    }

    public Fragment findCurrentFragmet()
    {
        return getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private void initUI()
    {

        if (BuildConfigWrapper.inDebug())
        {
            Log.d("Jeff", "AmstUtils.FragmentTran(" + strFragmentClassName + ") ");
        }
        try
        {
            // The fragment is fixed and gets no arguments; the logged class name is always the
            // empty default, and a failure is swallowed, leaving the container empty.
            AmstUtils.FragmentTran(StoreManagerGrandInterfaceFragment.class, getSupportFragmentManager(), R.id.fragment, null);
        } catch (Exception e)
        {
        }
    }

    /**
     * Must be called after onCreate, since mGestureListener is created there.
     */
    public void setGetPhoneNumberTextView(TextView textView)
    {
        mGestureListener.setGetPhoneNumberTextView(textView);
    }

    /**
     * The parameter hides the field; it carries the value the layout listener just stored.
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
