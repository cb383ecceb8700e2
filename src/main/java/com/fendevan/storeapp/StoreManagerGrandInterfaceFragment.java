/*
 * Shows the phone field and the gesture help, and registers the field with the hosting
 * StoreAppGrandInterfaceFragmentActivity so its gesture listener can read the number. The
 * keyboard's search or done action, or a down swipe from the host, runs enterSearchMode.
 * enterSearchMode starts StoreAppFragmentActivity with the booking list in GRAND_SEARCH mode and
 * the trimmed number. onCreate sends the user back to the home activity and finishes when the
 * store's custom info is not loaded. The view is inflated once per fragment instance and
 * reattached on later onCreateView calls.
 */
package com.fendevan.storeapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

/**
 * Front-desk screen hosted by StoreAppGrandInterfaceFragmentActivity. It holds one phone number
 * field; the host's GrandInterfaceGestureListener reads that field and turns swipes into actions:
 * up opens a new booking with the number, left opens the grand list (number starting with 0) or
 * the table board, right goes back, and down calls enterSearchMode here.
 */
public class StoreManagerGrandInterfaceFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity context;
    private View contentView = null;
    private StoreAppCustomInfoProcessEngine dataEngine;

    private TextView nv_title;
    private TextView nv_left_function;
    private EditText et_phone;
    private TextView tv_header;

    /**
     * Set while a click is handled so a second click in the meantime is ignored; onResume resets
     * it for a page that comes back.
     */
    private Boolean bRunningLastclick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // The screens opened from here all need the store's custom info.
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_grandinterface, container, false);
            initUI();
        } else {
            // A kept view still attached to an old parent, assumed to be a FrameLayout, is
            // detached before it is returned again.
            if (contentView.getParent() != null) {
                ((FrameLayout) contentView.getParent()).removeAllViews();
            }
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        bRunningLastclick = false;
    }

    @Override
    public void onDestroy() {
        // Dropping the view here makes a new lifecycle inflate a new view and register a new field
        // with the host.
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) {
                return;
            }
            bRunningLastclick = true;
        }
        // Only the back button is wired to this listener, and it closes the host activity.
        if (v.getId() == R.id.nv_left_function) {
            context.finish();
        }
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    private void initUI() {
        RelativeLayout navigationbar = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
        navigationbar.setVisibility(View.VISIBLE);
        nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setText("前台介面");
        nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        tv_header = (TextView) contentView.findViewById(R.id.tv_header);
        tv_header.setText("輸入來客電話後滑動畫面：\n"
                + "↑ 上滑：以此電話新增訂位\n"
                + "↓ 下滑：搜尋此電話的訂位\n"
                + "← 左滑：電話以 0 開頭時開啟訂位列表，否則開啟桌況\n"
                + "→ 右滑：返回");

        et_phone = (EditText) contentView.findViewById(R.id.et_phone);
        // The phone input type makes the keyboard offer digits and dial symbols.
        et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        et_phone.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either action starts the search, so it works whichever action the keyboard
                // sends.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    enterSearchMode();
                    return true;
                }
                return false;
            }
        });
        // The gesture listener reads the typed number from this field.
        if (context instanceof StoreAppGrandInterfaceFragmentActivity) {
            ((StoreAppGrandInterfaceFragmentActivity) context).setGetPhoneNumberTextView(et_phone);
        }
    }

    /**
     * Searches the open bookings (requested, reserved, tension) by the typed number: the booking
     * list in GRAND_SEARCH mode matches it against the receiver's and the issuer's mobile. With no
     * number typed yet, the field takes the focus and the keyboard opens for it.
     */
    public void enterSearchMode() {
        // Nothing happens while the fragment is detached or before initUI has found the field.
        if (!isAdded() || et_phone == null) {
            return;
        }
        String strPhone = StoreAppUtils.TrimPhoneNumber(et_phone.getText().toString());
        // A number that is empty after trimming opens no search.
        if (strPhone.length() == 0) {
            AmstUtils.RequestViewFocus(context, et_phone, true);
            return;
        }
        // The keyboard is closed before the next screen is started, so it is not left open over
        // that screen.
        AmstUtils.close_soft_keyboard(context, et_phone);
        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
        intent.putExtra(StoreManagerBookingListFragment.ENABLENAVIBAR, true);
        // The mode travels as its ordinal, keyed by the enum's class name, so the booking list
        // must read it the same way and the enum's order must stay fixed.
        intent.putExtra(StoreManagerBookingListFragment.EOpMode.class.getName(), StoreManagerBookingListFragment.EOpMode.GRAND_SEARCH.ordinal());
        intent.putExtra(StoreManagerBookingListFragment.SEARCHSTRING, strPhone);
        context.startActivity(intent);
    }
}
