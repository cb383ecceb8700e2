/*
 * Shows the store's operator list and verifies an operator from one keyword field, where the input
 * is either the signed-in operator's own password or a two-digit operator id followed by that
 * operator's password. Every text change goes through setAdapterData, which first tries
 * verification and then rebuilds the filtered, sorted list held by OperatorListRecyclerAdapter,
 * while setHint recomputes the add button, the search hint and the password hint. In SIGNING mode
 * a match is attached to the carried StoreAppBookingModel and its state is confirmed, and
 * BookingResultHandler turns the model's replies into toasts, dialogs and navigation. Operator
 * edits made in EditAsoInfoDialog are saved into myInfo at once and set needUpload, so leaving the
 * screen runs ProcessApiK11 through UploadAsoInfoHandler before the activity finishes.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;

/**
 * The fragment is its own click listener for the header controls, the Refreshable target of
 * refreshUIHandler, and the back-press handler for its host activity.
 */
public class StoreManagerASOFragment extends Fragment implements View.OnClickListener, Refreshable, FragmentOnBackPressedListener {
    private final String TAG = StoreManagerASOFragment.class.getSimpleName();
    /**
     * NORMAL is used to manage operators and switch the signed-in operator; SIGNING uses a
     * verified operator to sign the carried booking.
     */
    public enum EOpMode {NORMAL, SIGNING}
    /**
     * Chosen in onCreate from the arguments bundle; with no bundle it stays NORMAL.
     */
    private EOpMode eOpMode = EOpMode.NORMAL;
    private FragmentActivity context;
    private View contentView = null;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private RefreshUIHandler refreshUIHandler;
    private SharedPreferencesSettings mShared;
    /**
     * Re-entry guard for onClick: while it is true a second click is dropped. onResume also resets
     * it to false.
     */
    private Boolean bRunningLastclick = false;

    private HintDialogEvent hde_back;
    private HintDialogEvent hde_tobookinglist;
    private HintDialogEvent hde_toBookingListSimpleFragment;
    private StoreAppBookingModel sabm;
    private UploadAsoInfoHandler uploadAsoInfoHandler;
    private StoreAppGeneralUserInfo myInfo;
    private EditAsoInfoDialog editAsoInfoDialog;

    /**
     * The operator whose uid equals myInfo.strSignInOpUid when the screen opened, or null when
     * none matches; the list's logout button also sets it to null. Many checks treat a non-null
     * value as "someone is signed in".
     */
    private StoreAppGeneralUserInfo nowLogInOpInfo;

    private RelativeLayout rl_header_search;
    private ImageView iv_searchback;
    private EditText et_keyword;
    private ImageView iv_delete;
    private TextView tv_sortbyid;
    private TextView tv_passwordhint;

    private RecyclerView rv_oplist;
    private OperatorListRecyclerAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private TextView tv_add;

    /**
     * false sorts by most recent cLastAso and true sorts by uid; tv_sortbyid toggles it and
     * ASOUserComparator reads it.
     */
    private boolean bSortById = false;

    /**
     * Shows the edit button on every row; it is set only when operator 00 verifies and cleared on
     * logout.
     */
    private boolean opListShowEditBtn = false;
    /**
     * True once operators are added, edited or deleted, or the default 00 is created, and not yet
     * uploaded. It decides whether leaving runs ProcessApiK11 first, and onPause copies it into
     * PK_ASO_UPLOAD.
     */
    private boolean needUpload = false;
    /**
     * Set when a row is tapped so the password hint expects uid plus password; cleared once the
     * field drops below two characters.
     */
    private boolean listitemPressed = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.refreshUIHandler = new RefreshUIHandler(this);

