/*
 * Hosts a settings screen where the user picks how the table-clearing buffer time is displayed,
 * keeping the choice in the user-info object loaded in onCreate. onCreate fetches the custom-info
 * engine and leaves the activity early when that engine holds no custom info; otherwise it loads
 * the user info. onCreateView inflates the layout once, and initUI wires the navigation bar, the
 * radio group and the sample dot images. Each radio change writes a display type of 1, 2 or 3 into
 * the user info, and onPause saves that object through StoreAppUtils.updateMyInfo.
 */
package com.fendevan.storeapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.view.RadioGridGroup;

public class StoreManagerConfigBufferTimeFragment extends Fragment implements View.OnClickListener, Refreshable {

    public static final String TITLE = "title";

    private FragmentActivity context;
    /**
     * Cached across view recreation so initUI runs only once per fragment instance; onDestroy
     * clears it so a new instance inflates afresh.
     */
    private View contentView = null;

    private RefreshUIHandler refreshUIHandler;
    /**
     * Guards onClick against re-entry; onResume resets it so a flag left set while the fragment
     * was paused cannot block clicks.
     */
    private Boolean bRunningLastclick = false;

    /**
     * Holds the selected display type; null here makes onCreateView return no view at all.
     */
    private StoreAppGeneralUserInfo myInfo;


    private TextView nv_title, nv_left_function;
    private RadioGridGroup rgg_btc;
    private RadioButton rb_btc_remain, rb_btc_diff, rb_btc_all;
    private TextView tv_btc_desc;

    private StoreAppCustomInfoProcessEngine dataEngine;

    private ImageView iv_5min1, iv_5min2;
    private ImageView iv_10min1, iv_10min2;
    private ImageView iv_15min1, iv_15min2;
    private ImageView iv_20min1, iv_20min2;
    private ImageView iv_25min1, iv_25min2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        refreshUIHandler = new RefreshUIHandler(this);

        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // When there is no custom info, the activity is finished and onCreate returns before
        // myInfo is set, so onCreateView then sees a null myInfo and returns null.
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        myInfo = StoreAppUtils.getMyUserInfo(context);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Re-read here because the view can be created again after onCreate, with the activity
        // fetched anew.
        context = getActivity();
        if (myInfo == null) return null;

        // A reused view keeps the listeners and images set by its first initUI call; the cast
        // below expects the old parent to be a FrameLayout.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_buffertimeconfig, container, false);
            initUI();
        } else {
            // Detach the cached view from its old parent before reusing it
            if (contentView.getParent() != null) {
                ((FrameLayout) contentView.getParent()).removeAllViews();
            }
        }

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        bRunningLastclick = false;

        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists whatever radio choice the user made, since the listener only changes the
        // in-memory object.
        StoreAppUtils.updateMyInfo(context, myInfo);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks while a previous click is still being handled
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) return;
            else bRunningLastclick = true;
        }

        // Only the navigation bar's left button is handled; any other view's click just sets and
        // clears the guard.
        if (v.getId() == R.id.nv_left_function) {
            context.finish();
        }

        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }


    private void initUI() {
        RelativeLayout rl_navigationbar = contentView.findViewById(R.id.navigationbar);
        rl_navigationbar.setVisibility(View.VISIBLE);
        nv_title = contentView.findViewById(R.id.nv_title);
        // Built here but filled only after the radio group is wired, then shown in tv_btc_desc.
        SpannableStringBuilder stb = new SpannableStringBuilder();
        String tempTitle = "清桌緩衝時長：如何表達";
        nv_title.setText(tempTitle);
        nv_left_function = contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        rgg_btc = contentView.findViewById(R.id.rgg_btc);
        rgg_btc.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGridGroup group, int checkedId) {
                // Maps rb_btc_remain to 3 and rb_btc_diff to 2, and any other checked id,
                // including rb_btc_all, to 1.
                if (checkedId == R.id.rb_btc_remain){
                    myInfo.iConfigBufferTimeDisplayType = 3;
                } else if (checkedId == R.id.rb_btc_diff){
                    myInfo.iConfigBufferTimeDisplayType = 2;
                } else {
                    myInfo.iConfigBufferTimeDisplayType = 1;
                }
                refreshUI();
            }
        });

        rb_btc_remain = contentView.findViewById(R.id.rb_btc_remain);
        rb_btc_diff = contentView.findViewById(R.id.rb_btc_diff);
        rb_btc_all = contentView.findViewById(R.id.rb_btc_all);

        tv_btc_desc = contentView.findViewById(R.id.tv_btc_desc);

        // Span bounds are taken from the builder length before each append. The heading spans 0 to
        // 6, the newline sits at 6, B spans 7 to 8, "uffer for " runs to 18, N spans 18 to 19,
        // "ext-order " runs to 29 and P spans 29 to 30.
        int left = stb.length();
        stb.append("清桌緩衝時長").setSpan(new StyleSpan(Typeface.BOLD), left, left + 6, 0 /* flags */);
        stb.append("\n");

        left = stb.length();
        stb.append("B").setSpan(new StyleSpan(Typeface.BOLD), left, left + 1, 0 /* flags */);
        stb.append("uffer for ");
        left = stb.length();
        stb.append("N").setSpan(new StyleSpan(Typeface.BOLD), left, left + 1, 0 /* flags */);
        stb.append("ext-order ");
        left = stb.length();
        stb.append("P").setSpan(new StyleSpan(Typeface.BOLD), left, left + 1, 0 /* flags */);
        stb.append("eriod");

        tv_btc_desc.setText(stb);

        // Reverse of the listener mapping: a stored value other than 3 or 2 checks rb_btc_all.
        if (myInfo.iConfigBufferTimeDisplayType == 3){
            rgg_btc.check(R.id.rb_btc_remain);
        } else if (myInfo.iConfigBufferTimeDisplayType == 2){
            rgg_btc.check(R.id.rb_btc_diff);
        } else {
            rgg_btc.check(R.id.rb_btc_all);
        }

        // In the 5, 10 and 15 minute rows only the first image gets a circle and the second is
        // hidden; the 20 and 25 minute rows fill both images.
        iv_5min1 = contentView.findViewById(R.id.iv_5min1); iv_5min2 = contentView.findViewById(R.id.iv_5min2); iv_5min2.setVisibility(View.INVISIBLE);
        iv_5min1.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_maincolor3), 10));
        iv_10min1 = contentView.findViewById(R.id.iv_10min1); iv_10min2 = contentView.findViewById(R.id.iv_10min2); iv_10min2.setVisibility(View.INVISIBLE);
        iv_10min1.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown), 10));
        iv_15min1 = contentView.findViewById(R.id.iv_15min1); iv_15min2 = contentView.findViewById(R.id.iv_15min2); iv_15min2.setVisibility(View.INVISIBLE);
        iv_15min1.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_bean), 10));
        iv_20min1 = contentView.findViewById(R.id.iv_20min1); iv_20min2 = contentView.findViewById(R.id.iv_20min2);
        iv_20min1.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown), 10));iv_20min2.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown), 10));
        iv_25min1 = contentView.findViewById(R.id.iv_25min1); iv_25min2 = contentView.findViewById(R.id.iv_25min2);
        iv_25min1.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_bean), 10));iv_25min2.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown), 10));

        refreshUI();
    }

    @Override
    public void refreshUI(EnumUICommand command, Object data) {
        refreshUI();
    }

    private void refreshUI() {

        // Returns at once when the fragment is not attached, which covers calls that arrive after
        // it has been removed.
        if (!isAdded()) return;

    }

}
