/*
 * Lets a store manager choose what the top of the new-booking flow shows and set the related
 * limits, keeping the choices in a StoreAppGeneralUserInfo loaded in onCreate and written back
 * through StoreAppUtils.updateMyInfo in onPause. The view is inflated once and cached in
 * contentView. initUI binds the widgets and listeners, and refreshUI, run from initUI, onResume
 * and the RefreshUIHandler callback, redraws both sections. The radio group sets a tutorial mode
 * of 0, 1 or 2, and only mode 2 exposes the hour-border option, whose value refreshShb keeps in
 * step between myInfo, the checkbox and its number field. The dialog limit is held in its text
 * field until onPause parses it into myInfo.
 */
package com.fendevan.storeapp;

import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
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

public class StoreManagerConfigShowTutorialFragment extends Fragment implements View.OnClickListener, Refreshable{

    public final String TAG = StoreManagerConfigShowTutorialFragment.class.getSimpleName();

    /**
     * Host activity, fetched again in onCreate and onCreateView; used for resources, colours,
     * keyboard calls and finish().
     */
    private FragmentActivity context;
    /**
     * Stays null when onCreate exits early; onCreateView, onPause and refreshUI check it so
     * nothing is built or saved in that case.
     */
    private StoreAppGeneralUserInfo myInfo;
    private RefreshUIHandler refreshUIHandler;
    private StoreAppCustomInfoProcessEngine dataEngine;
    /**
     * Kept across onCreateView calls so the same view tree and its listeners are reused; cleared
     * in onDestroy.
     */
    private View contentView = null;
    /**
     * Theme's edit-text background, resolved in onCreate and applied to et_shbdata in initUI.
     */
    private TypedValue editTextBackgroundValue;

    private TextView nv_title, nv_left_function, tv_title, tv_footer1, tv_footer2, tv_shbheader, tv_shbl2header, tv_shbl2footer, tv_shbl3;
    private EditText et_ovtdata, et_shbdata;
    private RadioGridGroup rgg_s2t;
    private AppCompatRadioButton rb_s2t_none, rb_s2t_show, rb_s2t_showordervstime;
    private ConstraintLayout cl_ordervstime;
    private LinearLayout ll_showhourborder;
    private CheckBox cb_showhourborder;

    /**
     * Re-entry guard for onClick; reset in onResume so each resumed screen starts out accepting
     * clicks.
     */
    private Boolean bRunningLastclick = false;
    public static final String TITLE = "title";
    /**
     * Hour-border value stored when the checkbox is turned on; 0 means the border option is off.
     */
    private static final int SHBDEFAULT = 10;


    /**
     * If the engine singleton has no custom info, the activity is sent home and finished, and the
     * early return leaves myInfo null so the later callbacks skip their work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        refreshUIHandler = new RefreshUIHandler(this);
        dataEngine =
                StoreAppCustomInfoProcessEngine.GetInstance(context);
        if(dataEngine.mStoreAppCustomInfo == null){
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        editTextBackgroundValue = new TypedValue();
        // With resolveRefs true, resourceId receives the drawable that
        // android.R.attr.editTextBackground points to in the current theme.
        context.getTheme().resolveAttribute(android.R.attr.editTextBackground, editTextBackgroundValue, true);

        myInfo = StoreAppUtils.getMyUserInfo(context);
    }

    /**
     * Returns null, and so no UI, when setup failed. The first call inflates and binds. Later
     * calls reuse the cached tree, first detaching it from its old parent because a view that
     * already has a parent cannot be added to another container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        if(myInfo == null){
            return null;
        }

        if(contentView == null){
            contentView = inflater.inflate(R.layout.storeapp_showtutorialconfig,
                    container, false);
            initUI();
        } else {
            if (contentView.getParent() != null) {
                ((FrameLayout) contentView.getParent()).removeAllViews();
            }
        }

        return contentView;
    }


    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Clears the click guard and redraws so the screen matches myInfo each time it comes back.
     */
    @Override
    public void onResume(){
        super.onResume();
        bRunningLastclick = false;
        refreshUI();
    }

    /**
     * Normalises the dialog-limit field first, so an empty, non-numeric or negative entry becomes
     * 1 before parsing. The border value is read only when its field has text; an empty field
     * means the option is off and refreshShb has already set it to 0. If parsing throws, the
     * earlier values stay and myInfo is still saved.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(myInfo == null){
            return;
        }

        refreshShowDialogLimit();

        try{
            myInfo.iConfigNewBookingShowLimitOrderDialog = Integer.parseInt(et_ovtdata.getText().toString());

            if(et_shbdata.getText().length() > 0) {
                myInfo.iConfigNewBookingShowLimitOrderBorder = Integer.parseInt(et_shbdata.getText().toString());
            }
        }catch(Exception e){
        }

        //update configuration
        StoreAppUtils.updateMyInfo(context, myInfo);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dropping the cached view makes the next onCreateView inflate and bind a fresh layout.
     */
    @Override
    public void onDestroy() {
        contentView = null;
        super.onDestroy();
    }

