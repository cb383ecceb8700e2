/*
 * Fragment screen that edits two settings on the current user's info object: a three-way choice
 * stored as the integer iConfigAutoSolutionNotiType, and a yes/no long-press flag. onCreate
 * fetches the data engine and user info, and sends the user back home if the engine has no data
 * loaded. onCreateView inflates the layout once and initUI binds the controls, whose listeners
 * write straight into myInfo. refreshUI keeps the checkbox in step with the radio choice, and
 * onPause saves myInfo, so every change made on screen is stored when the fragment leaves the
 * foreground.
 */
package com.fendevan.storeapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.view.RadioGridGroup;

public class StoreManagerConfigAutoSolutionFragment extends Fragment implements View.OnClickListener, Refreshable {

    public static final String TITLE = "title";
    private FragmentActivity context;
    private View contentView = null;

    private StoreAppGeneralUserInfo myInfo;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private RefreshUIHandler refreshUIHandler;

    private TextView nv_title, nv_left_function;

    private RadioGridGroup rgg_asnoti;
    private CheckBox cb_asnoti_restrict_longpress;


    private TextView tv_header, tv_footer;

    /**
     * Re-entry guard for onClick; a second click that arrives while one is being handled is
     * dropped. onResume resets it.
     */
    private Boolean bRunningLastclick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // The handler receives this fragment as a Refreshable and calls refreshUI(EnumUICommand,
        // Object) on it.
        refreshUIHandler = new RefreshUIHandler(this);
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);

        // 資料未載入時，返回首頁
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
        context = getActivity();

        if (myInfo == null) {
            return null;
        }

        // The inflated view is kept across view re-creation, so initUI and its listeners run only
        // once per fragment instance. onDestroy clears the view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_configautosolution, container, false);
            initUI();
        } else {
            // A view can have only one parent, so a reused view is detached from its old container
            // before it is returned. Note that removeAllViews clears every child of that
            // container.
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

        // Clears a guard that may be left set from before the pause, so the back button works
        // again.
        bRunningLastclick = false;

        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Store Setting
        if (myInfo != null) {
            StoreAppUtils.updateMyInfo(context, myInfo);
        }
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
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) {
                return;
            }
            bRunningLastclick = true;
        }

        if (v.getId() == R.id.nv_left_function) {
            // The back button ends the hosting activity, which also triggers onPause and the save.
            context.finish();
        }

        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    private void initUI() {
        RelativeLayout rl_navigatuinbar = contentView.findViewById(R.id.navigationbar);
        rl_navigatuinbar.setVisibility(View.VISIBLE);
        nv_title = contentView.findViewById(R.id.nv_title);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        nv_title.setText("自動配座的提示設定");

        nv_left_function = contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        tv_header = contentView.findViewById(R.id.tv_header);
        tv_footer = contentView.findViewById(R.id.tv_footer);

        rgg_asnoti = contentView.findViewById(R.id.rgg_asnoti);

        // 初始化
        if (myInfo.iConfigAutoSolutionNotiType == 2) {
            rgg_asnoti.check(R.id.rb_asnoti_none);
        } else if (myInfo.iConfigAutoSolutionNotiType == 1) {
            rgg_asnoti.check(R.id.rb_asnoti_restrict);
        } else {
            rgg_asnoti.check(R.id.rb_asnoti_default);
        }

        // Writes the reverse mapping back: none is 2, restrict is 1, and anything else is 0. An
        // unexpected stored value is therefore normalised to 0 once the user picks the default
        // option.
        rgg_asnoti.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_asnoti_none) {
                myInfo.iConfigAutoSolutionNotiType = 2;
            } else if (checkedId == R.id.rb_asnoti_restrict) {
                myInfo.iConfigAutoSolutionNotiType = 1;
            } else {
                myInfo.iConfigAutoSolutionNotiType = 0;
            }

            refreshUI();
        });


        cb_asnoti_restrict_longpress = contentView.findViewById(R.id.cb_asnoti_restrict_longpress);
        cb_asnoti_restrict_longpress.setChecked(myInfo.eConfigAutoSolutionRestrictLongPress == EnumYesNo.YES);
        // Any change of checked state, including the programmatic uncheck in refreshUI, is copied
        // into myInfo as YES or NO.
        cb_asnoti_restrict_longpress.setOnCheckedChangeListener((buttonView, isChecked) -> myInfo.eConfigAutoSolutionRestrictLongPress = isChecked ? EnumYesNo.YES : EnumYesNo.NO);


        // RichText
        tv_header = contentView.findViewById(R.id.tv_header);
        int iStart = ssb.length();
        ssb.append("〖關鍵時段〗進行背景擬算後，後續操作");
        // Each hard-coded span length equals the character count of the text appended just before
        // it: 18, then 10, 10 and 8. If a string here is edited, its number must be updated too,
        // or the colour span will cover the wrong characters.
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, iStart + 18, 0);

        iStart = ssb.length();
        ssb.append("若將動用【保留席】，");
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, iStart + 10, 0);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, iStart + 10, 0);
        iStart = ssb.length();
        ssb.append("但不會導致桌位超載時");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iStart, iStart + 10, 0);
        iStart = ssb.length();
        ssb.append("，作業介面應該：");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, iStart + 8, 0);
        tv_header.setText(ssb);


        // The same builder is emptied and reused to build the footer text. Unlike the header, most
        // footer spans take their length from the literal string itself.
        ssb.clear();
        ssb.append("不僅是以");
        iStart = ssb.length();
        int ieStart = iStart + "嚴謹態度".length();
        ssb.append("嚴謹態度");
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ieStart, 0);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ieStart, 0);
        ssb.append("進行");

        iStart = ssb.length();
        ieStart = iStart + "來電開單".length();
        ssb.append("來電開單");
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ieStart, 0);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ieStart, 0);

        ssb.append("作業；即時開桌、配座、換座、挪用....等作業流程，裝置都將會對該關鍵時段進行全場的");
        iStart = ssb.length();
        ssb.append("無風險配座");
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, iStart + "無風險配座".length(), 0);
        ssb.append("擬算，以保障現場作業安全。");


        // 重要
        ssb.append("\n\n");
        iStart = ssb.length();
        ssb.append("＊重大提示");
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, iStart + "＊重大提示".length(), 0);
        ssb.append("：若選桌作業將會導致該時段之 ");

        iStart = ssb.length();
        ssb.append("自動配座，無法 100% 成功");
        // The length 15 counts the spaces and digits in the appended text and must be kept in step
        // with it.
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, iStart + 15, 0);
        ssb.append("時，介面將提供其他的警示，請及早處置。");

        // 嚴重建議
        ssb.append("\n\n");
        iStart = ssb.length();
        ssb.append("＊強烈建議");
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, iStart + "＊強烈建議".length(), 0);
        ssb.append("：請透過〖強制以預先配座流程進行〗項目，針對大型訂單的開單及改單作業，強制以");

        iStart = ssb.length();
        ssb.append("選桌開單");
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, iStart + "選桌開單".length(), 0);
        ssb.append("（或改單）的方式，完成作業流程。透過該流程，您也可以");

        iStart = ssb.length();
        ssb.append("啟動訂金作業。");
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, iStart + "啟動訂金作業。".length(), 0);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, iStart + "啟動訂金作業。".length(), 0);

        // 訂金，加值
        ssb.append("\n\n＊訂金作業 為加值服務，需另行開通。");

        // Set To TextView
        tv_footer.setText(ssb);

        // Sets the checkbox's enabled state to match the initial radio choice before the view is
        // first shown.
        refreshUI();
    }

    @Override
    public void refreshUI(EnumUICommand event_type, Object event_data) {
        refreshUI();
    }

    private void refreshUI() {
        // Skips work when the fragment is detached or when onCreate bailed out without user info,
        // since the checkbox would not exist in that case.
        if (!isAdded() || myInfo == null) {
            return;
        }

        // 啟用嚴謹態度
        if (myInfo.iConfigAutoSolutionNotiType != 1) {
            cb_asnoti_restrict_longpress.setChecked(false);
            cb_asnoti_restrict_longpress.setEnabled(false);
        } else {
            cb_asnoti_restrict_longpress.setEnabled(true);
        }
    }
}
