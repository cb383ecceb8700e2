/*
 * A settings screen that lets the user choose which results of single-order matching and of auto
 * seating are kept, writing each choice into the current user's info object and saving it when the
 * fragment pauses. onCreate loads the data engine and user info, and onCreateView builds the view
 * once and reuses it afterwards. initUI fills the styled header texts, applies the stored settings
 * to two radio groups and seven checkboxes, and attaches listeners that write changes back.
 * refreshUI then enables each group's checkboxes only while its radio group is on the partial-keep
 * option, and clears them otherwise.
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

import androidx.annotation.Nullable;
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

public class StoreManagerConfigAutoSolutionTreatFragment extends Fragment implements View.OnClickListener, Refreshable
{
    public static final String TITLE = "title";
    /**
     * Shared engine instance; onCreate only checks that its custom info is loaded before going on.
     */
    private StoreAppCustomInfoProcessEngine dataEngine;
    /**
     * Built with this fragment as its target, so it can reach refreshUI through the Refreshable
     * interface.
     */
    private RefreshUIHandler refreshUIHandler;
    /**
     * In-memory settings edited by every listener in initUI and persisted in onPause; it stays
     * null when onCreate returns early, and the later lifecycle methods check for that.
     */
    private StoreAppGeneralUserInfo myInfo;
    private FragmentActivity context;
    /**
     * Cached inflated layout, reused by later onCreateView calls until onDestroy drops it.
     */
    private View contentView = null;
    /**
     * Click guard set at the start of onClick and cleared at its end, so a click arriving while
     * one is being handled is ignored; onResume also clears it.
     */
    private Boolean bRunningLastclick = false;
    private TextView nv_title;
    private TextView nv_left_function;
    private TextView tv_header0;
    private TextView tv_header1;
    private TextView tv_header2;
    /**
     * The four order-matching keep options, usable only while rgg_ob holds the partial-keep
     * choice.
     */
    private CheckBox cb_ob_keep_deposit_requested;
    private CheckBox cb_ob_keep_over_table_size;
    private CheckBox cb_ob_keep_multi_table;
    private CheckBox cb_ob_keep_just_fit;
    /**
     * Radio choice stored as iConfigMatchingViewUsedType: 1 for partial keep, 0 for keep.
     */
    private RadioGridGroup rgg_ob;
    /**
     * Radio choice stored as iConfigASTreatType, using the same 1/0 encoding as rgg_ob.
     */
    private RadioGridGroup rgg_astreat;
    /**
     * The three auto-seating keep options, usable only while rgg_astreat holds the partial-keep
     * choice.
     */
    private CheckBox cb_ast_keep_multi_table;
    private CheckBox cb_ast_keep_partysizefit;
    private CheckBox cb_ast_keep_hasafterfit;
    //---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
        refreshUIHandler = new RefreshUIHandler(this);
        // Looked up before the null check below, because the check reads the engine's loaded
        // custom info.
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // Without loaded custom info the screen cannot work, so the host activity is finished and
        // myInfo is never assigned.
        if (dataEngine.mStoreAppCustomInfo == null)
        {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }
        // Settings for the current user; every control in initUI starts from these values.
        myInfo = StoreAppUtils.getMyUserInfo(context);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Refreshed here as well, since the host activity reference is taken again each time a
        // view is requested.
        context = this.getActivity();
        // Without loaded user info onCreate has already sent the user home, so no view is built.
        if (myInfo == null)
            return null;
        // The layout is inflated and wired only once; later calls return the same view with the
        // settings it already shows.
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.storeapp_configautosolutiontreat, container, false);
            initUI();
        }
        else
        {
            // An Android view can have only one parent, so the cached view is detached from its
            // old container before being returned; the cast requires that container to be a
            // FrameLayout.
            if (contentView.getParent() != null)
                ((FrameLayout) contentView.getParent()).removeAllViews();
        }
        return contentView;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onStart()
    {
        super.onStart();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears any click guard left over from before the pause, then syncs the checkbox states
        // with myInfo.
        bRunningLastclick = false;
        refreshUI();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onPause()
    {
        super.onPause();
        // The listeners change only the in-memory myInfo, and this call is the point where those
        // changes are handed on for saving.
        StoreAppUtils.updateMyInfo(context,myInfo); // Save data //
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onStop()
    {
        super.onStop();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onDestroy()
    {
        // Drops the cached view so it is not reused once this fragment instance is destroyed.
        contentView = null;
        super.onDestroy();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v)
    {
        // Check and set happen under one lock, so only the first of two overlapping clicks gets
        // past this block.
        synchronized (bRunningLastclick)
        {
            if (bRunningLastclick)
                return;
            bRunningLastclick = true;
        }
        // Only the navigation bar's left button has an action: it closes the host activity.
        if (v.getId() == R.id.nv_left_function)
        {
            context.finish();
        }
        // Releases the guard so the next click is handled.
        synchronized (bRunningLastclick)
        {
            bRunningLastclick = false;
        }
    }

    //---------------------------------------------------------------------------------------------

    private void initUI()
    {
        RelativeLayout rlayout_title = contentView.findViewById(R.id.navigationbar);
        rlayout_title.setVisibility(View.VISIBLE);
        nv_title = contentView.findViewById(R.id.nv_title);
        // One builder is reused for every styled header below and is emptied with clear() before
        // each new text.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        nv_title.setText(getString(R.string.smcf_title21));
        nv_left_function = contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);
        TextView tv_title = contentView.findViewById(R.id.tv_title);
        // Each styled segment records the builder's length before appending, so its spans cover
        // exactly the appended text; here the builder is empty, so the first two-character segment
        // is spanned over 0 to 2 in red bold, and the text appended after it stays unstyled.
        int iStart = ssb.length();
        ssb.append("單筆"); // Show emphasize Red //
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_red_text)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append("訂單的留配設定：");
        tv_title.setText(ssb);
        tv_header0 = contentView.findViewById(R.id.tv_header0);
        // Starts the second header; its plain opening character goes in before iStart is taken, so
        // the first red segment is spanned from offset 1.
        ssb.clear();
        ssb.append("以");
        iStart = ssb.length();
        ssb.append("嚴謹態度");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_red_text)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append("進行");
        iStart = ssb.length();
        ssb.append("開單");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append(" / ");
        iStart = ssb.length();
        ssb.append("改單");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append(" / ");
        iStart = ssb.length();
        ssb.append("核准轉正");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append(" / ");
        iStart = ssb.length();
        ssb.append("預先配座或換座");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append("等匹配作業，在完成作業流程之後，應採取的");
        iStart = ssb.length();
        ssb.append("留配設定");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_red_text)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append("是⋯⋯");
        tv_header0.setText(ssb);
        tv_header1 = contentView.findViewById(R.id.tv_header1);
        // Third header: the black bold segments set the advice apart, and the red segment is the
        // key phrase.
        ssb.clear();
        ssb.append("＊oin 建議：");
        iStart = ssb.length();
        ssb.append("若非必要，毋需留配");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append("。藉由");
        iStart = ssb.length();
        ssb.append("慎密安全");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append("的設計保護，現場營運將可獲得");
        iStart = ssb.length();
        ssb.append("最大程度的調度彈性");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_red_text)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        ssb.append("。");
        tv_header1.setText(ssb);
        rgg_ob = contentView.findViewById(R.id.rgg_ob);
        // Only the value 1 selects partial keep; 0 or any other stored value shows the keep
        // option.
        if (myInfo.iConfigMatchingViewUsedType == 1)
            rgg_ob.check(R.id.rb_ob_partialkeep);
        else
            rgg_ob.check(R.id.rb_ob_keep);
        // Attached after the stored choice is applied, so it only writes user changes back:
        // partial keep gives 1 and any other button gives 0, after which refreshUI enables or
        // clears the four checkboxes.
        rgg_ob.setOnCheckedChangeListener((radioGridGroup, checkedId) ->
        {
            if (checkedId == R.id.rb_ob_partialkeep)
                myInfo.iConfigMatchingViewUsedType = 1;
            else
                myInfo.iConfigMatchingViewUsedType = 0;
            refreshUI();
        });
        cb_ob_keep_deposit_requested = contentView.findViewById(R.id.cb_ob_keep_deposit_requested);
        // A box is checked only when its field is YES; NO or any other value leaves it unchecked.
        cb_ob_keep_deposit_requested.setChecked(myInfo.eConfigMatchingViewUsedKeepDepositRequested == EnumYesNo.YES);
        // Each checkbox listener maps the checked state straight back to YES or NO on its own
        // field; the other three follow the same pattern.
        cb_ob_keep_deposit_requested.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            myInfo.eConfigMatchingViewUsedKeepDepositRequested = isChecked?EnumYesNo.YES:EnumYesNo.NO;
        });
        cb_ob_keep_over_table_size = contentView.findViewById(R.id.cb_ob_keep_over_table_size);
        cb_ob_keep_over_table_size.setChecked(myInfo.eConfigMatchingViewUsedKeepOverTableSize == EnumYesNo.YES);
        cb_ob_keep_over_table_size.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            myInfo.eConfigMatchingViewUsedKeepOverTableSize = isChecked?EnumYesNo.YES:EnumYesNo.NO;
        });
        cb_ob_keep_multi_table = contentView.findViewById(R.id.cb_ob_keep_multi_table);
        cb_ob_keep_multi_table.setChecked(myInfo.eConfigMatchingViewUsedKeepMultiTables == EnumYesNo.YES);
        cb_ob_keep_multi_table.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            myInfo.eConfigMatchingViewUsedKeepMultiTables = isChecked?EnumYesNo.YES:EnumYesNo.NO;
        });
        cb_ob_keep_just_fit = contentView.findViewById(R.id.cb_ob_keep_just_fit);
        cb_ob_keep_just_fit.setChecked(myInfo.eConfigMatchingViewUsedKeepJustFit == EnumYesNo.YES);
        cb_ob_keep_just_fit.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            myInfo.eConfigMatchingViewUsedKeepJustFit = isChecked?EnumYesNo.YES:EnumYesNo.NO;
        });
        //---------------------------------------------------------------------------------------------
        tv_header2 = contentView.findViewById(R.id.tv_header2);
        // Fourth header: unlike the earlier ones, every segment is bold, with black plain text and
        // red key phrases, and the two blank lines split it into three paragraphs.
        ssb.clear();
        iStart = ssb.length();
        ssb.append("自動配座所產出的配座方案：");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        iStart = ssb.length();
        ssb.append("\n\n訂單的作業流程中，若啟動自動配座，在");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        iStart = ssb.length();
        ssb.append("攸關時段");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_red_text)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        iStart = ssb.length();
        ssb.append("，可能將產出多筆配座方案。");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        iStart = ssb.length();
        ssb.append("\n\n完成自動配座的");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        iStart = ssb.length();
        ssb.append("優化擬配");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_red_text)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        iStart = ssb.length();
        ssb.append("之後，應採取的");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        iStart = ssb.length();
        ssb.append("留配設定");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_red_text)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        iStart = ssb.length();
        ssb.append("是⋯⋯");
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, ssb.length(), 0);
        tv_header2.setText(ssb);
        rgg_astreat = contentView.findViewById(R.id.rgg_astreat);
        // Same encoding as rgg_ob: 1 shows partial keep, any other value shows keep all.
        if (myInfo.iConfigASTreatType == 1)
            rgg_astreat.check(R.id.rb_ast_partialkeep);
        else
            rgg_astreat.check(R.id.rb_ast_keepall);
        // Writes 1 for partial keep and 0 for keep all, then refreshes so the three auto-seating
        // checkboxes follow the new choice.
        rgg_astreat.setOnCheckedChangeListener((radioGridGroup, checkedId) ->
        {
            if (checkedId == R.id.rb_ast_partialkeep)
                myInfo.iConfigASTreatType = 1;
            else
                myInfo.iConfigASTreatType = 0;
            refreshUI();
        });
        cb_ast_keep_multi_table = contentView.findViewById(R.id.cb_ast_keep_multi_table);
        // Like the order-matching boxes, each of these three is checked only for YES and writes
        // YES or NO back when toggled.
        cb_ast_keep_multi_table.setChecked(myInfo.eConfigASTKeepMultiTables == EnumYesNo.YES);
        cb_ast_keep_multi_table.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            myInfo.eConfigASTKeepMultiTables = isChecked?EnumYesNo.YES:EnumYesNo.NO;
        });
        cb_ast_keep_partysizefit = contentView.findViewById(R.id.cb_ast_keep_partysizefit);
        cb_ast_keep_partysizefit.setChecked(myInfo.eConfigASTKeepPartysizeFit == EnumYesNo.YES);
        cb_ast_keep_partysizefit.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            myInfo.eConfigASTKeepPartysizeFit = isChecked?EnumYesNo.YES:EnumYesNo.NO;
        });
        cb_ast_keep_hasafterfit = contentView.findViewById(R.id.cb_ast_keep_hasafterfit);
        cb_ast_keep_hasafterfit.setChecked(myInfo.eConfigASTKeepHasAfterFit == EnumYesNo.YES);
        cb_ast_keep_hasafterfit.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            myInfo.eConfigASTKeepHasAfterFit = isChecked?EnumYesNo.YES:EnumYesNo.NO;
        });
        //---------------------------------------------------------------------------------------------
        refreshUI();
    }

    /**
     * Refreshable entry point; it ignores the command and its object and always runs the full
     * refresh.
     */
    @Override
    public void refreshUI(EnumUICommand cmd, Object object)
    {
        refreshUI();
    }

    /**
     * The radio listeners and the end of initUI call this, and it keeps each group's checkboxes in
     * line with its radio choice.
     */
    private void refreshUI()
    {
        // initUI calls this from onCreateView, and the listeners and Refreshable can call it
        // later; this skips the work when the fragment is not attached or no user info was loaded.
        if (!isAdded() || myInfo == null)
            return;
        // Disable unsuitable options //
        if (myInfo.iConfigMatchingViewUsedType != 1)
        {
            // Uncheck and disable the keep options //
            cb_ob_keep_deposit_requested.setChecked(false);
            // The listeners from initUI are already attached here, so unchecking also writes NO
            // into myInfo; for example, a stored type of 0 with deposit-requested set to YES ends
            // up NO, even though initUI first showed that box checked.
            cb_ob_keep_over_table_size.setChecked(false);
            cb_ob_keep_multi_table.setChecked(false);
            cb_ob_keep_just_fit.setChecked(false);
            cb_ob_keep_deposit_requested.setEnabled(false);
            cb_ob_keep_over_table_size.setEnabled(false);
            cb_ob_keep_multi_table.setEnabled(false);
            cb_ob_keep_just_fit.setEnabled(false);
        }
        else
        {
            // Enable the keep options //
            cb_ob_keep_deposit_requested.setEnabled(true);
            // Only re-enabled; boxes cleared by an earlier switch away from partial keep stay
            // unchecked until the user ticks them again.
            cb_ob_keep_over_table_size.setEnabled(true);
            cb_ob_keep_multi_table.setEnabled(true);
            cb_ob_keep_just_fit.setEnabled(true);
        }
        // Same rule for the auto-seating group: any value other than 1 clears and locks its three
        // options.
        if (myInfo.iConfigASTreatType != 1)
        {
            // Unchecking fires the listeners, so all three auto-seating flags are stored as NO as
            // well.
            cb_ast_keep_multi_table.setChecked(false);
            cb_ast_keep_partysizefit.setChecked(false);
            cb_ast_keep_hasafterfit.setChecked(false);
            cb_ast_keep_multi_table.setEnabled(false);
            cb_ast_keep_partysizefit.setEnabled(false);
            cb_ast_keep_hasafterfit.setEnabled(false);
        }
        else
        {
            // Re-enabling leaves each box's checked state, and therefore its stored flag, as it
            // was.
            cb_ast_keep_multi_table.setEnabled(true);
            cb_ast_keep_partysizefit.setEnabled(true);
            cb_ast_keep_hasafterfit.setEnabled(true);
        }
    }

}
