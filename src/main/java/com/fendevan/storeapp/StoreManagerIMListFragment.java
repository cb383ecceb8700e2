package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.adapters.CursorListAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.ToContactFragmentOnClickListener;
import com.fendevan.storeapp.view.RadioGridGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StoreManagerIMListFragment extends Fragment implements View.OnClickListener, Refreshable, ViewPager.OnPageChangeListener {
    private static class CellHolder {
        public RelativeLayout rl_root = null;
        public TextView tv_msg1 = null;
        public TextView tv_btn = null;
        public StoreAppInstantMsg im = null;
    }

    private class InstantMsgListAdapter extends CursorListAdapter {
        public InstantMsgListAdapter(Cursor _cursor) {
            super(_cursor);
        }

        public Cursor getCursor() {
            return cursor;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder cellHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.sm_cell_im, null);
                cellHolder = new CellHolder();
                cellHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
                cellHolder.tv_msg1 = (TextView) convertView.findViewById(R.id.tv_msg1);
                cellHolder.tv_btn = (TextView) convertView.findViewById(R.id.tv_btn);

                convertView.setTag(cellHolder);
            } else {
                cellHolder = (CellHolder) convertView.getTag();
            }

            cursor.moveToPosition(position);

            cellHolder.tv_btn.setTag(cellHolder);
            cellHolder.im = StoreAppDBUtils.getInstantMsgFromCursor(cursor);

            cellHolder.rl_root.setTag(cellHolder);
            cellHolder.rl_root.setOnClickListener(iMListOnClickListener);

            if (cellHolder.im.eIsRead == EnumYesNo.YES)
                cellHolder.rl_root.setBackground(AmstUtils.getRoundRectDrawable(0, AmstUtils.dipToPixels(context, 4F), ContextCompat.getColor(context, R.color.light_gray3), 0, ContextCompat.getColor(context, R.color.sm_main_brown), 0));
            else
                cellHolder.rl_root.setBackground(AmstUtils.getRoundRectDrawable(0, AmstUtils.dipToPixels(context, 4F), Color.WHITE, 0, ContextCompat.getColor(context, R.color.sm_main_brown), 0));

            Spanned sll = StoreAppUtils.fromHtml(cellHolder.im.strTitle);
            cellHolder.tv_msg1.setText(sll);

            if (cellHolder.im.strRightEmoji.length() > 0) {
                cellHolder.tv_btn.setBackground(null);
                cellHolder.tv_btn.setText(StoreAppUtils.fromHtml(cellHolder.im.strRightEmoji));
            } else {
                cellHolder.tv_btn.setBackground(ContextCompat.getDrawable(context, R.drawable.g002_arc_btn_arrow01));

                cellHolder.tv_btn.setText("");
            }

            cellHolder.tv_btn.setOnClickListener(new MarkReadByCategoryOnClickListener(cellHolder.im.strStoreId, cellHolder.im.eMsgCategory));

            return convertView;
        }
    }

    public enum EOwnerAppIMFilter {NONE}

    private final int TAB0 = 0;
    private final int TAB1 = 1;
    private final int TAB2 = 2;
    private Activity context;
    private View contentView = null;
    private ViewPager viewPager;
    private TextView tv_tab0;
    private TextView tv_tab1;
    private TextView tv_tab2;
    private Boolean bRunningLastclick = false;
    private ImListPagerAdapter imListPagerAdapter = null;
    private EOwnerAppIMFilter eOwnerAppIMFilter = EOwnerAppIMFilter.NONE;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private DBContentObserver dbContentObserver;
    private ContentResolver resolver;
    private RefreshUIHandler refreshUIHandler;
    private IndexLinkedHashMap<Integer, InstantMsgListAdapter> ilhmIMListAdapter = new IndexLinkedHashMap<Integer, InstantMsgListAdapter>();
    private MyRecyclerListener myRecyclerListener;
    private IMListOnClickListener iMListOnClickListener = new IMListOnClickListener();
    private ImListFilterDialog imListFilterDialog;
    private boolean bFilterOnlyUnread = false;
    private ImListFilterHandler imListFilterHandler = new ImListFilterHandler();
    private IntHolder iITabStatus = new IntHolder(); //0:TAB0 count, 1:TAB0 unread count, 2:TAB1 count, 3:TAB1 unread count, 4:TAB2 count, 5:TAB2 unread count
    private SimpleDateFormat sdfDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        myRecyclerListener = new MyRecyclerListener();

        resolver = context.getContentResolver();

        refreshUIHandler = new RefreshUIHandler(this);
        dbContentObserver = new DBContentObserver(refreshUIHandler);

        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        sdfDate.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);

        Bundle bundle = getArguments();

        if (bundle != null) {
            eOwnerAppIMFilter = EOwnerAppIMFilter.values()[bundle.getInt(EOwnerAppIMFilter.class.getName(), EOwnerAppIMFilter.NONE.ordinal())];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.sm_imlistfragment, container, false);

            initUI();
        } else {
            if (contentView.getParent() != null) {
                ((FrameLayout) contentView.getParent()).removeAllViews();
            }
        }

        BuildConfigWrapper.inDebug();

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

        resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), true, dbContentObserver);
        refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
    }

    @Override
    public void onPause() {
        try {
            resolver.unregisterContentObserver(dbContentObserver);
        } catch (Exception e) {
        }

        refreshUIHandler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        clearListview();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) return;
            bRunningLastclick = true;
        }

        switch (v.getId()) {
            case R.id.fl_nv_left_function:
            case R.id.nv_left_function:
                context.finish();
                break;
            case R.id.fl_nv_right_function:
                if (imListFilterDialog != null) {
                    imListFilterDialog.setFilter(bFilterOnlyUnread, imListFilterHandler);
                    imListFilterDialog.show();
                }
                break;
            case R.id.tv_markallread:
                if (dataEngine != null && dataEngine.mStoreAppCustomInfo != null) {
                    if (viewPager.getCurrentItem() == TAB1)
                        StoreAppDBUtils.updateInstantMsgAllRead(dataEngine.mStoreAppCustomInfo.getStoreId(), StoreAppInstantMsg.EnumIMCategory.GEN3_NORMAL);
                    else if (viewPager.getCurrentItem() == TAB2)
                        StoreAppDBUtils.updateInstantMsgAllRead(dataEngine.mStoreAppCustomInfo.getStoreId(), StoreAppInstantMsg.EnumIMCategory.GEN3_DONE);
                }
                break;
            case R.id.tv_tab0:
                viewPager.setCurrentItem(TAB0);
                break;
            case R.id.tv_tab1:
                viewPager.setCurrentItem(TAB1);
                break;
            case R.id.tv_tab2:
                viewPager.setCurrentItem(TAB2);
                break;
        }

        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    private void initUI() {
        TextView nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setBackground(null);
        nv_title.setTextSize(20);

        nv_title.setText(getString(R.string.smimlf_title));

        TextView nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        ((FrameLayout) contentView.findViewById(R.id.fl_nv_left_function)).setOnClickListener(this);

        TextView nv_right_function = (TextView) contentView.findViewById(R.id.nv_right_function);
        nv_right_function.setBackground(null);
        nv_right_function.setText("呈現");
        nv_right_function.setTextSize(18);
        nv_right_function.setTextColor(ContextCompat.getColor(context, R.color.sm_aso_edit_col2));
        nv_right_function.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.fl_nv_right_function).setOnClickListener(this);

        if (imListFilterDialog == null) imListFilterDialog = new StoreManagerIMListFragment.ImListFilterDialog(context, nv_right_function);

        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);

        refreshAdapter();

        tv_tab0 = (TextView) contentView.findViewById(R.id.tv_tab0);
        tv_tab1 = (TextView) contentView.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) contentView.findViewById(R.id.tv_tab2);

        tv_tab0.setOnClickListener(this);
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
    }

    @Override
    public void refreshUI(EnumUICommand eCallerProcessDefine, Object oReturn) {
        if (!isAdded()) return;

        refreshAdapter();

        setPagerTitle();
    }

    private void refreshAdapter() {
        StringBuilder sbWHERE = new StringBuilder();
        List<String> alParams = new ArrayList<String>();
        int unreadCount = 0;

        sbWHERE.append(StoreAppInstantMsgTable.eColumns.E_MSGCATEGORY.name()).append(" =? ");
        alParams.add(String.valueOf(StoreAppInstantMsg.EnumIMCategory.GEN3_ATTENTION.ordinal()));

        if (dataEngine != null && dataEngine.mStoreAppCustomInfo != null) {
            if (sbWHERE.length() > 0) sbWHERE.append(" AND ");
            sbWHERE.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" =? ");
            alParams.add(dataEngine.mStoreAppCustomInfo.getStoreId());
        }

        final Cursor newcursorBOOK_STATE = context.getContentResolver().query(
                StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                null,
                sbWHERE.toString(),
                alParams.toArray(new String[0]),
                StoreAppInstantMsgTable.eColumns.C_TIMESTAMP.name() + " DESC");

        if (newcursorBOOK_STATE != null) {
            if (newcursorBOOK_STATE.moveToFirst()) {
                while (!newcursorBOOK_STATE.isAfterLast()) {
                    if (EnumYesNo.parse(newcursorBOOK_STATE.getInt(StoreAppInstantMsgTable.eColumns.READ_FLAG.ordinal())) == EnumYesNo.NO)
                        unreadCount++;
                    newcursorBOOK_STATE.moveToNext();
                }
            }

            iITabStatus.arInteger[0] = newcursorBOOK_STATE.getCount();
            iITabStatus.arInteger[1] = unreadCount;

            InstantMsgListAdapter oldAdapter = ilhmIMListAdapter.get(TAB0);

            if (oldAdapter == null) {
                oldAdapter = new InstantMsgListAdapter(newcursorBOOK_STATE);
                ilhmIMListAdapter.put(TAB0, oldAdapter);
            } else {
                oldAdapter.changeCursor(newcursorBOOK_STATE);
            }
        } else {
            ilhmIMListAdapter.remove(Integer.valueOf(TAB0));
        }

        unreadCount = 0;
        sbWHERE.setLength(0);
        alParams.clear();

        sbWHERE.append(StoreAppInstantMsgTable.eColumns.E_MSGCATEGORY.name()).append(" =? ");
        alParams.add(String.valueOf(StoreAppInstantMsg.EnumIMCategory.GEN3_NORMAL.ordinal()));

        if (dataEngine != null && dataEngine.mStoreAppCustomInfo != null) {
            if (sbWHERE.length() > 0) sbWHERE.append(" AND ");
            sbWHERE.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" =? ");
            alParams.add(dataEngine.mStoreAppCustomInfo.getStoreId());
        }

        if (bFilterOnlyUnread) {
            if (sbWHERE.length() > 0) sbWHERE.append(" AND ");
            sbWHERE.append(StoreAppInstantMsgTable.eColumns.READ_FLAG.name()).append(" =? ");
            alParams.add(String.valueOf(EnumYesNo.NO.ordinal()));
        }

        final Cursor newcursorUSER_GIFT = context.getContentResolver().query(
                StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                null,
                sbWHERE.toString(),
                alParams.toArray(new String[0]),
                StoreAppInstantMsgTable.eColumns.C_TIMESTAMP.name() + " DESC LIMIT " + 1000 + " ");

        if (newcursorUSER_GIFT != null) {
            if (newcursorUSER_GIFT.moveToFirst()) {
                while (!newcursorUSER_GIFT.isAfterLast()) {
                    if (EnumYesNo.parse(newcursorUSER_GIFT.getInt(StoreAppInstantMsgTable.eColumns.READ_FLAG.ordinal())) == EnumYesNo.NO)
                        unreadCount++;

                    newcursorUSER_GIFT.moveToNext();
                }
            }

            iITabStatus.arInteger[2] = newcursorUSER_GIFT.getCount();
            iITabStatus.arInteger[3] = unreadCount;

            InstantMsgListAdapter oldAdapter = ilhmIMListAdapter.get(TAB1);

            if (oldAdapter == null) {
                oldAdapter = new InstantMsgListAdapter(newcursorUSER_GIFT);
                ilhmIMListAdapter.put(TAB1, oldAdapter);
            } else {
                oldAdapter.changeCursor(newcursorUSER_GIFT);
            }
        } else {
            ilhmIMListAdapter.remove(Integer.valueOf(TAB1));
        }

        unreadCount = 0;
        sbWHERE.setLength(0);
        alParams.clear();

        sbWHERE.append(StoreAppInstantMsgTable.eColumns.E_MSGCATEGORY.name()).append(" =? ");
        alParams.add(String.valueOf(StoreAppInstantMsg.EnumIMCategory.GEN3_DONE.ordinal()));

        if (dataEngine != null && dataEngine.mStoreAppCustomInfo != null) {
            if (sbWHERE.length() > 0) sbWHERE.append(" AND ");
            sbWHERE.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" =? ");
            alParams.add(dataEngine.mStoreAppCustomInfo.getStoreId());
        }

        if (bFilterOnlyUnread) {
            if (sbWHERE.length() > 0) sbWHERE.append(" AND ");
            sbWHERE.append(StoreAppInstantMsgTable.eColumns.READ_FLAG.name()).append(" =? ");
            alParams.add(String.valueOf(EnumYesNo.NO.ordinal()));
        }

        final Cursor newcursorUSER_DONE_GIFT = context.getContentResolver().query(
                StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                null,
                sbWHERE.toString(),
                alParams.toArray(new String[0]),
                StoreAppInstantMsgTable.eColumns.C_TIMESTAMP.name() + " DESC LIMIT " + 1000 + " ");

        if (newcursorUSER_DONE_GIFT != null) {
            if (newcursorUSER_DONE_GIFT.moveToFirst()) {
                while (!newcursorUSER_DONE_GIFT.isAfterLast()) {
                    if (EnumYesNo.parse(newcursorUSER_DONE_GIFT.getInt(StoreAppInstantMsgTable.eColumns.READ_FLAG.ordinal())) == EnumYesNo.NO)
                        unreadCount++;

                    newcursorUSER_DONE_GIFT.moveToNext();
                }
            }

            iITabStatus.arInteger[4] = newcursorUSER_DONE_GIFT.getCount();
            iITabStatus.arInteger[5] = unreadCount;

            InstantMsgListAdapter oldAdapter = ilhmIMListAdapter.get(TAB2);

            if (oldAdapter == null) {
                oldAdapter = new InstantMsgListAdapter(newcursorUSER_DONE_GIFT);
                ilhmIMListAdapter.put(TAB2, oldAdapter);
            } else {
                oldAdapter.changeCursor(newcursorUSER_DONE_GIFT);
            }
        }

        PagerAdapter pagerAdapter = viewPager.getAdapter();

        if (pagerAdapter == null) viewPager.setAdapter(new ImListPagerAdapter());
        else pagerAdapter.notifyDataSetChanged();
    }

    private void clearListview() {
        if (ilhmIMListAdapter != null) {
            ilhmIMListAdapter.clear();
        }
    }

    private void setPagerTitle() {
        int ivCurrentItem = viewPager.getCurrentItem();

        if (context instanceof StoreAppFragmentActivity)
            ((StoreAppFragmentActivity) context).requestDisallowInterceptTouchEvent(ivCurrentItem > 0 ? true : false);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_up_white);

        tv_tab0.setText(getString(R.string.smimlf_tab0) + " " + (iITabStatus.arInteger[0] > 0 ? iITabStatus.arInteger[0] : ""));
        tv_tab0.setTextColor(iITabStatus.arInteger[1] > 0
                ? ContextCompat.getColor(context, R.color.sm_aso_edit_col2)
                : ContextCompat.getColor(context, R.color.a50white));

        tv_tab1.setText(getString(R.string.smimlf_tab1) + " " + (iITabStatus.arInteger[2] > 0 ? iITabStatus.arInteger[2] : ""));
        tv_tab1.setTextColor(iITabStatus.arInteger[3] > 0 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.a50white));

        tv_tab2.setText(getString(R.string.smimlf_tab2));
        tv_tab2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

        tv_tab2.setTextColor(iITabStatus.arInteger[5] > 0 ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.a50white));

        //setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) Sets the Drawables (if any) to appear to the left of, above, to the right of, and below the text.
        if (ivCurrentItem == TAB1) {
            tv_tab0.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv_tab1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            tv_tab2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (ivCurrentItem == TAB2) {
            tv_tab0.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv_tab1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv_tab2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
        } else {
            tv_tab0.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            tv_tab1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv_tab2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public class ImListPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return ilhmIMListAdapter.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

            if (object instanceof ListView)
                ((ListView) object).setAdapter(null);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListView mListView;
            View view;

            if (position == TAB0) {
                mListView = new ListView(context);
                View view0 = mListView;
                view0.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mListView.setAdapter(ilhmIMListAdapter.get(Integer.valueOf(position)));
                mListView.setCacheColorHint(0);
                mListView.setSelector(new ColorDrawable(0));
                mListView.setDivider(null);
                view = view0;
            } else {
                View view1 = View.inflate(context, R.layout.sm_page_imunread, null);

                TextView tv_markallread = (TextView) view1.findViewById(R.id.tv_markallread);
                tv_markallread.setTextColor(
                        AmstUtils.generateColorStateList(
                                ContextCompat.getColor(context, R.color.sm_maincolor)
                                , ContextCompat.getColor(context, R.color.gray))
                );

                tv_markallread.setBackground(
                        AmstUtils.getRoundRectDrawable(
                                AmstUtils.dipToPixels(context, 2F)
                                , AmstUtils.dipToPixels(context, 8F)
                                , 0
                                , ContextCompat.getColor(context, R.color.sm_maincolor)
                                , ContextCompat.getColor(context, R.color.sm_main_brown)
                                , 0));
                tv_markallread.setOnClickListener(StoreManagerIMListFragment.this);

                ListView lv = (ListView) view1.findViewById(R.id.lv);
                lv.setAdapter(ilhmIMListAdapter.get(Integer.valueOf(position)));
                lv.setCacheColorHint(0);
                lv.setSelector(new ColorDrawable(0));
                lv.setDivider(null);

                view = view1;
            }

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class ImListFilterHandler extends Handler {
        public ImListFilterHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (context.isFinishing()) return;
            if (context.isDestroyed()) return;

            bFilterOnlyUnread = (msg.what == 1);
            refreshAdapter();
        }
    }

    public class ImListFilterDialog extends Dialog implements View.OnClickListener {
        private final String TAG = ImListFilterDialog.class.getSimpleName();

        private Activity context;
        private View contentView;
        private View anchor;

        private FrameLayout flRoot;
        private LinearLayout llContent;
        private ImageView ivCancel;
        private RadioGridGroup rggImlistfilter;
        private TextView tvDesc;

        private Boolean bRunningLastclick = false;
        private boolean bCancelable = true;

        private Handler outerHandler;
        private DisplayMetrics displayMetrics;

        public ImListFilterDialog(Activity context, View anchor) {
            super(context, R.style.StoreManagerNewBookingDialog);

            this.context = context;
            this.contentView = View.inflate(context, R.layout.sm_imlistfilterdialog, null);
            this.anchor = anchor;
            displayMetrics = this.context.getResources().getDisplayMetrics();

            setCancelable(true);

            SpannableStringBuilder ssll = new SpannableStringBuilder();

            this.flRoot = (FrameLayout) contentView.findViewById(R.id.flRoot);
            this.llContent = (LinearLayout) contentView.findViewById(R.id.llContent);
            this.ivCancel = (ImageView) contentView.findViewById(R.id.ivCancel);
            rggImlistfilter = (RadioGridGroup) contentView.findViewById(R.id.rggImlistfilter);
            tvDesc = (TextView) contentView.findViewById(R.id.tvDesc);

            ssll.append("＊應關注");
            ssll.setSpan(new StyleSpan(Typeface.BOLD), 0, ssll.length(), 0);
            ssll.append("一律全部呈現");
            tvDesc.setText(ssll);

            if (this.flRoot != null)
                if (bCancelable) this.flRoot.setOnClickListener(this);

            if (this.llContent != null) this.llContent.setOnClickListener(this);

            if (this.ivCancel != null) {
                this.ivCancel.setOnClickListener(this);
                if (!bCancelable) this.ivCancel.setVisibility(View.GONE);
            }

            rggImlistfilter.setOnCheckedChangeListener((p1, p2) -> {
                switch (p2) {
                    case R.id.rbUnreadonly:
                        if (outerHandler != null)
                            outerHandler.sendEmptyMessage(1);
                        break;
                    default:
                        if (outerHandler != null)
                            outerHandler.sendEmptyMessage(0);
                }

                dismiss();
            });

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window win = getWindow();
            int[] arPos = {0, 0};

            win.setBackgroundDrawable(new ColorDrawable(0));
            lp.copyFrom(win.getAttributes());
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            lp.x = (displayMetrics.widthPixels - contentView.getMeasuredWidth()) / 2;
            lp.y = (displayMetrics.heightPixels - contentView.getMeasuredHeight()) / 2;
            if (anchor != null) {
                anchor.getLocationInWindow(arPos);

                if (BuildConfigWrapper.inDebug())
                    Log.d(TAG, "location x=" + arPos[0] + ", y=" + arPos[1]);

                contentView.measure(0, 0);
                int contentViewHeight = contentView.getMeasuredHeight();
                if (BuildConfigWrapper.inDebug())
                    Log.d(TAG, "getMeasuredHeight=" + (contentViewHeight));

                int delta = anchor.getMeasuredHeight();
                if (BuildConfigWrapper.inDebug())
                    Log.d(TAG, "delta=" + delta);

                lp.x = 0;
                lp.y = 0;

                // place below the anchor, or at the bottom if the anchor is off screen
                if (arPos[1] + delta > displayMetrics.heightPixels)
                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                else
                    lp.y = arPos[1] + delta;
            }
            win.setAttributes(lp);
            setContentView(contentView, new ViewGroup.LayoutParams((int) (displayMetrics.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void setFilter(boolean bFilterOnlyUnread, Handler outerHandler) {
            this.outerHandler = null;
            rggImlistfilter.check(bFilterOnlyUnread ? R.id.rbUnreadonly : R.id.rbAll);
            this.outerHandler = outerHandler;
        }

        @Override
        public void onClick(View v) {
            synchronized (bRunningLastclick) {
                if (bRunningLastclick) return;
                bRunningLastclick = true;
            }

            switch (v.getId()) {
                case R.id.flRoot:
                case R.id.ivCancel:
                    this.dismiss();
                    break;
            }

            synchronized (bRunningLastclick) {
                bRunningLastclick = false;
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        @Override
        public void show() {
            getWindow().setFlags(8, 8);
            super.show();
            getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
            getWindow().clearFlags(8);
        }
    }

    private class IMListOnClickListener implements View.OnClickListener {
        Boolean bRunningLastclick = false;

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof CellHolder) {
                CellHolder cellHolder = (CellHolder) v.getTag();

                synchronized (bRunningLastclick) {
                    if (bRunningLastclick) return;
                    bRunningLastclick = true;
                }

                switch (cellHolder.im.eActionType) {
                    case MARKORDERREADBYFILTER:
                        EnumBookingStateFilter eFilter = EnumBookingStateFilter.parse(cellHolder.im.strExtra);
                        StringBuilder sbSubTitle = new StringBuilder();
                        sbSubTitle.append(getString(R.string.smblf_msg404));

                        switch (eFilter) {
                            case RESERVECOMPLETED:
                                sbSubTitle.append(getString(R.string.smblf_msg405));
                                break;
                            case ANYCANCELED:
                                sbSubTitle.append(getString(R.string.smblf_msg406));
                                break;
                            case EDITED:
                                sbSubTitle.append(getString(R.string.smblf_msg407));
                            default:
                                break;
                        }
                        sbSubTitle.append(getString(R.string.smblf_msg408));

                        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
                        intent.putExtra("title", sbSubTitle.toString());
                        intent.putExtra(StoreManagerBookingListFragment.EOpMode.class.getName(), StoreManagerBookingListFragment.EOpMode.FROM_IM_AND_SEARCH.ordinal());
                        intent.putExtra("enablenavibar", true);
                        if (eFilter != null)
                            intent.putExtra(EnumBookingStateFilter.class.getName(), eFilter.ordinal());
                        context.startActivity(intent);

                        break;
                    case TOCONTACTPAGE:
                        new ToContactFragmentOnClickListener(context, cellHolder.im.strOrderId).onClick(v);
                        break;
                    case UPDATESTOREINFO:
                        SharedPreferencesSettings sps = new SharedPreferencesSettings(StoreManagerIMListFragment.this.context);
                        sps.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO, true);
                        AmstUtils.ForceReturnToHomeActivity(StoreManagerIMListFragment.this.context);
                        break;
                    default:
                        if (cellHolder.im.strOrderId.length() > 0) {
                            intent = new Intent(context, StoreAppFragmentActivity.class);
                            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                            intent.putExtra("showlistheader", false);
                            intent.putExtra("arorders", cellHolder.im.strOrderId);
                            intent.putExtra("showcanceledorder", true);
                            context.startActivity(intent);
                        }
                }

                if (cellHolder.im.eIsRead == EnumYesNo.NO) {
                    StoreAppDBUtils.updateInstantMsgRead(cellHolder.im._id);
                }

                synchronized (bRunningLastclick) {
                    bRunningLastclick = false;
                }
            }
        }
    }

    private class MyRecyclerListener implements AbsListView.RecyclerListener {
        @Override
        public void onMovedToScrapHeap(View view) {
            if (view.getTag() instanceof CellHolder) {
                CellHolder cellHolder = (CellHolder) view.getTag();
            }
        }
    }

    private class MarkReadByImIdOnClickListener implements View.OnClickListener {
        private int _id;

        public MarkReadByImIdOnClickListener(int _id) {
            this._id = _id;
        }

        @Override
        public void onClick(View v) {
            StoreAppDBUtils.updateInstantMsgRead(_id);
        }
    }

    private class MarkReadByCategoryOnClickListener implements View.OnClickListener {
        private String storeId;
        private int _id;
        private StoreAppInstantMsg.EnumIMCategory filter;

        public MarkReadByCategoryOnClickListener(String storeId, StoreAppInstantMsg.EnumIMCategory filter) {
            this.filter = filter;
            this.storeId = storeId;
        }

        @Override
        public void onClick(View v) {
            if (storeId.length() == 0 && dataEngine != null && dataEngine.mStoreAppCustomInfo != null) {
                storeId = dataEngine.mStoreAppCustomInfo.getStoreId();
            }

            StoreAppDBUtils.updateInstantMsgAllRead(storeId, filter);

            StoreAppDBUtils.deleteIM(_id);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        setPagerTitle();
    }
}
