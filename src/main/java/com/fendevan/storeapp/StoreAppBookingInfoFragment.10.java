package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.WrapHeightViewPager;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.view.SMCellDayView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

public class StoreAppBookingInfoFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener {
    private HorizontalScrollView hsv_hourarea;
    private ViewPager vp_receiver;
    private TextView tv_changenoticesendvia;
    private TextView tv_noticesenddesc;
    private FrameLayout fl_noticesend;


    private Activity context;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private StoreAppBookingModel sabm;

    public enum EOpMode {
        EDITING,
        NEWBOOKINGSTEP1,
        NEWBOOKINGSTEP2,
        NEWBOOKINGSTEP3
    }

    private EOpMode eOpMode = EOpMode.EDITING;
    private Calendar cDueDate = null;
    private View.OnFocusChangeListener ofcl_for_refresh;
    private View.OnKeyListener okl_for_refresh;
    private boolean bEditable = false;
    private boolean bRequestFocusOnce = true;//Just for first time requestFocus
    private boolean bClearTimeCheckedOnce = true;
    private PerMinuteRefreshHandler perMinuteRefreshHandler;
    private StoreAppBookingInfoFragment storeAppBookingInfoFragment;
    private LinkedHashSet<String> lhsUserMainQueryResult;
    private UserMainRecyclerAdapter umra;
    private EditText et_purpose;


    private class SmoothScrollRunnable implements Runnable {
        HorizontalScrollView hsv;
        View v;

        public SmoothScrollRunnable(HorizontalScrollView hsv, View v) {
            this.hsv = hsv;
            this.v = v;
        }

        @Override
        public void run() {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Subtracting half the screen width centres the view. For example, with a view at 900
            // px on a 1080 px screen, the scroll goes to 360. A negative result is clamped by the
            // scroll view.
            int x = v.getLeft() - dm.widthPixels / 2;
            hsv.smoothScrollTo(x, 0);
        }
    }