    /**
     * The flag blocks a second click while one is being handled. Tapping the hour-border row flips
     * the checkbox, whose listener then updates myInfo and the fields; the navigation-bar left
     * item closes the activity.
     */
    @Override
    public void onClick(View v) {
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) {
                return;
            }
            bRunningLastclick = true;
        }

        switch (v.getId()) {
            case R.id.ll_showhourborder:
                cb_showhourborder.setChecked(!cb_showhourborder.isChecked());
                break;
            case R.id.nv_left_function:
                context.finish();
                break;
            default:
                break;
        }

        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    /**
     * Looks up the widgets in contentView and installs the listeners; myInfo must be non-null,
     * which onCreateView ensures before calling this.
     */
    private void initUI(){
        RelativeLayout rl_navigationbar = contentView.findViewById(R.id.navigationbar);
        rl_navigationbar.setVisibility(View.VISIBLE);
        nv_title = contentView.findViewById(R.id.nv_title);
        {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("開單流程的頁面上緣應顯示");
            nv_title.setText(builder);
        }
        nv_left_function = contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        rgg_s2t = contentView.findViewById(R.id.rgg_s2t);

        rb_s2t_none = contentView.findViewById(R.id.rb_s2t_none);
        rb_s2t_show = contentView.findViewById(R.id.rb_s2t_show);
        rb_s2t_showordervstime = contentView.findViewById(R.id.rb_s2t_showordervstime);

        cl_ordervstime = contentView.findViewById(R.id.cl_ordervstime);
        cl_ordervstime.setVisibility(View.GONE);

        tv_title = contentView.findViewById(R.id.tv_title);
        {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append("在");
            int i_s2white = builder.length();
            builder.append("來電開單");
            // The span runs from i_s2white to the current end, so only the phrase appended just
            // before it is coloured black.
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), i_s2white, builder.length(), 0);
            builder.append("的作業流程中，前段頁面上緣寶貴的版面，可以選擇呈現的資訊。\n＊前段：電話訂位單的關鍵參數。");

            tv_title.setText(builder);
        }

        tv_footer1 = contentView.findViewById(R.id.tv_footer1);
        tv_footer2 = contentView.findViewById(R.id.tv_footer2);
        et_ovtdata = contentView.findViewById(R.id.et_ovtdata);
        {
            et_ovtdata.setText(String.valueOf(myInfo.iConfigNewBookingShowLimitOrderDialog));
            // Any focus change, gained or lost, re-validates the limit and rebuilds the footers,
            // so the number quoted in footer 2 follows the field.
            et_ovtdata.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    refreshShowDialogLimit();
                }
            });
        }

        ll_showhourborder = contentView.findViewById(R.id.ll_showhourborder);
        ll_showhourborder.setOnClickListener(this);

        cb_showhourborder = contentView.findViewById(R.id.cb_showhourborder);
        et_shbdata = contentView.findViewById(R.id.et_shbdata);
        {
            et_shbdata.setBackgroundResource(editTextBackgroundValue.resourceId);
            // A number input type limits the soft keyboard to digits for the border value.
            et_shbdata.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        tv_shbheader = contentView.findViewById(R.id.tv_shbheader);
        tv_shbl2header = contentView.findViewById(R.id.tv_shbl2header);
        tv_shbl2footer = contentView.findViewById(R.id.tv_shbl2footer);
        tv_shbl3 = contentView.findViewById(R.id.tv_shbl3);

        // Maps each radio to a tutorial mode: none 0, show 1, order-vs-time 2, and only mode 2
        // shows the order-vs-time block. refreshShb then clears the border value when the mode is
        // not 2.
        rgg_s2t.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGridGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.rb_s2t_none:
                        myInfo.iConfigShowBookingTutorial = 0;
                        cl_ordervstime.setVisibility(View.GONE);
                        break;
                    case R.id.rb_s2t_show:
                        myInfo.iConfigShowBookingTutorial = 1;
                        cl_ordervstime.setVisibility(View.GONE);
                        break;
                    case R.id.rb_s2t_showordervstime:
                        myInfo.iConfigShowBookingTutorial = 2;
                        cl_ordervstime.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                refreshShb(false);
            }
        });

        // Any stored value other than 1 or 2, 0 included, selects the none radio. The change
        // listener is registered above, so if the group reports this selection to it, mode and
        // visibility are set the same way as for a tap.
        switch(myInfo.iConfigShowBookingTutorial){
            default:
                rgg_s2t.check(R.id.rb_s2t_none);
                break;
            case 1:
                rgg_s2t.check(R.id.rb_s2t_show);
                break;
            case 2:
                rgg_s2t.check(R.id.rb_s2t_showordervstime);
                break;
        }

        // Turning the box on stores SHBDEFAULT, so 10 appears in the field; turning it off stores
        // 0. refreshShb may call setChecked again, but CompoundButton fires this listener only
        // when the state really changes, so the calls stop after at most one more round.
        cb_showhourborder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    myInfo.iConfigNewBookingShowLimitOrderBorder = SHBDEFAULT;
                } else {
                    myInfo.iConfigNewBookingShowLimitOrderBorder = 0;
                }
                refreshShb(false);
            }
        });

        refreshUI();
    }

    /**
     * Refreshable callback used by RefreshUIHandler; the command and data are ignored and the full
     * refresh runs.
     */
    @Override
    public void refreshUI(EnumUICommand myUICommand, Object oData) {
        refreshUI();
    }

    /**
     * Skips when the fragment is not attached or setup failed, since the refresh reads myInfo and
     * the activity's resources.
     */
    private void refreshUI(){
        if(!isAdded() || myInfo == null){
            return;
        }

        refreshShowDialogLimit();
        refreshShb(false);
    }

    /**
     * Accepts any non-negative integer, 0 included. Text such as "-3", "" or "abc" is replaced by
     * "1" (empty and non-numeric text make Integer.valueOf throw), and the cursor is moved to the
     * end so typing continues after it.
     */
    private void refreshShowDialogLimit(){
        try{
            int iOvt = Integer.valueOf(et_ovtdata.getEditableText().toString());
            if(iOvt < 0){
                et_ovtdata.setText("1");
                et_ovtdata.setSelection(et_ovtdata.length());
            }
        } catch (Exception e) {
            et_ovtdata.setText("1");
            et_ovtdata.setSelection(et_ovtdata.length());
        }
        {
            // Footer 1 has fixed text with two coloured spans, rebuilt on each call.
            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append("此一數值係綜合計算");
            int i_s2red = builder.length();
            builder.append("屆時");
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), i_s2red, builder.length(), 0);
            builder.append("\n• 場內的佔位單：尚未逾時者\n• 場外的訂位單：短時間內將開桌者\n\n此數值係以為");
            int i_s2black = builder.length();
            builder.append("訂單組數");
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), i_s2black, builder.length(), 0);
            builder.append("為計算單位，且不會涵蓋候補訂位單。\n\n啟用後，電話訂位單的每一小時，將被調整為以 15 分鐘為 間距單位。\n＊只有 00/15/30/45 四選項。");
            tv_footer1.setText(builder);
        }
        {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append("若該訂位單(尚未完成開單)將導致");
            int i_s2black = builder.length();
            builder.append("目標時段");
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), i_s2black, builder.length(), 0);
            builder.append("的訂單組數超過 ");
            int i_s2red = builder.length();
            // The field text, already normalised above, is inserted in red, for example "1" after
            // an invalid entry.
            builder.append(et_ovtdata.getText().toString());
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), i_s2red, builder.length(), 0);
            builder.append(" 組訂單，操作流程將適時提供提示。\n應答之際，可以藉此誘導 訂位者 改訂略微寬鬆的時段。");
            tv_footer2.setText(builder);
        }
    }

    /**
     * When the mode is not 2, the border row is hidden and the value forced to 0, so the option
     * cannot stay on under another mode. A positive value gives full opacity, the number in the
     * field and a checked box; bFocus would also move the cursor there and open the keyboard, but
     * every caller here passes false. Otherwise the labels dim to 0.3, the field is emptied, the
     * box unchecked and the keyboard closed. Since the field text is rewritten from myInfo, an
     * unsaved edit in it is replaced.
     */
    private void refreshShb(boolean bFocus){
        if(myInfo.iConfigShowBookingTutorial == 2){
            ll_showhourborder.setVisibility(View.VISIBLE);
        } else {
            ll_showhourborder.setVisibility(View.GONE);
            myInfo.iConfigNewBookingShowLimitOrderBorder = 0;
        }

        if(myInfo.iConfigNewBookingShowLimitOrderBorder > 0){
            tv_shbheader.setAlpha(1.0f);
            et_shbdata.setEnabled(true);
            et_shbdata.setText(String.valueOf(myInfo.iConfigNewBookingShowLimitOrderBorder));
            tv_shbl2header.setAlpha(1.0f);
            tv_shbl2footer.setAlpha(1.0f);
            tv_shbl3.setAlpha(1.0f);
            cb_showhourborder.setChecked(true);

            if(bFocus){
                et_shbdata.setSelection(et_shbdata.length());
                et_shbdata.requestFocus();
                AmstUtils.show_soft_keyboard(context);
            }
        } else {
            tv_shbheader.setAlpha(0.3f);
            et_shbdata.setEnabled(true);
            et_shbdata.setText("");
            tv_shbl2header.setAlpha(0.3f);
            tv_shbl2footer.setAlpha(0.3f);
            tv_shbl3.setAlpha(0.3f);
            cb_showhourborder.setChecked(false);
            AmstUtils.close_soft_keyboard(context, et_shbdata);
        }
    }
}
