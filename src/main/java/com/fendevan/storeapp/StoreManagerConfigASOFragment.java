/*
 * Shows a settings screen that explains how the device works as a shared sign-in account, and lets
 * the user pick how often signed-in operator accounts are forced to log out. onCreate loads the
 * shared custom-info engine and the current user info, or sends the user home when no custom info
 * is loaded. onCreateView inflates the layout once and keeps it, and initUI builds two styled
 * explanation texts and connects the radio group. Each radio change writes the chosen minute count
 * into myInfo and saves it at once through StoreAppUtils.updateMyInfo.
 */
package com.fendevan.storeapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.view.RadioGridGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class StoreManagerConfigASOFragment extends Fragment implements View.OnClickListener, Refreshable {

    /**
     * Argument key for the screen title; onCreate reads the same key, "title", from the fragment
     * arguments.
     */
    public static final String TITLE = "title";

    /**
     * Host activity, set in onCreate and again in onCreateView; used for colours, finishing the
     * screen and saving user info.
     */
    private FragmentActivity context=null;
    private View contentView=null;
    /**
     * Re-entry guard for onClick: while true, further clicks are dropped; onResume clears it
     * again.
     */
    private Boolean bRunningLastclick = false;

    private StoreAppCustomInfoProcessEngine dataEngine=null;
    /**
     * Current user info; its iASOAutoLogoutMinutes field is both shown by and changed through the
     * radio group.
     */
    private StoreAppGeneralUserInfo myInfo=null;
    private String strTitle="";

    private TextView nv_left_function=null, nv_title = null;
    private RadioGridGroup rgg_asologout=null;
    private TextView tv_asologoutdesc=null;
    private TextView tv_asologindesc=null;

    private RefreshUIHandler refreshUIHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine lookup and the user info below both need the host activity, so it is captured
        // first.
        context = getActivity();
        refreshUIHandler = new RefreshUIHandler(this);
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // Without loaded custom info the screen cannot build its text, so it returns home,
        // finishes the activity and skips the title and user-info setup.
        if(dataEngine.mStoreAppCustomInfo == null){
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }
        // handle fragment arguments
        Bundle args = getArguments();
        if(args != null){
            strTitle = args.getString("title", "");
        }
        // Falls back to the title "設定" when the argument is missing or empty.
        if(strTitle.length() ==0){
            strTitle = "設定";
        }
        myInfo = StoreAppUtils.getMyUserInfo(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        // The inflated view is kept across view recreation, so initUI runs only on the first
        // inflation and listeners are attached once.
        if(contentView == null){
            contentView = inflater.inflate(R.layout.storeapp_config_aso, container, false);
            // initUI reads the engine's custom info, so it is skipped when that info is missing.
            if(dataEngine.mStoreAppCustomInfo != null)
                this.initUI();
        }else{
            // A kept view may still sit in its old container; removing it from there lets it be
            // returned again without a second-parent error.
            if(contentView.getParent()!=null)
                ((FrameLayout)contentView.getParent()).removeAllViews();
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
        // Clears any click guard left set, so the back button works after the screen returns.
        bRunningLastclick = false;
        refreshUI();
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
        // Dropping the cached view makes the next onCreateView inflate and initialise a fresh
        // layout.
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Test-and-set of the guard is done as one step so a second click is ignored while the
        // first is handled.
        synchronized (bRunningLastclick){
            if(bRunningLastclick){
                return;
            }else{
                bRunningLastclick = true;
            }
        }
        // Only the navigation bar's left button is handled, and it closes the host activity.
        if(v.getId() == R.id.nv_left_function){
            context.finish();
        }

        // The guard is released after handling, so later clicks are accepted again.
        synchronized (bRunningLastclick){
            bRunningLastclick = false;
        }
    }

    /**
     * Wires the navigation bar, builds the two description texts, and sets the radio group from
     * myInfo before attaching its save listener.
     */
    private void initUI(){
        RelativeLayout navigationbar = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
        navigationbar.setVisibility(View.VISIBLE);
        nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setText(strTitle);
        nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        rgg_asologout = contentView.findViewById(R.id.rgg_asologout);
        tv_asologoutdesc = contentView.findViewById(R.id.tv_asologoutdesc);
        tv_asologindesc = contentView.findViewById(R.id.tv_asologindesc);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();


        // 啟用 署名 功能
        spannableStringBuilder.append("啟用 ");
        // Each span covers pos to pos plus the length of the text just appended; for example "署名"
        // is 2 characters, so pos+2 ends exactly at its end.
        int pos = spannableStringBuilder.length();
        spannableStringBuilder.append("署名").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), pos, pos + 2, 0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+2,0);
        spannableStringBuilder.append(" 功能，代表 ");
        // 此一裝置
        pos = spannableStringBuilder.length();
        spannableStringBuilder.append("此一裝置").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), pos, pos + 4, 0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+4,0);
        spannableStringBuilder.append(" 將以\n");
        pos = spannableStringBuilder.length();
        spannableStringBuilder.append("〔公共帳號〕").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), pos, pos + 6, 0);
        spannableStringBuilder.append(" 的形式，在現場供");
        // 多位作業人員
        pos = spannableStringBuilder.length();
        // The newline is inside the styled text: 3 characters, a newline and 3 more make 7, so
        // pos+7 bolds and underlines both lines.
        spannableStringBuilder.append("多位作\n業人員");
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+7,0);
        spannableStringBuilder.setSpan(new UnderlineSpan(),pos,pos+7,0);
        spannableStringBuilder.append("交替使用。\n\n");
        // 作業人員可設定 作業帳號 ，擁有專屬的 簡稱 及 代表色
        spannableStringBuilder.append("作業人員可設定");
        pos = spannableStringBuilder.length();
        spannableStringBuilder.append("作業帳號").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), pos, pos + 4, 0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+4,0);
        spannableStringBuilder.append("，擁有專屬\n的 簡稱 及 代表色。");

        // 本裝置將於每日凌晨五點，強制將系統重置為 無署名 狀態。
        spannableStringBuilder.append("\n\n本裝置將於每日凌晨五點，");
        pos = spannableStringBuilder.length();
        spannableStringBuilder.append("強制").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), pos, pos + 2, 0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+2,0);
        pos = spannableStringBuilder.length();
        // "將系統\n重置為 " is 3 characters, a newline, 3 characters and a space, giving the 8 used as
        // the bold span length.
        spannableStringBuilder.append("將系統\n重置為 ").setSpan(new StyleSpan(Typeface.BOLD),pos,pos + 8,0);
        pos = spannableStringBuilder.length();
        spannableStringBuilder.append("無署名").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), pos, pos + 3, 0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+3,0);
        pos = spannableStringBuilder.length();
        spannableStringBuilder.append(" 狀態。").setSpan(new StyleSpan(Typeface.BOLD),pos,pos+4,0);

        // 您可以選擇自營業時間
        spannableStringBuilder.append("\n\n您可以選擇自營業時間 ");
        // 截取第一個 開啟 時間
        ArrayList<IWorkdayJudgement> alWorkDayFilter = dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String strOpenTime="";
        if(alWorkDayFilter.size()>0){
            ArrayList<StoreOpenHours> openHours = alWorkDayFilter.get(0).getOpenHours();
            if(openHours.size()>0){
                // Formats the start time as 24-hour HH:mm; a start of 10:30 shows as "10:30".
                strOpenTime=sdf.format(openHours.get(0).getStartTime().getTime());
            }
        }
        // When either list is empty no time was found, and "09:00" is shown instead.
        if(strOpenTime.length()==0){
            strOpenTime = "09:00";
        }
        // 09:00(變數) 開始，將
        pos=spannableStringBuilder.length();
        spannableStringBuilder.append(strOpenTime);
        // The spans use strOpenTime.length(), so they still fit if the time string has another
        // length.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)),pos,pos+strOpenTime.length(),0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+strOpenTime.length(),0);
        spannableStringBuilder.setSpan(new UnderlineSpan(),pos,pos+strOpenTime.length(),0);
        spannableStringBuilder.append(" 開始，將\n登入中的作業帳號 ");
        pos = spannableStringBuilder.length();
        spannableStringBuilder.append("強制登出").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)),pos,pos+4,0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+4,0);
        spannableStringBuilder.append(" 的頻率。\n\n");
        // 自動署名：藉由【定期強制登出】。本裝置可以提供自動署名的功能,讓現場運作時,已登入作業帳號的作業人員,在指定流程的結尾，不再需要每次都要通過署名作業，加快運作效率。
        pos= spannableStringBuilder.length();
        spannableStringBuilder.append("自動署名").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), pos, pos + 4, 0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+4,0);
        spannableStringBuilder.append("：藉由【定期強制登出】。本\n裝置可以提供自動署名的功能,讓現場\n運作時,已登入作業帳號的作業人員,\n在指定流程的結尾");
        pos = spannableStringBuilder.length();
        spannableStringBuilder.append("，不再需要每次都要\n通過署名作業").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),pos,pos+16,0);
        spannableStringBuilder.append("，加快運作效率。");
        spannableStringBuilder.append("\n\n這個設定也可以保護已署名登入的作業\n人員忘記登出，以致於長期被不經意\n冒用的情形。");

        tv_asologoutdesc.setText(spannableStringBuilder);
        // The builder is reused for the second text; clearing removes both its characters and its
        // spans.
        spannableStringBuilder.clear();
        // 操作指定流程時，在無署名的狀態下若是〖臨時忘記密碼〗
        // 或是【尚未新增作業帳號】,流程作業人員 可以即時新增作業帳號，毋需中斷操作流程。
        spannableStringBuilder.append("操作");
        pos=spannableStringBuilder.length();
        spannableStringBuilder.append("指定流程").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)),pos,pos+4,0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+4,0);
        spannableStringBuilder.append("時，在無署名的\n狀態下若是〖臨時忘記密碼〗\n或是【尚未新增作業帳號】,\n流程作業人員 可以");
        pos=spannableStringBuilder.length();
        // "即時新增作\n業帳號" is 5 characters, a newline and 3 more, which gives the span length 9.
        spannableStringBuilder.append("即時新增作\n業帳號").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)),pos,pos+9,0);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),pos,pos+9,0);
        spannableStringBuilder.append("，毋需中斷操作流程。");
        // 本裝置認定的營業時段開始時點，是您在【網路訂位時段】鎖設定的第一個時點。
        spannableStringBuilder.append("\n\n本裝置認定的營業時段開始時\n點,是您在【網路訂位時段】\n鎖設定的第一個時點。");
        tv_asologindesc.setText(spannableStringBuilder);

        // Only 60, 120, 180, 240, 360 and 480 minutes have buttons; 0 and any other value select
        // "none" on screen, while the stored value is left as it is until the user picks an
        // option.
        switch (myInfo.iASOAutoLogoutMinutes){
            case 60:
                rgg_asologout.check(R.id.rb_asologout_1hr);
                break;
            case 120:
                rgg_asologout.check(R.id.rb_asologout_2hr);
                break;
            case 180:
                rgg_asologout.check(R.id.rb_asologout_3hr);
                break;
            case 240:
                rgg_asologout.check(R.id.rb_asologout_4hr);
                break;
            case 360:
                rgg_asologout.check(R.id.rb_asologout_6hr);
                break;
            case 480:
                rgg_asologout.check(R.id.rb_asologout_8hr);
                break;
            case 0:
                // passthrough
            default:
                rgg_asologout.check(R.id.rb_asologout_none);
        }
        // Set after the initial check call, so restoring the stored value does not trigger a save.
        rgg_asologout.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.rb_asologout_1hr:
                    myInfo.iASOAutoLogoutMinutes = 60;
                    break;
                case R.id.rb_asologout_2hr:
                    myInfo.iASOAutoLogoutMinutes = 120;
                    break;
                case R.id.rb_asologout_3hr:
                    myInfo.iASOAutoLogoutMinutes = 180;
                    break;
                case R.id.rb_asologout_4hr:
                    myInfo.iASOAutoLogoutMinutes = 240;
                    break;
                case R.id.rb_asologout_6hr:
                    myInfo.iASOAutoLogoutMinutes = 360;
                    break;
                case R.id.rb_asologout_8hr:
                    myInfo.iASOAutoLogoutMinutes = 480;
                    break;
                // Choosing "none" or any unknown id stores 0 minutes.
                case R.id.rb_asologout_none:
                    // passthrough
                default:
                    myInfo.iASOAutoLogoutMinutes = 0;
                    break;
            }
            // Each selection is saved right away; there is no separate save step when leaving the
            // screen.
            StoreAppUtils.updateMyInfo(context,myInfo);

        });
    }

    @Override
    public void refreshUI(EnumUICommand enumUICommand, Object data) {
        refreshUI();
    }

    private void refreshUI(){
        // Returns early when the fragment is not attached to an activity, so a late refresh from
        // the handler does not touch views.
        if(!this.isAdded()){
            return;
        }
    }
}