        // Without custom store info the screen cannot work, so it returns to the home activity and
        // finishes; the early return leaves the handlers, model and operator fields below unset.
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The argument holds an EOpMode ordinal; a missing key reads as 0, which is NORMAL.
            eOpMode = EOpMode.values()[bundle.getInt(EOpMode.class.getName(), 0)];
        }
        // Booking model handed over by the previous screen; its replies are routed to
        // BookingResultHandler. SIGNING mode relies on a carried model being present.
        sabm = StoreAppBookingModel.getCarriedModel();
        if (sabm != null) {
            sabm.setOuterHandler(new BookingResultHandler(context));
        }
        uploadAsoInfoHandler = new UploadAsoInfoHandler(context);

        myInfo = StoreAppUtils.getMyUserInfo(context);
        // Looked up by strSignInOpUid, so an empty or unknown uid leaves nowLogInOpInfo null.
        nowLogInOpInfo = myInfo.ilhmOps.get(myInfo.strSignInOpUid);

        hde_back = new HintDialogEvent() {
            @Override
            public void doConfirm() {
                StoreManagerASOFragment.this.context.finish();
            }
        };
        // Brings the existing main activity to the top and clears the activities above it, rather
        // than stacking a new instance.
        hde_tobookinglist = new HintDialogEvent() {
            @Override
            public void doConfirm() {
                Intent intent = new Intent(StoreManagerASOFragment.this.context, MyApplication.MainActivityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                StoreManagerASOFragment.this.context.startActivity(intent);
            }
        };
        // Navigation after a completed booking action: in SIGNING mode it opens the simple booking
        // list filtered to this order's id, otherwise it behaves like the back button.
        hde_toBookingListSimpleFragment = new HintDialogEvent() {
            @Override
            public void doConfirm() {
                if (eOpMode == EOpMode.SIGNING) {
                    Intent intent = new Intent(StoreManagerASOFragment.this.context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                    intent.putExtra("showlistheader", false);
                    intent.putExtra("arorders", sabm.getOrderId());
                    intent.putExtra("showcanceledorder", true);
                    // Grand mode also passes the seat-management lists of unassigned accepting
                    // orders, unsolvable bookings and forced-done tables and seats; otherwise the
                    // list is asked to return to the main view.
                    if (sabm.isGrandMode()) {
                        StoreAppSeatManagement storeAppSeatManagement = sabm.getStoreAppSeatManagement();
                        intent.putExtra("grandmode", sabm.isGrandMode());
                        intent.putExtra("notableassignedacceptingorders", storeAppSeatManagement.getNoTableAssignedAcceptingOrders());
                        intent.putExtra("cantautosolutionbookingorders", storeAppSeatManagement.getCantAutoSolutionBookingOrders());
                        intent.putExtra("forcedonetables", storeAppSeatManagement.getForceDoneTables());
                        intent.putExtra("forcedoneseats", storeAppSeatManagement.getForceDoneSeats());
                    } else {
                        intent.putExtra("backtomainview", true);
                    }
                    StoreManagerASOFragment.this.context.startActivity(intent);
                } else {
                    fragmentOnBackPressed();
                }
            }
        };

        // Makes sure operator 00 exists: when missing it is created with the store user's name and
        // password "0000", saved right away and flagged for upload, so the list has at least this
        // entry.
        StoreAppGeneralUserInfo ops00 = myInfo.ilhmOps.get("00");
        if (ops00 == null) {
            ops00 = new StoreAppGeneralUserInfo();
            ops00.strUid = "00";
            ops00.strName = myInfo.strName;
            ops00.strAsoPassword = "0000";
            myInfo.ilhmOps.put(ops00.strUid, ops00);
            StoreAppUtils.updateMyInfo(context, myInfo);
            needUpload = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.context = getActivity();
        // Created each time the view is requested; onPause and UploadAsoInfoHandler use it for the
        // PK_ASO_UPLOAD flag.
        mShared = new SharedPreferencesSettings(this.context);

        // The inflated view is cached across onCreateView calls. A cached view is first detached
        // by clearing its old parent, cast to FrameLayout, because a view can have only one
        // parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_aso, container, false);
            initUI();
        } else {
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
        // Resets the click guard, focuses the keyword field and queues a refresh so the list and
        // hints reflect changes made while paused.
        bRunningLastclick = false;
        AmstUtils.RequestViewFocus(context, et_keyword, true);
        refreshUIHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // with a keyword typed the list holds only the matching operators
        if (mAdapter != null && et_keyword.length() == 0) {
            // Clearing and refilling from the adapter makes the order shown on screen the stored
            // order of ilhmOps.
            myInfo.ilhmOps.clear();
            myInfo.ilhmOps.putAll(mAdapter.getData());
            StoreAppUtils.updateMyInfo(context, myInfo);
        }
        // operators changed here and not uploaded yet go up with K11 from the home page
        if (needUpload) {
            mShared.setPreferenceValue(SharedPreferencesSettings.PK_ASO_UPLOAD, true);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dropping the cached view makes the next onCreateView inflate a fresh layout.
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Drops a click that arrives while another is still being handled; the flag is cleared
        // again after the switch.
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) {
                return;
            } else {
                bRunningLastclick = true;
            }
        }
        switch (v.getId()) {
            case R.id.iv_searchback:
                fragmentOnBackPressed();
                break;
            case R.id.tv_add:
                if (editAsoInfoDialog == null || !editAsoInfoDialog.isShowing()) {
                    // Finds the lowest free uid from 01 to 99, with 00 kept for the default
                    // operator. Example: with 00, 01 and 03 stored, i=2 gives key "02" and addUid
                    // 2. If all 99 are taken, addUid stays 0 and no dialog opens.
                    int addUid = 0;
                    for(int i=1; i<100; i++) {
                        String key = String.format("%02d", i);
                        StoreAppGeneralUserInfo info = myInfo.ilhmOps.get(key);
                        if (info == null) {
                            addUid = i;
                            break;
                        }
                    }
                    if (addUid > 0) {
                        StoreAppGeneralUserInfo info = new StoreAppGeneralUserInfo();
                        info.strUid = String.format("%02d", addUid);
                        // bCreate=true turns the right button into Add and hides delete; the new
                        // info enters ilhmOps only when the dialog's save succeeds.
                        editAsoInfoDialog = new EditAsoInfoDialog(context, info, true, false);
                        editAsoInfoDialog.show();
                        // Clearing the keyword makes the list show every operator again.
                        et_keyword.setText("");
                    }
                }
                break;
            case R.id.tv_sortbyid:
                // The label names the other order, the one the next tap switches to.
                bSortById = !bSortById;
                tv_sortbyid.setText(getString(bSortById ? R.string.smasof_sortbytime : R.string.smasof_sortbyid));
                refreshUIHandler.sendEmptyMessage(0);
                break;
            case R.id.iv_delete:
                et_keyword.setText("");
                AmstUtils.RequestViewFocus(context, et_keyword, true);
                break;
        }
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    private void initUI() {
        rl_header_search = contentView.findViewById(R.id.rl_header_search);
        iv_searchback = contentView.findViewById(R.id.iv_searchback);
        iv_searchback.setOnClickListener(this);
        et_keyword = contentView.findViewById(R.id.et_keyword);
        iv_delete = contentView.findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        tv_add = contentView.findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        tv_sortbyid = contentView.findViewById(R.id.tv_sortbyid);
        tv_sortbyid.setOnClickListener(this);

        tv_passwordhint = contentView.findViewById(R.id.tv_passwordhint);
        // Hidden until at least two characters are typed; setPasswordHint controls it after that.
        tv_passwordhint.setVisibility(View.GONE);

        // Every edit of the keyword re-runs verification, list filtering and the hints through
        // OpTextWatcher.
        et_keyword.addTextChangedListener(new OpTextWatcher());

        rv_oplist = contentView.findViewById(R.id.rv_oplist);
        layoutManager = new LinearLayoutManager(context);
        rv_oplist.setLayoutManager(layoutManager);

        // setSearchHint shows it only while the field has text.
        iv_delete.setVisibility(View.INVISIBLE);

     }

    @Override
    public void refreshUI(EnumUICommand command, Object obj) {
        // Any command and object lead to the same full refresh.
        refreshUI();
    }

    /**
     * Receives the progress of the operator upload started by ProcessApiK11 and decides whether
     * the activity may finish.
     */
    private class UploadAsoInfoHandler extends  Handler {
        Activity context;

        public UploadAsoInfoHandler(Activity context) {
            // Bound to the main looper so the progress dialog, toast and finish run on the UI
            // thread.
            super(Looper.getMainLooper());
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            EnumProcessMessages procMsg = EnumProcessMessages.values()[msg.what];
            switch (procMsg) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, false, null);
                    break;
                case LOAD_DONE:
                    // Success clears the pending flag both in memory and in PK_ASO_UPLOAD, so
                    // onPause does not set it again, and then finishes the activity.
                    needUpload = false;
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_ASO_UPLOAD, false);
                    AmstUtils.CloseProgressDialog();
                    AmstUtils.showEricStyleToast(context, getString(R.string.smebis2_upload_ok));
                    context.finish();
                    break;
                default:
                    AmstUtils.CloseProgressDialog();
                    // Any other message counts as a failed upload: the left button finishes
                    // without syncing, and the right one retries with this same handler, so the
                    // retry's outcome comes back here.
                    new StoreManagerSelectDialog(context, new SpannableStringBuilder(context.getResources().getString(R.string.warning)), new SpannableStringBuilder(context.getResources().getString(R.string.recommend_popupwindow_hint2)).append(" 強制離開將不會 同步設定資訊至雲端"), "強制離開", context.getString(R.string.retry), false, new IDialogEvent() {
                        @Override
                        public void doRightEvent() {
                            // Retries with the user info from StoreAppUtils.getMyUserInfo and
                            // routes the reply to uploadAsoInfoHandler again.
                            dataEngine.ProcessApiK11(context, StoreAppUtils.getMyUserInfo(context), uploadAsoInfoHandler);
                        }

                        @Override
                        public void doLeftEvent() {
                            context.finish();
                        }
                    }).show();
                    break;
            }
        }
    }

    @Override
    public boolean fragmentOnBackPressed() {
        // With pending edits the activity stays open until UploadAsoInfoHandler reports success or
        // the user forces the exit; without them it finishes at once. Returning true marks the
        // back press as handled.
        if (needUpload) {
            dataEngine.ProcessApiK11(context, StoreAppUtils.getMyUserInfo(context), this.uploadAsoInfoHandler);
        } else {
            this.context.finish();
        }
        return true;
    }

    private void refreshUI() {
        if (!isAdded()) {
            return;
        }
        // Created on the first refresh and reused afterwards.
        if (mAdapter == null) {
            mAdapter = new OperatorListRecyclerAdapter();
            rv_oplist.setAdapter(mAdapter);
        }

        // setHint runs setPasswordHint, which calls setAdapterData itself, so the input is handled
        // there and again two lines below; after a successful match the field has been cleared, so
        // the second pass sees empty text and lists every operator.
        setHint();

        String password = et_keyword.getEditableText().toString();

        setAdapterData(password);

     }

    /**
     * Verification and list filtering from the same text: two or more characters try
     * judgeAsoOpInfo, fewer than three rebuild the list, and exactly two does both.
     */
    private void setAdapterData(String password) {
        if (password.length() > 1) {
            StoreAppGeneralUserInfo info = judgeAsoOpInfo(password);
            if (info != null) {
                // A match becomes the signed-in operator and gets cLastAso set to the
                // server-corrected now, which moves it to the top under the time sort; clearing
                // the field re-enters this method through the text watcher with empty input.
                myInfo.strSignInOpUid = info.strUid;
                info.cLastAso = StoreAppUtils.getSIPServerCorrectedNow();
                et_keyword.setText("");
                StoreAppUtils.updateMyInfo(context, myInfo);
                AmstUtils.close_soft_keyboard(context);
                // SIGNING mode attaches the operator to the booking and confirms the model's
                // current state; the reply arrives in BookingResultHandler.
                if (eOpMode == EOpMode.SIGNING) {
                    sabm.addASOInfo(info);
                    sabm.confirm(sabm.getState());
                } else if (nowLogInOpInfo != null && info.strUid.equalsIgnoreCase(nowLogInOpInfo.strUid)) {
                    et_keyword.setText("");
                    opListShowEditBtn = info.strUid.equals("00");
                    if (!info.strUid.equals("00")) {
                        editAsoInfoDialog = new EditAsoInfoDialog(context, info, false, false);
                        editAsoInfoDialog.show();
                    }
                } else {
                    // A different operator verified: the sign-in change is already saved above,
                    // and the screen is left, uploading first when needUpload is set.
                    fragmentOnBackPressed();
                }
            }
        }
        // Three or more characters keep the current list, so typing the password after the uid
        // does not filter the rows away.
        if (password.length() < 3) {
            IndexLinkedHashMap<String, StoreAppGeneralUserInfo> temp = new IndexLinkedHashMap<>();
            // The signed-in operator is listed whenever set, even when its uid does not contain
            // the typed text.
            if (nowLogInOpInfo != null) {
                temp.put(nowLogInOpInfo.strUid, nowLogInOpInfo);
            }
            if (password.length() > 0) {
                for (Map.Entry<String, StoreAppGeneralUserInfo> element : myInfo.ilhmOps.entrySet()) {
                    // Substring match on the uid key, so typing "1" lists 01, 10 to 19, 21, 31 and
                    // so on.
                    if (element.getKey().indexOf(password) >= 0) {
                        temp.put(element.getKey(), element.getValue());
                    }
                }
            } else {
                temp.putAll(myInfo.ilhmOps);
            }
            // sortbyValue reorders the map with ASOUserComparator, so the insertion order above
            // does not survive.
            temp.sortbyValue(new ASOUserComparator());
            mAdapter.setData(temp);
        }
    }

    /**
     * Reads the first two characters of the trimmed input as a uid key and returns that operator;
     * fewer than two characters give null. Example: "051234" looks up "05".
     */
    private StoreAppGeneralUserInfo getAsoOpInfo(String password) {
        StoreAppGeneralUserInfo ret = null;
        password = (password == null) ? "" : password.trim();
        if (password.length() < 2) {
            return ret;
        }
        String key = password.substring(0, 2);
        ret = myInfo.ilhmOps.get(key);
        return ret;
    }

    private StoreAppGeneralUserInfo judgeAsoOpInfo(String password) {
        StoreAppGeneralUserInfo ret = null;

        password = (password == null) ? "" : password.trim();
        // First accepts the whole trimmed input as the signed-in operator's password; otherwise
        // splits it into a two-character uid and the rest. Example: operator 05 with password 1234
        // matches "051234", because "1234" equals the remainder.
        if (nowLogInOpInfo != null && nowLogInOpInfo.strAsoPassword.equals(password)) {
            ret = nowLogInOpInfo;
        } else {
            StoreAppGeneralUserInfo info = getAsoOpInfo(password);
            if (info != null && info.strAsoPassword.equals(password.substring(2))) {
                ret = info;
            }
        }
        return ret;
    }

    /**
     * Adapter over its own copy of the filtered operators plus a trailing spacer row 200dp high;
     * mHeaderView stays null, so data rows start at position 0.
     */
    private class OperatorListRecyclerAdapter extends RecyclerView.Adapter<OperatorListRecyclerAdapter.OpListViewHolder> {
        private final int ITEM_VIEW_TYPE_ITEM = 0;
        private final int ITEM_VIEW_TYPE_HEADER = 1;
        private final int ITEM_VIEW_TYPE_FOOTER = 2;
        private ViewGroup mHeaderView = null;
        private ViewGroup mFooterView = null;
        private int iCount = 0;

        /**
         * Replaced as a whole by setData; onPause reads it back as the stored order.
         */
        private IndexLinkedHashMap<String, StoreAppGeneralUserInfo> ilhmOps = new IndexLinkedHashMap<>();
        public OperatorListRecyclerAdapter() {
            LinearLayout ll = new LinearLayout(context);
            // A negative pixel result is clamped to 0 so the spacer gets a valid height.
            int height = AmstUtils.dipToPixels(context, 200);
            if (height<0) {
                height = 0;
            }
            ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            mFooterView = ll;
        }

        /**
         * Copies the entries into the adapter's own map instead of sharing the caller's map, and
         * caches the count that getItemCount uses.
         */
        public void setData(IndexLinkedHashMap<String, StoreAppGeneralUserInfo> data) {
            ilhmOps.clear();
            ilhmOps.putAll(data);
            iCount = ilhmOps.size();
            notifyDataSetChanged();
        }

        public IndexLinkedHashMap<String, StoreAppGeneralUserInfo> getData() {
            return ilhmOps;
        }

        @Override
        public OperatorListRecyclerAdapter.OpListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = null;
            if (viewType == ITEM_VIEW_TYPE_ITEM) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = (ViewGroup) inflater.inflate(R.layout.sm_cell_oplist, parent, false);
            } else if (viewType == ITEM_VIEW_TYPE_HEADER) {
                view = mHeaderView;
            } else {
                view = mFooterView;
            }
            return new OperatorListRecyclerAdapter.OpListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final OperatorListRecyclerAdapter.OpListViewHolder holder, int position) {

            // Header and spacer rows have no data to bind.
            if(isHeader(position)) {
                return;
            }

            if(isFooter(position)) {
                return;
            }

            try {
                // getOpInfoIndex turns the position into the index within ilhmOps.
                holder.opInfo = ilhmOps.getValueByIndex(getOpInfoIndex(position));

                // Row colours alternate by position parity.
                holder.cl_root.setBackgroundColor(position%2 == 1 ? ContextCompat.getColor(context, R.color.light_gray3) : ContextCompat.getColor(context, R.color.light_gray2));
                // Tapping a row types its uid into the field. listitemPressed is set after the
                // clear, because clearing runs the watcher with empty text and resets it to false;
                // the hint then expects uid plus that operator's password.
                holder.cl_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_keyword.setText("");
                        listitemPressed = true;
                        et_keyword.append(holder.opInfo.strUid);
                        AmstUtils.RequestViewFocus(context, et_keyword, true);
                    }
                });

                // The icon shows the first character of the name, or a full-width space when the
                // name is empty.
                String context1 = "　";
                if (holder.opInfo.strName.length() > 0) {
                    context1 = holder.opInfo.strName.substring(0,1);
                }
                holder.tv_icon.setText(context1);

                int width = AmstUtils.dipToPixels(context, 40);
                int radius = AmstUtils.dipToPixels(context, 8);
                int border = AmstUtils.dipToPixels(context, 2);
                holder.tv_icon.setBackground(AmstUtils.getRoundRectDrawable(radius, holder.opInfo.iAsoBgColor));

                SpannableStringBuilder sb = new SpannableStringBuilder();
                // The row label is the first two characters of the uid, a full-width space and the
                // name, all in bold; a uid shorter than two characters is left out.
                String context2 = (holder.opInfo.strUid.length() > 1) ? holder.opInfo.strUid.substring(0, 2) : "";
                sb.append(context2).append("　").append(holder.opInfo.strName);
                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), 0);
                holder.tv_name.setText(sb);

                // Only the signed-in operator's row offers logout.
                if (myInfo.strSignInOpUid.equalsIgnoreCase(holder.opInfo.strUid)) {
                    holder.tv_logout.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_logout.setVisibility(View.GONE);
                }
                // Logout clears the signed-in uid, nowLogInOpInfo and the edit mode, saves, and
                // refreshes so the hints return to their signed-out texts.
                holder.tv_logout.setOnClickListener(v -> {
                    myInfo.strSignInOpUid = "";
                    et_keyword.setText("");
                    nowLogInOpInfo = null;
                    opListShowEditBtn = false;
                    StoreAppUtils.updateMyInfo(context, myInfo);
                    refreshUIHandler.sendEmptyMessage(0);
                    AmstUtils.RequestViewFocus(context, et_keyword, true);
                });

                // Delete is offered for every operator except 00.
                holder.tv_edit.setOnClickListener(v -> {
                    editAsoInfoDialog = new EditAsoInfoDialog(context, holder.opInfo, false, !holder.opInfo.strUid.equals("00") ? true : false);
                    editAsoInfoDialog.show();
                });
                // Edit buttons appear only after operator 00 has verified.
                holder.tv_edit.setVisibility((opListShowEditBtn) ? View.VISIBLE : View.GONE);
            } catch (Exception ex) {
                 ex.printStackTrace();
            }

         }

        @Override
        public int getItemCount() {
            // Data rows plus one for each of header and footer; with only the footer, 3 operators
            // give 4 items.
            int offset = (mHeaderView == null) ? 0 : 1;
            offset = (mFooterView == null) ? offset : offset + 1;

            return iCount + offset;
        }
        /**
         * Maps an adapter position to a data index by skipping the header when there is one.
         */
        private int getOpInfoIndex(int position) {
            int ret = position;
            ret = (mHeaderView == null) ? ret : ret -1;
            return ret;
        }
        @Override
        public int getItemViewType(int position) {
            if(isHeader(position)) {
                return ITEM_VIEW_TYPE_HEADER;
            }

            if(isFooter(position)) {
                return ITEM_VIEW_TYPE_FOOTER;
            }

            return ITEM_VIEW_TYPE_ITEM;
        }
        private  boolean isHeader(int position) {
            return mHeaderView != null && position == 0;
        }

        /**
         * The footer is the last position, so it follows all data rows.
         */
        private  boolean isFooter(int position) {
            return mFooterView != null && position == getItemCount()-1;
        }

        private  void notifyAdd(int position){

            notifyItemInserted(position);
        }

        private void notifyRemove(int position){
            notifyItemRemoved(position);
        }

        public class OpListViewHolder extends RecyclerView.ViewHolder {
            public StoreAppGeneralUserInfo opInfo;
            public ConstraintLayout cl_root;
            public TextView tv_icon;
            public TextView tv_name;
            public TextView tv_edit;
            public TextView tv_logout;

            public OpListViewHolder(ViewGroup ll) {
                super(ll);
                cl_root = ll.findViewById(R.id.cl_root);
                tv_icon = ll.findViewById(R.id.tv_icon);
                tv_name = ll.findViewById(R.id.tv_name);
                tv_edit = ll.findViewById(R.id.tv_edit);
                tv_logout = ll.findViewById(R.id.tv_logout);
            }
        }
 
    }

    private class OpTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
             // Falling below two characters ends a row-tap entry, so later typing is measured
             // against the signed-in operator's password length again.
             if (s.length() < 2) {
                 listitemPressed = false;
             }
             // Verification and filtering run before the hints, so after a match the hints see the
             // cleared field.
             setAdapterData(s.toString());
             setHint();
        }
    }

    private void setHint() {

        setAddBtnVisibility();
        setSearchHint();
        setPasswordHint();

    }

    private void setSearchHint() {
        // 搜尋
        String password = et_keyword.getEditableText().toString();
        // INVISIBLE keeps the icon's space in the layout while the field is empty.
        iv_delete.setVisibility((password.length()>0) ? View.VISIBLE : View.INVISIBLE);

        // SIGNING mode uses its own header colour and asks for a signature; signed-in operators
        // are asked for their password alone, everyone else for id and password.
        if (eOpMode == EOpMode.SIGNING) {
            rl_header_search.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_bean));
            if (nowLogInOpInfo == null) {
                et_keyword.setHint("以工號＆密碼，完成署名");
            } else {
                et_keyword.setHint("輸入您的密碼，完成署名");
            }
        } else {
            rl_header_search.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
            if (nowLogInOpInfo == null) {
                et_keyword.setHint("搜尋 staff帳號");
            } else {
                et_keyword.setHint("輸入密碼可編輯個資");
            }
        }
    }

    /**
     * Picks the operator the input is aimed at and compares the typed length with the length of a
     * full entry, to tell "keep typing" from "wrong password".
     */
    private void setPasswordHint() {

        String password = et_keyword.getEditableText().toString();
        setAdapterData(password);

        StoreAppGeneralUserInfo info = null;
        int inputLength = 2;

        // When the first two characters equal the start of the signed-in operator's password, the
        // input is taken as that password; otherwise the first two characters are read as a uid.
        if (nowLogInOpInfo != null && nowLogInOpInfo.strAsoPassword.length() > 1 &&
            password.length() > 1 && password.substring(0, 2).equals(nowLogInOpInfo.strAsoPassword.substring(0, 2))) {
            info = nowLogInOpInfo;
        } else {
            info = getAsoOpInfo(password);
        }
        // Expected length is the signed-in operator's password alone, unless a row was tapped or
        // nobody is signed in, then uid plus password. Example: operator 05 with password 1234
        // gives 2+4=6; "0512" asks to keep typing, and six characters still here report a wrong
        // password, since setAdapterData above clears the field on a match.
        if (nowLogInOpInfo != null && !listitemPressed) {
            inputLength = nowLogInOpInfo.strAsoPassword.length();
        } else {
            inputLength = (info != null) ? info.strAsoPassword.length() + 2 : inputLength;
        }

        tv_passwordhint.setVisibility(password.length()<2 ? View.GONE : View.VISIBLE);

        // Both modes show the same hints; only the final words of the keep-typing hint differ.
        if (eOpMode == EOpMode.SIGNING) {
            if (info != null) {
                // 已輸入完整長度仍未通過驗證
                if (password.length() >= inputLength) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    int beginIdx = sb.length();
                    sb.append("密碼錯誤，請重新輸入").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_main_brown)), beginIdx, sb.length(), 0);
                    tv_passwordhint.setText(sb);
                    tv_passwordhint.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                } else {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append("請繼續");
                    int beginIdx = sb.length();
                    sb.append("輸入密碼").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_main_brown)), beginIdx, sb.length(), 0);
                    sb.append("，完成署名");
                    tv_passwordhint.setText(sb);
                    tv_passwordhint.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_bean));
                }
            } else if (mAdapter.getItemCount() == 0) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                int beginIdx = sb.length();
                sb.append("尚未定義;可新增操作人員").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), beginIdx, sb.length(), 0);
                tv_passwordhint.setText(sb);
                tv_passwordhint.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_main_brown));
            }
        } else {
            if (info != null) {
                // 已輸入完整長度仍未通過驗證
                if (password.length() >= inputLength) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    int beginIdx = sb.length();
                    sb.append("密碼錯誤，請重新輸入").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_main_brown)), beginIdx, sb.length(), 0);
                    tv_passwordhint.setText(sb);
                    tv_passwordhint.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                } else {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append("請繼續");
                    int beginIdx = sb.length();
                    sb.append("輸入密碼").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_main_brown)), beginIdx, sb.length(), 0);
                    sb.append("，完成驗證");
                    tv_passwordhint.setText(sb);
                    tv_passwordhint.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_bean));
                }
            } else if (mAdapter.getItemCount() == 0) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                int beginIdx = sb.length();
                sb.append("尚未定義;可新增操作人員").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), beginIdx, sb.length(), 0);
                tv_passwordhint.setText(sb);
                tv_passwordhint.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_main_brown));
            }
        }

    }

    /**
     * Orders operators for the list: by uid text when bSortById is set, otherwise newest cLastAso
     * first, with operators that have no timestamp placed after dated ones.
     */
    private class ASOUserComparator implements Comparator<StoreAppGeneralUserInfo> {

        @Override
        public int compare(StoreAppGeneralUserInfo o1, StoreAppGeneralUserInfo o2) {
            int ret = 0;
            if (bSortById) {
                // String comparison; two-digit uids compare in numeric order, e.g. "05" before
                // "10".
                ret = o1.strUid.compareTo(o2.strUid);
            } else {
                if (o1.cLastAso == null) {
                    ret = 1;
                } else if (o2.cLastAso == null) {
                    ret = -1;
                } else {
                    // The arguments are swapped to give descending time, newest first.
                    ret = o2.cLastAso.compareTo(o1.cLastAso);
                }
            }
            return ret;
        }
    }

    private void setAddBtnVisibility() {
        // Add is offered only while nobody is signed in, at most one character is typed and fewer
        // than 100 operators exist, matching the 00 to 99 uid range.
        int visibility = (nowLogInOpInfo == null && et_keyword.length()<=1 && myInfo.ilhmOps.size()<100) ? View.VISIBLE : View.INVISIBLE;
        tv_add.setVisibility(visibility);
    }

    /**
     * Modal editor for one operator, used to create, edit or delete; saving writes the fields into
     * the passed info object and into myInfo.
     */
    private class EditAsoInfoDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
        Activity context;
        StoreAppGeneralUserInfo info;
        ImageView ivCancel;
        TextView tvId;
        EditText etPassword;
        ImageView iv_inputpw_view;

        EditText etName;
        TextView tvError;
        GridLayout gl_color;
        TextView tv1, tv2;
        TextView tvDelete;

        ArrayList<Integer> alColor = new ArrayList<>();
        int selectedColor;
        public EditAsoInfoDialog(Activity context, StoreAppGeneralUserInfo info, boolean bCreate, boolean bShowDelete) {
            super(context, R.style.StoreManagerNewBookingDialog);
            this.context = context;
            this.info = info;
            // Creating never offers delete, whatever the caller passed.
            bShowDelete = bCreate ? false : bShowDelete;

            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            View root = View.inflate(context, R.layout.sm_editasouserinfodialog, null);
            // Sized to 90% of the screen width and 80% of its height.
            setContentView(root, new ViewGroup.LayoutParams((int)(metrics.widthPixels*0.9), (int)(metrics.heightPixels*0.8)));

            int dimen = AmstUtils.dipToPixels(this.context, 40.0f);
            int borderSize = AmstUtils.dipToPixels(this.context, 2.0f);
            int marginSize = AmstUtils.dipToPixels(this.context, 14.0f);
            int radius = AmstUtils.dipToPixels(this.context, 8.0f);

            root.findViewById(R.id.fl_root).setOnClickListener(this);
            ivCancel = findViewById(R.id.ivCancel);
            tvId = findViewById(R.id.tvId);
            etPassword = findViewById(R.id.etPassword);
            iv_inputpw_view = findViewById(R.id.iv_inputpw_view);
            etName = findViewById(R.id.et_name);
            tvError = findViewById(R.id.tvError);

            tv1 = findViewById(R.id.tv1);
            tv2 = findViewById(R.id.tv2);
            tvDelete = findViewById(R.id.tvDelete);
            gl_color = findViewById(R.id.gl_color);

            ivCancel.setOnClickListener(this);
            iv_inputpw_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = etPassword.getInputType();
                    // 18 is TYPE_CLASS_NUMBER (2) combined with TYPE_NUMBER_VARIATION_PASSWORD
                    // (16), the masked type the other branch sets, so each tap switches between
                    // masked and plain digits.
                    if (etPassword.getInputType() == 18) {
                        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                        iv_inputpw_view.setImageResource(R.drawable.ic_visibility_24);
                    } else {
                        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        iv_inputpw_view.setImageResource(R.drawable.ic_visibility_off_24);
                    }
                }
            });

            tvId.setText(info.strUid);
            etPassword.setText(info.strAsoPassword);
            etName.setText(info.strName);

            tvError.setVisibility(View.GONE);

            tv1.setOnClickListener(this);
            tv2.setOnClickListener(this);
            tvDelete.setOnClickListener(this);
            tvDelete.setVisibility((bShowDelete)? View.VISIBLE : View.GONE);

            // In create mode the right button becomes a filled Add button.
            if (bCreate) {
                tv2.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                tv2.setText(getText(R.string.add));

                tv2.setBackground(AmstUtils.getRoundRectDrawable(0, radius, ContextCompat.getColor(this.context, R.color.sm_bean), ContextCompat.getColor(this.context, R.color.sm_bean)));


            }

            alColor.add(ContextCompat.getColor(this.context, R.color.sm_aso_edit_col0));
            alColor.add(ContextCompat.getColor(this.context, R.color.sm_aso_edit_col1));
            alColor.add(ContextCompat.getColor(this.context, R.color.sm_aso_edit_col2));
            alColor.add(ContextCompat.getColor(this.context, R.color.sm_aso_edit_col3));
            alColor.add(ContextCompat.getColor(this.context, R.color.sm_aso_edit_col4));
            alColor.add(ContextCompat.getColor(this.context, R.color.sm_aso_edit_col5));

            // Preselects the swatch whose colour equals the operator's current one; a colour
            // outside the list selects no swatch but is kept unless a swatch is tapped.
            selectedColor = this.info.iAsoBgColor;
            for(int i=0; i<alColor.size(); i++) {
                ImageView imageView = new ImageView(this.context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimen, dimen);
                params.setMargins(marginSize, marginSize, 0, 0);
                params.gravity = Gravity.CENTER;
                imageView.setLayoutParams(params);
                int color = alColor.get(i);
                imageView.setImageDrawable(AmstUtils.getRoundRectDrawable(borderSize, 200, color, color, color, ContextCompat.getColor(this.context, R.color.sm_bean)));
                if (color == selectedColor) {
                    imageView.setSelected(true);
                }
                imageView.setOnClickListener(v -> {
                    // Swatches were added in alColor order, so the tapped view's child index j
                    // picks its colour.
                    for(int j=0; j<gl_color.getChildCount(); j++) {
                        View view = gl_color.getChildAt(j);
                        view.setSelected(false);
                        if (v == view) {
                            selectedColor = alColor.get(j);
                         }
                    }
                    v.setSelected(true);
                });
                gl_color.addView(imageView);
            }

            refreshUI();

            setCancelable(true);
            setOnDismissListener(this);
        }

        private void refreshUI() {
             if (context.isFinishing() || context.isDestroyed()) {
                 return;
             }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_root:
                    AmstUtils.close_soft_keyboard(this.context, v);
                    break;
                case R.id.ivCancel:
                case R.id.tv1:
                    dismiss();
                    break;
                case R.id.tv2:
                    StringBuilder sb = new StringBuilder();
                    // Saving needs at least four password characters and a non-empty name; all
                    // failures are shown together in tvError.
                    if (etPassword.getEditableText().length() < 4) {
                        sb.append((sb.length() > 0) ? "\u00A5n" : "").append("密碼至少4位數");
                    }
                    if (etName.getEditableText().length() == 0) {
                        sb.append((sb.length() > 0) ? "\n" : "").append(this.context.getString(R.string.pleaseentername));
                    }
                    if (sb.length() > 0) {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(sb);
                    } else {
                        tvError.setVisibility(View.GONE);
                        // temp is the same object as info, so an edit changes the list row and the
                        // ilhmOps entry in place; for a new operator the put adds it under its
                        // uid.
                        StoreAppGeneralUserInfo temp = info;
                        temp.strAsoPassword = etPassword.getEditableText().toString().trim();
                        temp.strName = etName.getEditableText().toString().trim();
                        temp.iAsoBgColor = selectedColor;
                        myInfo.ilhmOps.put(temp.strUid, temp);
                        StoreAppUtils.updateMyInfo(this.context, myInfo);
                        dismiss();
                        refreshUIHandler.sendEmptyMessage(0);
                        // Marks the change to be uploaded when the screen is left.
                        needUpload = true;
                    }
                    break;
                // Delete asks for confirmation first; only the right button removes the uid from
                // ilhmOps, saves, refreshes and flags the upload.
                case R.id.tvDelete:
                    SpannableStringBuilder dialogMsg = new SpannableStringBuilder();
                    dialogMsg.append("確定要刪除紀錄「").append(info.strUid).append(" ").append(info.strName).append("」？");

                    new StoreManagerSelectDialog(this.context, this.context.getString(R.string.warning), dialogMsg, this.context.getString(R.string.cancel), this.context.getString(R.string.ok), true, new IDialogEvent() {
                        @Override
                        public void doLeftEvent() {
                        }

                        @Override
                        public void doRightEvent() {
                            myInfo.ilhmOps.remove(info.strUid);
                            StoreAppUtils.updateMyInfo(context, myInfo);
                            dismiss();
                            refreshUIHandler.sendEmptyMessage(0);
                            needUpload = true;
                        }
                    }).show();
                    dismiss();
                    break;
            }
        }

        @Override
        public void show() {
            // Shows the window unfocusable, copies the activity's system UI visibility onto the
            // dialog's decor view, then makes it focusable again so the password field can take
            // focus and the keyboard.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            AmstUtils.RequestViewFocus(context, etPassword, true);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
             AmstUtils.close_soft_keyboard(context);
        }
    }

    /**
     * Receives StoreAppBookingModel replies while this screen signs a booking; msg.what is read as
     * an EnumCommands ordinal.
     */
    private class BookingResultHandler extends StoreAppBookingModelHandler {
        Activity context;

        public BookingResultHandler(Activity context) {
            super(context);
            this.context = context;
        }

        /**
         * Chooses where to go after a completed booking action: grand mode and the default case
         * use the simple-list event, and only the skip-done-page settings return to the main
         * activity.
         */
        private HintDialogEvent JudgeBackToBookingDoneOrBookingList() {
            StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
            if (sabm.isGrandMode())
                return hde_toBookingListSimpleFragment;
            else if (userInfo.eConfigSkipDonePage == EnumYesNo.YES || userInfo.eConfigWalkinSkipInfoAndDonePage == EnumYesNo.YES) {
                return hde_tobookinglist;
            }
            return hde_toBookingListSimpleFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            StoreAppBookingModel.EnumCommands cmd = StoreAppBookingModel.EnumCommands.values()[msg.what];
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "BookingResultHandler msg=" + cmd.name());
            }
            // Each case number is compared with cmd.ordinal(), so reordering EnumCommands changes
            // which branch runs.
            switch (cmd.ordinal()) {
                // Result messages: obj is either ready text or an EnumResponseCode ordinal.
                case 7:
                    String errorMessage = "";
                    HintDialogEvent dialogEvent = null;
                    boolean bToLocalText = false;
                    // Any other obj type leaves errorMessage empty and dialogEvent null, which
                    // still shows an empty warning dialog when the fragment is attached.
                    if (msg.obj instanceof String) {
                        errorMessage = (String) msg.obj;
                    } else if (msg.obj instanceof Integer) {
                        Integer iError = (Integer) msg.obj;
                        StoreAppBookingModel.EnumResponseCode enumResponseCode = StoreAppBookingModel.EnumResponseCode.values()[iError];
                        switch (enumResponseCode) {
                            // Validation codes keep dialogEvent null, so their warning dialog only
                            // closes.
                            case ERR_PLEASE_ENTER_NAME:
                                errorMessage = context.getString(R.string.pleaseentername);
                                break;
                            case ERR_PLEASE_ENTER_PHONE:
                                errorMessage = context.getString(R.string.pleaseenterphone);
                                break;
                            case ERR_PLEASE_ENTER_CORRECT_PHONE:
                                errorMessage = context.getString(R.string.amst_co_pleaseinputcorrectphone);
                                break;
                            case ERR_PLEASE_SELECT_GENDER:
                                errorMessage = context.getString(R.string.pleaseselectgender);
                                break;
                            case ERR_PLEASE_SET_SEAT:
                                errorMessage = context.getString(R.string.sb_pleasesetseat);
                                break;
                            case ERR_CHOOSED_ACCEPTING_SEATS:
                                errorMessage = context.getString(R.string.sb_choosedacceptingseats);
                                break;
                            // Success codes set bToLocalText: a toast instead of a dialog, then
                            // the navigation chosen by JudgeBackToBookingDoneOrBookingList.
                            case UPDATEORDERSTATE_DONE:
                                errorMessage = String.format(context.getString(R.string.sb_orderstatechangedone_f), AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;
                            case SENDORDERCANCEL_DONE:
                                errorMessage = context.getString(R.string.sb_ordercanceldone);
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;
                            // A finished warn response is shown as a toast but triggers no
                            // navigation.
                            case SENDWARNRESPONSE_DONE:
                                errorMessage = context.getString(R.string.sb_sendwarnrequestdone);
                                bToLocalText = true;
                                break;
                            case ORDERCHANGE_DONE:
                                errorMessage = context.getString(R.string.sb_orderchangedone);
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;
                            case WALKIN_ACCEPTED:
                                errorMessage = context.getString(R.string.sb_bookingwalkinactiondone);
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;
                            case WALKIN_REGISTERED:
                                errorMessage = context.getString(R.string.sb_walkinregisterdone);
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;
                            case PHONEBOOKING_DONE:
                                errorMessage = context.getString(R.string.sb_bookingphonedone);
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;
                            case ORDERSTATE_ACCEPTED:
                                errorMessage = context.getString(R.string.sb_bookingwalkinactiondone);
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;

                            case RESERVATION_RESPONSED:
                                errorMessage = context.getString(R.string.sb_bookingreserveactiondone);
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;
                            case CANDIDATE_REGISTERED:
                                errorMessage = context.getString(R.string.sb_candidateregisterdone);
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;
                            case ORDERSTATE_DONE:
                                errorMessage = context.getString(R.string.orderstate_done);
                                dialogEvent = JudgeBackToBookingDoneOrBookingList();
                                bToLocalText = true;
                                break;
                        }
                    }
                    // The toast needs the fragment attached, but the navigation runs either way.
                    if (bToLocalText) {
                        if (StoreManagerASOFragment.this.isAdded()) {
                            AmstUtils.showEricStyleToast(context, errorMessage);
                        }
                        if (dialogEvent != null) {
                            dialogEvent.doConfirm();
                        }
                        break;
                    }
                    if (StoreManagerASOFragment.this.isAdded()) {
                        new StoreManagerSelectDialog(context, getString(R.string.warning), errorMessage, getString(R.string.ok), true, dialogEvent).show();
                    }
                    break;
                // Confirmation requests, where obj is the EnumState waiting for confirmation.
                // States with their own dialog return early, which also skips CloseProgressDialog
                // below; the rest set dialogMsg and share the generic cancel or confirm dialog.
                case 8:
                    String dialogMsg = "";
                    if (msg.obj instanceof StoreAppBookingModel.EnumState) {
                        StoreAppBookingModel.EnumState state = (StoreAppBookingModel.EnumState) msg.obj;
                        switch (state) {
                            // Confirming the send-warn dialog confirms the same state again.
                            case CNF_SENDWARN:
                                if (!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                    new StoreManagerSendWarnDialog(context, sabm.getOrder(), new HintDialogEvent() {
                                        @Override
                                        public void doConfirm() {
                                            sabm.confirm(state);
                                        }
                                    }).show();
                                }
                                return;
                            // The new due date is now plus calcMaxWaitingMinutes when tables are
                            // chosen, else today at 22:45, the time the message names. Example: 25
                            // waiting minutes at 20:00 give 20:25.
                            case CNF_STANDBYCHANGEDUEDATE: {
                                StringBuilder sb = new StringBuilder();
                                final StoreAppSeatManagement storeAppSeatManagement = sabm.getStoreAppSeatManagement();
                                if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                    sb.append("預計入座時間將變更為距今 ").append(String.valueOf(storeAppSeatManagement.calcMaxWaitingMinutes())).append(getString(R.string.amst_minute_shortunit)).append(getString(R.string.smblf_waitsuffix));
                                } else {
                                    sb.append("預計入座時間將變更為22:45");
                                }
                                dialogMsg = sb.toString();
                                if (!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                    new StoreManagerOrderSelectDialog(context, context.getString(R.string.warning), sabm.getOrder(), dialogMsg, "", context.getString(R.string.confirm), true, new IDialogEvent() {
                                        @Override
                                        public void doLeftEvent() {
                                        }

                                        @Override
                                        public void doRightEvent() {
                                            // The date is computed when confirmed, not when the
                                            // message was built, so the minutes count from the
                                            // tap.
                                            Calendar dueDate = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
                                            if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                                dueDate.add(Calendar.MINUTE, storeAppSeatManagement.calcMaxWaitingMinutes());
                                            } else {
                                                dueDate.set(Calendar.HOUR_OF_DAY, 22);
                                                dueDate.set(Calendar.MINUTE, 45);
                                            }
                                            sabm.setDueDate(dueDate);
                                            sabm.confirm(StoreAppBookingModel.EnumState.CNF_STANDBYCHANGEDUEDATE, true);
                                        }
                                    }).show();
                                }
                                return;
                            }
                            // The message is the adjustment text plus one footer: for a new
                            // non-walk-in order, a new walk-in order, or an edited order.
                            case CNF_BKLOTADJ:
                                StringBuilder sb = new StringBuilder();
                                sb.append(context.getString(R.string.smosd_bklotadj));
                                sb.append("\n");
                                if (sabm.isNewOrder()) {
                                    if (sabm.getOrderFrom() != EnumOrderFrom.Walkin) {
                                        sb.append(context.getString(R.string.smosd_booking_footer));
                                    } else {
                                        sb.append(context.getString(R.string.smosd_new_footer));
                                    }
                                } else {
                                    sb.append(context.getString(R.string.smosd_edit_footer));
                                }
                                dialogMsg = sb.toString();
                                break;
                            case CNF_OVER_CLOSETIME:
                                sb = new StringBuilder();
                                Calendar temp = (Calendar) sabm.getDueDate().clone();
                                if (temp == null) {
                                    if (sabm != null) {
                                        sabm.confirm(sabm.getState());
                                    }
                                    return;
                                }

                                // end is the last second of the booking lot: due date plus
                                // getBookingLotTime minutes minus one second. Example: 18:00 with
                                // 90 minutes gives 19:29:59.
                                Calendar end = (Calendar) temp.clone();
                                end.add(Calendar.MINUTE, sabm.getBookingLotTime());
                                end.add(Calendar.SECOND, -1);
                                boolean bWorkday = true, bAppWorkday = true;
                                // Both the store and the app workday filters for the due day are
                                // checked; a day with no filter keeps its flag true.
                                WorkdayFilter filter = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
                                WorkdayFilter appFilter = sabm.dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DayJudge(sabm.getDueDate());
                                bWorkday = (filter != null) ? filter.isAcrossClosedTime(sabm.getDueDate(), end) : bWorkday;
                                bAppWorkday = (appFilter != null) ? appFilter.isAcrossClosedTime(sabm.getDueDate(), end) : bAppWorkday;

                                SpannableStringBuilder sb_workday = new SpannableStringBuilder();
                                // The closed-time text comes from the store filter when it
                                // applies, else from the app filter, otherwise it stays empty.
                                if (bWorkday && filter != null) {
                                    sb_workday.append(filter.getClosedTimeString(temp, end));
                                } else if (bAppWorkday && appFilter != null) {
                                    sb_workday.append(appFilter.getClosedTimeString(temp, end));
                                }
                                sb.append(String.format(context.getString(R.string.smosd_overclosetime_f), sb_workday.toString())).append("\n");
                                if (sabm.isNewOrder()) {
                                    if (sabm.getOrderFrom() != EnumOrderFrom.Walkin) {
                                        sb.append(context.getString(R.string.smosd_booking_footer));
                                    } else {
                                        sb.append(context.getString(R.string.smosd_new_footer));
                                    }
                                } else {
                                    sb.append(context.getString(R.string.smosd_edit_footer));
                                }
                                dialogMsg = sb.toString();
                                break;
                            // A standby order being cancelled gets its own title; every other case
                            // names the new order state.
                            case CNF_UPDATEORDERSTATE:
                                if (sabm.getOrderFrom() == EnumOrderFrom.Standby) {
                                    String standbyMsg = "";
                                    if (sabm.getOrderState() == OrderState.Canceled) {
                                        standbyMsg = context.getString(R.string.sb_waitingcancel_confirm_title);
                                    } else {
                                        standbyMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f), AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
                                    }
                                    dialogMsg = standbyMsg;
                                } else {
                                    dialogMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f), AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
                                }
                                break;
                            case CNF_ACCEPTED_WITHNOSEAT:
                                dialogMsg = context.getString(R.string.sb_acceptwithnoseat);
                                break;
                            case CNF_SEAT_OVERLAP:
                                dialogMsg = context.getString(R.string.sb_selectoccupied);
                                break;
                            // Builds its own deposit warning dialog and returns early.
                            case CNF_PAYMENTNOSEAT:
                                SpannableStringBuilder paymentMsgBuilder = new SpannableStringBuilder();
                                paymentMsgBuilder.append("本預約訂單\n已啟動");
                                int spanBeginIdx = paymentMsgBuilder.length();
                                paymentMsgBuilder.append("預付訂金");
                                // The span ends use +4 because each highlighted phrase is four
                                // characters long.
                                paymentMsgBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), spanBeginIdx, spanBeginIdx + 4, 0);
                                paymentMsgBuilder.setSpan(new StyleSpan(Typeface.BOLD), spanBeginIdx, spanBeginIdx + 4, 0);
                                paymentMsgBuilder.append("的作業流程");
                                paymentMsgBuilder.append("\n\n訂金相關的座位管理\n與營運調度有高度相關");
                                paymentMsgBuilder.append("\n\n請");
                                spanBeginIdx = paymentMsgBuilder.length();
                                paymentMsgBuilder.append("再次確認");
                                paymentMsgBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), spanBeginIdx, spanBeginIdx + 4, 0);
                                paymentMsgBuilder.setSpan(new StyleSpan(Typeface.BOLD), spanBeginIdx, spanBeginIdx + 4, 0);
                                paymentMsgBuilder.append("您將\n取消配座\n\n請記得在訂單到店前\n重新配座");
                                if (!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                    new StoreManagerSelectDialog(context, context.getString(R.string.sb_cnf_paymentnoseat_title),
                                            paymentMsgBuilder, context.getString(R.string.sb_cnf_paymentnoseat_left_btn), context.getString(R.string.sb_cnf_paymentnoseat_right_btn),
                                            true, new IDialogEvent() {
                                        @Override
                                        public void doLeftEvent() {
                                            // The left button drops the seat choice by resetting
                                            // table marks and reprocessing seats; the right one
                                            // confirms the state as it is.
                                            sabm.getStoreAppSeatManagement().resetTableMarks();
                                            sabm.processSeats(true);
                                        }

                                        @Override
                                        public void doRightEvent() {
                                            sabm.confirm(state);
                                        }
                                    }).show();
                                }
                                return;
                        }
                        // Generic confirmation for the states that fell through: left cancels the
                        // model's pending step, right confirms its current state.
                        if (sabm != null) {
                            StoreManagerOrderSelectDialog dialog = new StoreManagerOrderSelectDialog(context, getString(R.string.warning), sabm.getOrder(), dialogMsg, "", getString(R.string.confirm), true);
                            dialog.setLeftBtnOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (sabm != null) {
                                        sabm.cancel();
                                    }
                                }
                            });
                            dialog.setRightBtnOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (sabm != null) {
                                        sabm.confirm(sabm.getState());
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                    // Reached only by states that did not return early.
                    AmstUtils.CloseProgressDialog();
                    break;
                // Ordinal 4 shows the generic hint toast and closes progress; ordinal 3 only
                // closes progress.
                case 4:
                    StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    AmstUtils.CloseProgressDialog();
                    break;
                case 3:
                    AmstUtils.CloseProgressDialog();
                    break;
                // Split choice: obj maps a table's global id to an IntHolder whose first value is
                // compared with the table's seats.
                case 9: {
                    if (msg.obj instanceof IndexLinkedHashMap) {
                        IndexLinkedHashMap<String, IntHolder> alOptions = (IndexLinkedHashMap<String, IntHolder>) msg.obj;
                        StoreAppSeatManagement seatManagement = sabm.getStoreAppSeatManagement();

                        StringBuilder splitMsg = new StringBuilder();
                        ArrayList<StoreAppSeatInfo> alSeats = seatManagement.getChoosedTables();
                        splitMsg.append(context.getString(R.string.sb_split_dialog_header)).append("\n");
                        for (StoreAppSeatInfo sai : alSeats) {
                            // For each chosen table: no entry or a value of 0 lists the whole
                            // table; a value below iSeats lists iSeats minus it as a partial
                            // split, e.g. 2 of 6 lists 4; a value at or above iSeats lists
                            // nothing.
                            IntHolder seatsToSplit = alOptions.get(sai.getGlobalId());
                            if (seatsToSplit != null) {
                                if (seatsToSplit.arInteger[0] == 0) {
                                    splitMsg.append(sai.strId).append("　").append(sai.iSeats).append(context.getString(R.string.seat_unit)).append(" / ").append(context.getString(R.string.sb_split_dialog_all));
                                    splitMsg.append("\n");
                                } else if (seatsToSplit.arInteger[0] < sai.iSeats) {
                                    splitMsg.append(sai.strId).append("　").append(sai.iSeats - seatsToSplit.arInteger[0]).append(context.getString(R.string.seat_unit)).append(" / ").append(context.getString(R.string.sb_split_dialog_part));
                                    splitMsg.append("\n");
                                }
                            } else {
                                splitMsg.append(sai.strId).append("　").append(sai.iSeats).append(context.getString(R.string.seat_unit)).append(" / ").append(context.getString(R.string.sb_split_dialog_all));
                                splitMsg.append("\n");
                            }
                        }
                        splitMsg.append("\n").append(context.getString(R.string.sb_split_dialog_footer));
                        if (!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                            new StoreManagerOrderSelectDialog(context, context.getString(R.string.warning), sabm.getOrder(), splitMsg.toString(),
                                    context.getString(R.string.sb_split_dialog_nosplit), context.getString(R.string.sb_split_dialog_split), true, new IDialogEvent() {
                                @Override
                                public void doLeftEvent() {
                                    // Left keeps normal seating and right switches to split; a new
                                    // order sets the mode with false and opens the booking info
                                    // screen at NEWBOOKINGSTEP3, while an existing order only
                                    // changes mode.
                                    if (sabm.isNewOrder()) {
                                        sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.NORMAL, false);
                                        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                                        intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
                                        context.startActivity(intent);
                                    } else {
                                        sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.NORMAL);
                                    }
                                }

                                @Override
                                public void doRightEvent() {
                                    if (sabm.isNewOrder()) {
                                        sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.SPLIT, false);
                                        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                                        intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
                                        context.startActivity(intent);
                                    } else {
                                        sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.SPLIT);
                                    }
                                }
                            }).show();
                        }
                    }
                    break;
                }
                case 17:
                    // Forwards ORDERCOLUMNS_CHANGED to refreshUIHandler; refreshUI ignores the
                    // command, so the result is a full refresh.
                    refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                    AmstUtils.CloseProgressDialog();
                    break;

                // Summary shown when auto seating has orders it cannot solve; its counts come from
                // ats.iI.arInteger at indices 0, 11, 12 and 13 and from alNoSolutionOrder.
                case 25:
                    if (!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                        if (msg.obj instanceof StoreAppSeatManagement.AutoTableSolution) {
                            StoreAppSeatManagement.AutoTableSolution ats = (StoreAppSeatManagement.AutoTableSolution) msg.obj;

                            int spanBeginStartIdx, spanBeginEndIdx;

                            SpannableStringBuilder text3 = new SpannableStringBuilder();
                            text3.append("本時段（前後各").append(String.valueOf(sabm.getBookingLotTime())).append(" ").append(context.getString(R.string.amst_minute_unit)).append(")").append("\n");
                            text3.append("目前尚有 ").append(String.valueOf(ats.iI.arInteger[0])).append(" 組").append("訂單");
                            spanBeginStartIdx = text3.length();
                            // Each span end adds the character length of the bold phrase appended
                            // next: 3 here, then 10, 4 and 9.
                            spanBeginEndIdx = spanBeginStartIdx + 3;
                            text3.append("待配座").setSpan(new StyleSpan(Typeface.BOLD), spanBeginStartIdx, spanBeginEndIdx, 0);
                            text3.append("；\n計 ").append(String.valueOf(ats.iI.arInteger[12])).append(" ").append(context.getString(R.string.table_unit)).append(" ").append(String.valueOf(ats.iI.arInteger[13])).append(" ").append(context.getString(R.string.seat_unit)).append("座位可供運用");
                            text3.append("\n其中 ").append(String.valueOf(ats.alNoSolutionOrder.size())).append(" ").append(context.getString(R.string.order_unit)).append("訂單共 ").append(String.valueOf(ats.iI.arInteger[11])).append(" ").append(context.getString(R.string.people_unit)).append("，系統\n");
                            spanBeginStartIdx = text3.length();
                            spanBeginEndIdx = spanBeginStartIdx + 10;
                            text3.append("無法提供自動配座服務").setSpan(new StyleSpan(Typeface.BOLD), spanBeginStartIdx, spanBeginEndIdx, 0);
                            text3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), spanBeginStartIdx, spanBeginEndIdx, 0);
                            text3.append("\n\n您必須先為上述 ").append(String.valueOf(ats.alNoSolutionOrder.size())).append(" ").append(context.getString(R.string.order_unit));
                            spanBeginStartIdx = text3.length();
                            spanBeginEndIdx = spanBeginStartIdx + 4;
                            text3.append("焦點訂單").setSpan(new StyleSpan(Typeface.BOLD), spanBeginStartIdx, spanBeginEndIdx, 0);
                            text3.append("\n進行預先配座，系統才能為您\n提供");
                            spanBeginStartIdx = text3.length();
                            spanBeginEndIdx = spanBeginStartIdx + 9;
                            text3.append("安全的座位管理服務").setSpan(new StyleSpan(Typeface.BOLD), spanBeginStartIdx, spanBeginEndIdx, 0);
                            new StoreManagerSelectDialog(context, context.getString(R.string.smbnsf_noautosolution_title), text3, context.getString(R.string.smbnsf_continue), getString(R.string.smbnsf_to_noautosolution_list), true, new IDialogEvent() {
                                @Override
                                public void doLeftEvent() {
                                    // Left continues by confirming the current state anyway.
                                    sabm.confirm(sabm.getState());
                                }

                                @Override
                                public void doRightEvent() {
                                    StringBuilder objIds = new StringBuilder();
                                    // The list is recomputed with calcIsOverChosen(false) at tap
                                    // time instead of taken from ats, and its order ids are joined
                                    // with commas for the list screen.
                                    ArrayList<StoreAppOrder> alNoAutoSolutionOrder = sabm.getStoreAppSeatManagement().calcIsOverChosen(false).alNoSolutionOrder;
                                    for (StoreAppOrder order : alNoAutoSolutionOrder) {
                                        if (objIds.length() > 0) {
                                            objIds.append(",");
                                        }
                                        objIds.append(order.orderId);
                                    }
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                                    intent.putExtra("title", getString(R.string.noautosolution_list_title));
                                    intent.putExtra("showlistheader", false);
                                    intent.putExtra("arorders", objIds.toString());
                                    intent.putExtra("showcanceledorder", true);
                                    context.startActivity(intent);
                                }
                            }).show();
                            break;
                        }
                    }
            }
        }
    }
}
