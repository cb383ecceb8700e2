/*
 * Edits two thresholds kept on the current user's info: a party size above which phone
 * reservations must go through pre-seating, and a number of hours before arrival within which the
 * same rule applies. onCreate loads the info, onResume calls refreshUI, which attaches a fixed
 * two-row adapter once, and each row binds its value, a checkbox that enables or disables the
 * field, and a default the checkbox fills in. Nothing is saved while editing:
 * fragmentOnBackPressed reads the laid-out rows' fields, writes them back to the info (hours as
 * minutes, 0 when blank or unparsable), stores it and finishes the activity. A value of 0 or less
 * means the rule is off.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;

/**
 * 設定電話預約單強制以預先配座流程進行的條件(人數 / 到店前時數)
 */
public class StoreManagerConfigPreserveSeatFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener,Refreshable {
    public static final String TITLE = "title";
    /**
     * Reassigned from getActivity in both onCreate and onCreateView; used for colors, the engine
     * lookup, keyboard calls and finishing the activity.
     */
    private FragmentActivity context;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private View contentView = null;
    private TextView nv_left_function;
    private TextView nv_title;
    private RecyclerView rv_list;
    private RecyclerView.LayoutManager layoutManager;
    private ConfigRecyclerAdapter mAdapter;
    private RefreshUIHandler refreshUIHandler;
    /**
     * Resolved once from the theme in onCreate; its resourceId is applied to each row's EditText
     * during binding.
     */
    private TypedValue editTextBackgroundValue;
    /**
     * Working copy that binding reads and the back press writes; stays null when onCreate returns
     * early, which refreshUI checks.
     */
    private StoreAppGeneralUserInfo myInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        refreshUIHandler = new RefreshUIHandler(this);
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // Without loaded custom info the screen does not continue: it calls
        // ForceReturnToHomeActivity, finishes the activity and returns before myInfo is set.
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }
        editTextBackgroundValue = new TypedValue();
        // Passing true resolves references, so resourceId names a resource that
        // setBackgroundResource can use.
        context.getTheme().resolveAttribute(android.R.attr.editTextBackground, editTextBackgroundValue, true);

        // Fetched once; edits change this object in place and are stored only on back press.
        myInfo = StoreAppUtils.getMyUserInfo(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        //若曾經初始化過就不重複,應仍是同一layout
        if (contentView == null) {
            // Inflated with attachToRoot false so the container attaches it when the view is
            // returned.
            contentView = inflater.inflate(R.layout.storeapp_config, container, false);
            initUI();
        } else if (contentView.getParent() != null) {
            ((FrameLayout) contentView.getParent()).removeAllViews();
        }
        // A reused view is first removed from its old parent, cast to FrameLayout, because a view
        // can have only one parent.
        return contentView;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears the click guard so a click left marked before the pause cannot block later
        // clicks, then binds.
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
        // Dropping the cached view means a later onCreateView inflates and initializes again.
        contentView = null;
        super.onDestroy();
    }
    @Override
    public boolean fragmentOnBackPressed() {
        //將資料寫回作用的info
        if (mAdapter.getItemCount() > 1 ) {
            {
                // Rows are looked up by adapter position, so position 0 is the party-size row and
                // position 1 the hours row. A row that is not laid out is skipped.
                View view = layoutManager.findViewByPosition(0);
                // The tag check works because ConfigCellViewHolder sets itself as the tag of its
                // root view.
                if (view != null && view.getTag() instanceof  ConfigCellViewHolder) {
                    ConfigCellViewHolder holder = (ConfigCellViewHolder)view.getTag();
                    try {
                        // An unchecked row has empty text, so Integer.valueOf throws and the catch
                        // stores 0, which binding shows as disabled; "8" stores 8.
                        myInfo.iOverPartyMustSeat = Integer.valueOf(holder.et_data.getText().toString());
                    } catch (Exception e) {
                        myInfo.iOverPartyMustSeat = 0;
                    }
                }
            }
            {
                View view = layoutManager.findViewByPosition(1);
                if (view != null && view.getTag() instanceof  ConfigCellViewHolder) {
                    ConfigCellViewHolder holder = (ConfigCellViewHolder)view.getTag();
                    try {
                        // Hours are stored as minutes: entering 24 stores 1440, and binding
                        // divides by 60 to show 24 again.
                        myInfo.iBlockMinutesMustSeat = Integer.valueOf(holder.et_data.getText().toString()) * 60;
                    } catch (Exception e) {
                        myInfo.iBlockMinutesMustSeat = 0;
                    }
                }
            }
            // Called once after both rows are read; a row that was not found keeps its previous
            // value in myInfo.
            StoreAppUtils.updateMyInfo(context,myInfo);
        }
        // The activity finishes whether or not anything was saved, and the method returns true in
        // every case.
        context.finish();
        return true;
    }
    /**
     * Re-entry guard for onClick: true while a click is being handled, so a second click arriving
     * meanwhile returns at once.
     */
    private Boolean bRunningLastclick = false;
    @Override
    public void onClick(View v) {
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) {
                return;
            } else {
                bRunningLastclick = true;
            }
        }
        // Only the navigation bar's left button is handled, and it runs the same save-and-finish
        // path as a back press.
        if (v.getId() == R.id.nv_left_function) {
            //use back button
            fragmentOnBackPressed();
        }
        // Cleared afterward so later clicks go through; onResume also clears it.
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    /**
     * Builds the parts that do not depend on data: a visible navigation bar with a colored title
     * and a left button wired to onClick, and the list with a divider and a vertical linear
     * layout. The adapter is attached later by refreshUI.
     */
    private void initUI() {
        //navigation
        {
            ((RelativeLayout) contentView.findViewById(R.id.navigationbar)).setVisibility(View.VISIBLE);
            nv_title = (TextView) contentView.findViewById(R.id.nv_title);
            SpannableStringBuilder str = new SpannableStringBuilder();
            int start;
            start = str.length();
            // Each span covers exactly the text just appended: start is the length before the
            // append and the end is start plus the text length, 3 here, so only the middle phrase
            // is yellow.
            str.append("強制以").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), start, start + 3, 0);
            start = str.length();
            str.append("預先配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow)), start, start + 4, 0);
            start = str.length();
            str.append("流程進行").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), start, start + 4, 0);
            nv_title.setText(str);
            nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
            nv_left_function.setVisibility(View.VISIBLE);
            nv_left_function.setOnClickListener(this);
        }
        //content
        {
            rv_list = contentView.findViewById(R.id.rv_list);
            rv_list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            // Kept in a field because fragmentOnBackPressed uses it to find row views by position.
            layoutManager = new LinearLayoutManager(context);
            rv_list.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void refreshUI(EnumUICommand eUICommand, Object param) {
        // The command and parameter are ignored; any request binds the same way.
        refreshUI();
    }

    private void refreshUI() {
        // Binding reads context and myInfo, so it is skipped while the fragment is detached or
        // when onCreate returned early without myInfo.
        if (!isAdded() || myInfo == null) {
            return;
        }
        // The adapter is created only on the first successful call; later calls neither rebind nor
        // notify, so rows keep what the user has typed.
        if (mAdapter == null) {
            mAdapter = new ConfigRecyclerAdapter();
            rv_list.setAdapter(mAdapter);
        }
    }

    /**
     * These constants are compared with the adapter position, not a view type: 0 is the party-size
     * row, 1 the hours row, and 2 is never reached because getItemCount returns 2.
     */
    private static final int ITEM_VIEW_TYPE_NEXTFRAGMENT = 0;
    private static final int ITEM_VIEW_TYPE_SWITCH = 1;
    private static final int ITEM_VIEW_TYPE_CHECKBOX = 2;
    public class ConfigRecyclerAdapter extends RecyclerView.Adapter<ConfigCellViewHolder> {
        @Override
        public ConfigCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both rows share one cell layout, so viewType is ignored.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_cell_edittext_checkbox, parent, false);
            return new ConfigCellViewHolder((ViewGroup) view);
        }

        @Override
        public void onBindViewHolder(ConfigCellViewHolder holder, int position) {
            switch (position) {
                case ITEM_VIEW_TYPE_NEXTFRAGMENT: {
                    SpannableStringBuilder str;
                    int start;

                    str = new SpannableStringBuilder();
                    // Each label is built from spans sized to the appended text, for example
                    // "人的電話預約" is 6 characters, so its span runs from start to start + 6.
                    start = str.length(); str.append("超過").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start + 2, 0);
                    holder.tv_header.setText(str);
                    str = new SpannableStringBuilder();
                    start = str.length(); str.append("人的電話預約").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start + 6, 0);
                    holder.tv_footer.setText(str);
                    str = new SpannableStringBuilder();
                    start = str.length(); str.append("單,必須以").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start + 5, 0);
                    start = str.length(); str.append("預先配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), start, start + 4, 0);
                    start = str.length(); str.append("流程\n進行開單或改單。").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start + 11, 0);
                    holder.tv_nextline.setText(str);
                    holder.et_data.setBackgroundResource(editTextBackgroundValue.resourceId);
                    holder.et_data.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Value the checkbox writes into the field when the user turns this rule on: 6
                    // people.
                    holder.strDefault = "6";
                    // A stored value above 0 means the rule is on, so the field shows it and the
                    // labels are fully opaque; otherwise the labels are dimmed to 0.3, the field
                    // is disabled and emptied and the box unchecked, so a back press saves 0 and
                    // the rule stays off.
                    if (myInfo.iOverPartyMustSeat > 0) {
                        holder.tv_header.setAlpha(1);
                        holder.et_data.setEnabled(true);
                        holder.et_data.setText(String.valueOf(myInfo.iOverPartyMustSeat));
                        holder.tv_footer.setAlpha(1);
                        holder.tv_nextline.setAlpha(1);
                        holder.cb_data.setChecked(true);
                    } else {
                        holder.tv_header.setAlpha((float) 0.3);
                        holder.et_data.setEnabled(false);
                        holder.et_data.setText("");
                        holder.tv_footer.setAlpha((float) 0.3);
                        holder.tv_nextline.setAlpha((float) 0.3);
                        holder.cb_data.setChecked(false);
                    }
                }
                break;
                case ITEM_VIEW_TYPE_SWITCH: {
                    SpannableStringBuilder str;
                    int start;

                    str = new SpannableStringBuilder();
                    start = str.length(); str.append("到店前").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start + 3, 0);
                    holder.tv_header.setText(str);
                    str = new SpannableStringBuilder();
                    start = str.length(); str.append("小時內的").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start + 4, 0);
                    holder.tv_footer.setText(str);
                    str = new SpannableStringBuilder();
                    start = str.length(); str.append("電話預約單,必須以").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start + 9, 0);
                    start = str.length(); str.append("預先\n配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), start, start + 5, 0);
                    start = str.length(); str.append("進行開單或改單。").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start + 8, 0);
                    holder.tv_nextline.setText(str);
                    holder.et_data.setBackgroundResource(editTextBackgroundValue.resourceId);
                    holder.et_data.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Default of 24 hours when this rule is turned on.
                    holder.strDefault = "24";
                    if (myInfo.iBlockMinutesMustSeat > 0) {
                        holder.tv_header.setAlpha(1);
                        holder.et_data.setEnabled(true);
                        // Stored minutes are shown as whole hours by integer division: 1440 shows
                        // 24, and 90 shows 1, which saves back as 60.
                        holder.et_data.setText(String.valueOf(myInfo.iBlockMinutesMustSeat / 60));
                        // Puts the caret after the shown digits.
                        holder.et_data.setSelection((holder.et_data.length()));
                        holder.tv_footer.setAlpha(1);
                        holder.tv_nextline.setAlpha(1);
                        holder.cb_data.setChecked(true);
                    } else {
                        holder.tv_header.setAlpha((float) 0.3);
                        holder.et_data.setEnabled(false);
                        holder.et_data.setText("");
                        holder.tv_footer.setAlpha((float) 0.3);
                        holder.tv_nextline.setAlpha((float) 0.3);
                        holder.cb_data.setChecked(false);
                    }
                }
                break;
                case ITEM_VIEW_TYPE_CHECKBOX:
                    break;
            }
            // Attached after the checked state is bound, so the setChecked calls above do not run
            // this listener's fill-in and keyboard steps.
            holder.cb_data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.tv_header.setAlpha(1);
                        holder.et_data.setEnabled(true);
                        // Turning the rule on replaces any text with the row default rather than a
                        // previous value, then focuses the field and calls show_soft_keyboard so
                        // the user can edit it.
                        holder.et_data.setText(holder.strDefault);
                        holder.tv_footer.setAlpha(1);
                        holder.tv_nextline.setAlpha(1);
                        holder.cb_data.setChecked(true);
                        holder.et_data.setSelection((holder.et_data.length()));
                        holder.et_data.requestFocus();
                        AmstUtils.show_soft_keyboard(context);
                    } else {
                        holder.tv_header.setAlpha((float) 0.3);
                        holder.et_data.setEnabled(false);
                        // Turning the rule off empties the field, so a back press parses "" and
                        // stores 0.
                        holder.et_data.setText("");
                        holder.tv_footer.setAlpha((float) 0.3);
                        holder.tv_nextline.setAlpha((float) 0.3);
                        holder.cb_data.setChecked(false);
                        AmstUtils.close_soft_keyboard(context, holder.et_data);
                    }
                }
            });
        }

        private void notifyAdd(int position) {
            notifyItemInserted(position);
        }

        private void notifyRemove(int position) {
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            // Fixed at two rows; fragmentOnBackPressed saves only when the count is above 1.
            return 2;
        }

    }

    /**
     * Caches the cell's views and tags the root with itself so fragmentOnBackPressed can recover
     * the holder from a view found by position; strDefault is set per row while binding.
     */
    private class ConfigCellViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout     cl_root;
        public TextView             tv_header;
        public EditText             et_data;
        public TextView             tv_footer;
        public TextView tv_nextline;
        public CheckBox cb_data;
        /**
         * Stays empty until the row is bound.
         */
        public String strDefault = "";
        public ConfigCellViewHolder(ViewGroup v) {
            super(v);
            v.setTag(this);
            cl_root = (ConstraintLayout) v.findViewById(R.id.cl_root);
            tv_header = (TextView)v.findViewById(R.id.tv_header);
            et_data = (EditText)v.findViewById(R.id.et_data);
            tv_footer = (TextView)v.findViewById(R.id.tv_footer);
            tv_nextline = (TextView)v.findViewById(R.id.tv_nextline);
            cb_data = (CheckBox)v.findViewById(R.id.cb_data);
        }
    }
}