    private class ChoosedDateOnClickListener implements View.OnClickListener {
        public SMCellDayView smcdv_lastchecked;

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof SMCellDayView) {
                SMCellDayView smcdv = (SMCellDayView) v.getTag();
                smcdv.setChecked(true);
                if (smcdv != smcdv_lastchecked) {
                    if (smcdv_lastchecked != null)
                        smcdv_lastchecked.setChecked(false);
                    smcdv_lastchecked = smcdv;
                    Calendar c = null;

                    // Only the year and day of year are copied, which keeps the hour and minute
                    // already chosen in cDueDate.
                    if ((c = smcdv.getDate()) != null) {
                        cDueDate.set(Calendar.YEAR, c.get(Calendar.YEAR));
                        cDueDate.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR));
                        //現在的單 是新單 而且 step1才進來改營業時間 所以給預設值
                        if (sabm.isNewOrder() && eOpMode == EOpMode.NEWBOOKINGSTEP1) {
                            int iBookingTime = dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(cDueDate);
                            int iBufferTime = dataEngine.mStoreAppCustomInfo.getStoreDefaultBufferTime(cDueDate);
                            sabm.setBookingLotTime(iBookingTime);
                            sabm.setBufferTime(iBufferTime);
                        }

                        // Sending message 0 makes the per-minute refresh run right away for the
                        // new date instead of waiting for its next tick.
                        perMinuteRefreshHandler.sendEmptyMessage(0);
                    }
                } else {
                    refreshStatusBar();
                }
                // The scroll is delayed 100 ms so the layout can settle first. The tapped cell is
                // then placed half a screen width from the left edge.
                hsv_hourarea.postDelayed(new SmoothScrollRunnable(hsv_hourarea, v), 100);
            }
        }
    }

    private class PurposeOnclickListener implements View.OnClickListener {
        private View lastChecked;

        @Override
        public void onClick(View v) {
            // The tapped view is activated first, then the previous one is cleared. This keeps
            // exactly one purpose highlighted.
            v.setActivated(true);
            if (v != lastChecked && lastChecked != null) {
                lastChecked.setActivated(false);
            }

            if (v.getTag() instanceof EnumBookingPurpose) {
                EnumBookingPurpose ebp = (EnumBookingPurpose) v.getTag();
                sabm.setBookingPurpose(ebp);
                // The free-text purpose field is shown only for OTHER.
                if (ebp == EnumBookingPurpose.OTHER) {
                    et_purpose.setVisibility(View.VISIBLE);
                } else {
                    et_purpose.setVisibility(View.GONE);
                }
            }
            lastChecked = v;
        }
    }

    private class EtPhoneTextWatcher implements TextWatcher {
        String oldstr = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String snewest = StoreAppUtils.TrimPhoneNumber(s.toString());
            if (sabm.isNewOrder() == true) { //是新單或正在新單過程 才會在電話輸入時 去撈取 歷史資料 與 複寫訂單上的 預設email
                if (StoreAppUtils.isValidPhone(snewest) == true && snewest.equalsIgnoreCase(oldstr) == false) {
                    // The history lookup runs only for a receiver that is not yet a known user and
                    // has no email, so a typed email is never replaced by history data.
                    if (sabm.getReceiver().iUserMainId < 0 && sabm.getReceiver().getContactMethod(EnumContactMethod.EMAIL).length() == 0 && dataEngine != null) {
                        dataEngine.ProcessUserMain(context, snewest, new UserMainHandler());
                    }
                } else if (oldstr.length() != snewest.length()) {//長度不同代表號碼已變動, 清空預設 mail
                    if (sabm.getOrderFrom() != EnumOrderFrom.RwG) {
                        if (sabm.getReceiver().iUserMainId < 0) {
                            sabm.getReceiver().removeAllEmail();
                            sabm.getOrder().eEmailNoti = EnumYesNo.NO;
                        }
                    }
                }
            }
            setOrderUserInfo();
            // oldstr is updated last so the next edit compares against the trimmed number, and
            // retyping the same valid number does not query again.
            oldstr = snewest;
        }
    }

    public class ReceiverInfoPagerAdapter extends PagerAdapter {
        private Activity context;
        private StoreAppOrder order;
        private ArrayList<View> alView = new ArrayList<View>();
        private int mCurrentPosition = -1;
        private TextWatcher etPhoneTextWatcher;

        public ReceiverInfoPagerAdapter(Activity context, StoreAppOrder order, TextWatcher etPhoneTextWatcher) {
            this.context = context;
            this.order = order;
            this.etPhoneTextWatcher = etPhoneTextWatcher;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return context.getString(R.string.sb_issuer_title);
            else
                return context.getString(R.string.sb_guest_title);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop a page whose index is at or past the
            // current count, e.g. the second page after the count falls from 2 to 1. Pages still
            // in range keep their position.
            if (alView.indexOf(object) >= getCount())
                return POSITION_NONE;
            else
                return POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = View.inflate(context, R.layout.sm_cell_receiver_info, null);
            ReceiverInfoHolder rih = null;
            ArrayList<String> strGenders = new ArrayList<String>();
            EnumGender eg;
            // The list starts at Other1's ordinal, so any constants declared before it are left
            // out of the gender choices.
            for (int i = EnumGender.Other1.ordinal(); i < EnumGender.values().length; i++) {
                eg = EnumGender.values()[i];
                strGenders.add(eg.getLocalizedString(context));
            }
            // Page 0 is the receiver and any other page is the issuer. Only the receiver page gets
            // the phone watcher that triggers the history lookup.
            if (position != 0) {
                if (order.mIssuer == null) {
                    order.mIssuer = new StoreAppGeneralUserInfo(EnumContactType.ISSUER);
                    order.mIssuer.strStoreId = order.strStoreId;
                    order.mIssuer.strBrandName = order.strBrandName;
                    order.mIssuer.strStoreName = order.strStoreName;
                }
                rih = new ReceiverInfoHolder(context, v, order.mIssuer, ofcl_for_refresh, okl_for_refresh, null);
            } else {
                if (order.mReceiver == null) {
                    // During new-booking steps 1 and 2 a missing receiver starts empty. In any
                    // other mode it is cloned from mOrderFrom, so edits do not change the source
                    // object.
                    if (eOpMode == EOpMode.NEWBOOKINGSTEP1 || eOpMode == EOpMode.NEWBOOKINGSTEP2) {
                        order.mReceiver = new StoreAppGeneralUserInfo(EnumContactType.RECEIVER);
                        order.mReceiver.strStoreId = order.strStoreId;
                        order.mReceiver.strBrandName = order.strBrandName;
                        order.mReceiver.strStoreName = order.strStoreName;
                    } else {
                        order.mReceiver = order.mOrderFrom.clone();
                    }
                }
                rih = new ReceiverInfoHolder(context, v, order.mReceiver, ofcl_for_refresh, okl_for_refresh, etPhoneTextWatcher);
            }
            rih.setEditable(bEditable);
            v.setTag(rih);

            container.addView(v);
            // instantiateItem inflates a new view every time, so this check only prevents adding
            // the same instance twice.
            if (alView.contains(v) == false)
                alView.add(v);

            return v;

        }

        @Override
        public int getCount() {
            // Only one page is shown when the no-issuer flag resource is "true" or the order is a
            // walk-in, because issuer and receiver are the same there.
            if ("true".equalsIgnoreCase(StoreAppBookingInfoFragment.this.getString(R.string.function_no_issuer_mode)))
                return 1;
            else if (order.eOrderFrom == EnumOrderFrom.Walkin)
                return 1;// issuer and receiver are same
            else
                return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // The pager is measured again only when the primary page changes, so it can wrap to
            // that page's height without re-measuring on every call.
            if (position != mCurrentPosition) {
                ViewGroup fragment = (ViewGroup) object;
                WrapHeightViewPager webViewPager = (WrapHeightViewPager) container;
                if (fragment != null) {
                    mCurrentPosition = position;
                    webViewPager.measureCurrentView(fragment);
                }
            }
        }
    }

    private class Et_Remarks_Ofcl implements View.OnFocusChangeListener {
        private EditText et;

        public Et_Remarks_Ofcl(EditText et) {
            this.et = et;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The remark is saved on every focus change before the shared refresh listener runs,
            // so the refresh sees the latest text.
            sabm.setOrderRemarks(et.getText().toString());
            ((View.OnFocusChangeListener) ofcl_for_refresh).onFocusChange(v, hasFocus);
        }
    }

    private class UserMainDialogHandler extends Handler {
        public UserMainDialogHandler() {
            // This is bound to the main looper so it can update views whatever thread posts to it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof String) {
                String str = (String) msg.obj;
                // An item that does not match the email pattern clears the email and turns email
                // notice off, rather than keeping the old address.
                String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                if (Pattern.matches(emailRegex, str)) {
                    sabm.getReceiver().setContactMethod(EnumContactMethod.EMAIL, str);
                    sabm.getOrder().eEmailNoti = EnumYesNo.YES;
                } else {
                    sabm.getReceiver().setContactMethod(EnumContactMethod.EMAIL, "");
                    sabm.getOrder().eEmailNoti = EnumYesNo.NO;
                }
                setOrderUserInfo();
            }
        }
    }

    public class UserMainDialog extends Dialog implements View.OnClickListener {
        private Activity context;
        private Handler outerHandler;
        private ImageView ivCancel;
        private RecyclerView rv;
        private CheckBox cb_sms;
        private View contentView;
        private LinearLayoutManager layoutManager;

        public UserMainDialog(Activity context, String strSelectedUserMainPhone, Handler handler) {
            super(context, R.style.StoreManagerNewBookingDialog);
            this.context = context;
            outerHandler = handler;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            boolean isCancelable = true;

            contentView = View.inflate(context, R.layout.user_main_popup_window, null);
            // The dialog takes 90% of the screen width and 80% of the height. For example,
            // 1080x1920 gives 972x1536.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    (int) (metrics.widthPixels * 0.9),
                    (int) (metrics.heightPixels * 0.8)
            );

            setContentView(contentView, layoutParams);
            setCancelable(isCancelable);
            ivCancel = (ImageView) contentView.findViewById(R.id.ivCancel);
            ivCancel.setOnClickListener(this);
            cb_sms = (CheckBox) contentView.findViewById(R.id.cb_sms);
            cb_sms.setEnabled(false);
            rv = (RecyclerView) contentView.findViewById(R.id.rv);
            layoutManager = new LinearLayoutManager(this.context);
            rv.setLayoutManager(layoutManager);
            DividerItemDecoration did = new DividerItemDecoration(rv.getContext(), layoutManager.getOrientation());
            rv.addItemDecoration(did);
            // This replaces the fragment-level adapter, so the latest dialog owns umra. It lists
            // lhsUserMainQueryResult as filled by the last lookup.
            umra = new UserMainRecyclerAdapter();
            umra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof String) {
                        String str = (String) v.getTag();
                        if (outerHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = str;
                            outerHandler.sendMessage(msg);
                        }
                    }
                    // The dialog closes after any row tap, including taps whose tag is not a
                    // string.
                    dismiss();
                }
            });
            umra.changeData(strSelectedUserMainPhone, lhsUserMainQueryResult);
            rv.setAdapter(umra);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.flRoot || id == R.id.ivCancel) {
                this.cancel();
                this.dismiss();
            }
        }
    }

    private class UserMainHandler extends Handler {
        public UserMainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results can arrive after the activity is closing, and touching its views then must
            // be avoided.
            if (context.isFinishing() == true || context.isDestroyed() == true)
                return;
            // msg.what is used as an ordinal of EnumProcessMessages, so senders must post a valid
            // ordinal. Any other value throws ArrayIndexOutOfBoundsException before the switch is
            // reached.
            EnumProcessMessages epm = EnumProcessMessages.values()[msg.what];
            switch (epm) {
                case LOADING_DATA:
                    tv_changenoticesendvia.setVisibility(View.GONE);
                    tv_noticesenddesc.setText(getString(R.string.usermain_loading));
                    break;
                case LOAD_DONE:
                    tv_changenoticesendvia.setVisibility(View.GONE);
                    if (msg.obj instanceof ArrayList) {
                        ArrayList<StoreAppGeneralUserInfo> alSAGUI = (ArrayList<StoreAppGeneralUserInfo>) msg.obj;
                        lhsUserMainQueryResult.clear();
                        if (alSAGUI.size() > 0) {
                            StoreAppGeneralUserInfo sagui = null;
                            ContactMethod cm = null;
                            ContactMethod cm_tobeChecked = null;
                            int iCount = 0;
                            String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

                            Iterator<StoreAppGeneralUserInfo> iter = alSAGUI.iterator();
                            while (iter.hasNext()) {
                                sagui = iter.next();
                                Iterator<ContactMethod> iterCM = sagui.alContactMethod.iterator();
                                while (iterCM.hasNext()) {
                                    cm = iterCM.next();
                                    // An address is collected only if it is an EMAIL entry,
                                    // matches the pattern and is enabled. The LinkedHashSet keeps
                                    // the first-seen order and drops repeated addresses.
                                    if (cm.eType == EnumContactMethod.EMAIL && Pattern.matches(emailRegex, cm.param1) == true && cm.eEnabled == EnumYesNo.YES) {
                                        lhsUserMainQueryResult.add(cm.param1);
                                        // The first qualifying address becomes the default, so the
                                        // order of the returned list decides which email is filled
                                        // in.
                                        if (cm_tobeChecked == null)
                                            cm_tobeChecked = cm;
                                        // iCount also counts duplicates, so the same address
                                        // listed twice makes iCount 2 even though the set holds
                                        // one entry.
                                        iCount++;
                                    }
                                }
                            }

                            StoreAppGeneralUserInfo sagui_currentreceiver = sabm.getReceiver();
                            // The default email is filled in only for a receiver with no user-main
                            // id (below zero) and an empty email. An email the user already
                            // entered is never overwritten.
                            if (sagui_currentreceiver.iUserMainId < 0 && sagui_currentreceiver.getContactMethod(EnumContactMethod.EMAIL).length() == 0 && cm_tobeChecked != null) {
                                sagui_currentreceiver.setContactMethod(EnumContactMethod.EMAIL, cm_tobeChecked.param1);
                                sabm.getOrder().eEmailNoti = EnumYesNo.YES;
                            }


                            // The option to change where the notice is sent is offered only when
                            // more than one qualifying email came back. Otherwise the click
                            // listener is cleared, so a stale chooser cannot open.
                            if (iCount > 1) {
                                tv_changenoticesendvia.setVisibility(View.VISIBLE);
                                if (fl_noticesend != null) {
                                    if (storeAppBookingInfoFragment != null)
                                        fl_noticesend.setOnClickListener(storeAppBookingInfoFragment);
                                }
                            } else {
                                if (fl_noticesend != null)
                                    fl_noticesend.setOnClickListener(null);
                            }
                        }
                    }
                    setOrderUserInfo();
                    break;
                case LOAD_FAILED:
                    tv_changenoticesendvia.setVisibility(View.GONE);
                    setOrderUserInfo();
                    break;
                case NET_UNAVAILABLE:
                    tv_changenoticesendvia.setVisibility(View.GONE);
                    setOrderUserInfo();
                    break;
                default:
                    tv_changenoticesendvia.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private class RequestFocusOnceOnUserNameHandler extends Handler {
        public RequestFocusOnceOnUserNameHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Focus is requested only while the one-time flag is set and a page exists. The flag
            // is cleared even if no page exists yet, so later messages do nothing.
            if (bRequestFocusOnce == true && vp_receiver.getChildCount() > 0) {
                // Child 0 is read as the first page, and its tag must be a ReceiverInfoHolder set
                // in instantiateItem.
                ReceiverInfoHolder rih = (ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag();
                rih.et_name.setSelection(rih.et_name.length());
                rih.et_name.requestFocus();

                AmstUtils.show_soft_keyboard(context);
            }
            bRequestFocusOnce = false;
        }
    }
    private class RequestFocusOnceOnUserPhoneHandler extends Handler {
        public RequestFocusOnceOnUserPhoneHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bRequestFocusOnce == true && vp_receiver.getChildCount() > 0) {
                ReceiverInfoHolder rih = (ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag();
                rih.et_phone.setSelection(rih.et_phone.length());
                rih.et_phone.requestFocus();

                AmstUtils.show_soft_keyboard(context);
            }
            bRequestFocusOnce = false;
        }
    }

    public class UserMainViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_root;
        TextView tv_selected;
        TextView tv_contact;

        public UserMainViewHolder(ViewGroup vg) {
            super(vg);
            ll_root = (LinearLayout) vg.findViewById(R.id.ll_root);
            tv_selected = (TextView) vg.findViewById(R.id.tv_selected);
            tv_contact = (TextView) vg.findViewById(R.id.tv_contact);
        }
    }

    private class ClearTimeCheckedOnceHandler extends Handler {
        public ClearTimeCheckedOnceHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean bClearTimeCheckedOnce_old = bClearTimeCheckedOnce;
            //只在一開始清一次
            bClearTimeCheckedOnce = false;
        }
    }

}
