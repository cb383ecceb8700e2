package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.general.view.FullHeightListView;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.view.HourSlotModel;
import com.fendevan.storeapp.view.RadioGridGroup;
import com.fendevan.storeapp.view.SMCellDayView;
import com.fendevan.storeapp.view.TimeSlotModel;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;

public class StoreAppBookingInfoFragment extends Fragment
        implements FragmentOnBackPressedListener, View.OnClickListener {
    private final static String TAG = "StoreAppBookingInfoFragment";
    private static final int TIMEUNIT = 5;
    public static final String PEOPLECOUNT = "peoplecount";
    public static final String ORDERFROM = "orderfrom";
    public static final String ORDERID = "orderid";
    public static final String DUETIME = "duetime";
    public static final String SHOWSCROLLBOTTOM = "showscrollbottom";
    public static final String STEP3SHOWPEOPLECOUNT = "step3showpeoplecount";
    public static final String SCROLLTOUSERPHONE="scrolltouserphone";
    public static final String SCROLLTOUSERNAME="scrolltousername";
    public static final String RECIVERPHONE="reciverphone";
    public static final String AR_SEATS="ar_seats";

    // Re-applies the reference date every minute while the activity is alive
    private class PerMinuteRefreshHandler extends Handler {
        public PerMinuteRefreshHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message first clears any queued ticks, so repeated sends never stack into
            // several parallel minute loops.
            removeCallbacksAndMessages(null);
            // Once the activity is finishing or destroyed, no new tick is scheduled and the loop
            // stops by itself.
            if (!context.isFinishing() && !context.isDestroyed()) {
                if (sabm != null) {
                    // Resetting the reference date each minute keeps the seat state tied to the
                    // booking's due date as the clock moves on. This step is skipped while sabm is
                    // null, but the next tick is still scheduled.
                    storeAppSeatManagement.setReferenceDate(sabm.getDueDate(), dataEngine.mStoreAppCustomInfo);
                }
                sendEmptyMessageDelayed(0, 60000L);
            }
        }
    }

    private class MySeatManagementHandler extends SeatManagementHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is read as an ordinal of EnumCommands, so senders must use ordinal()
            // values; any other number throws ArrayIndexOutOfBoundsException.
            SeatManagementHandler.EnumCommands command = SeatManagementHandler.EnumCommands.values()[msg.what];
            switch (command) {
                case LOAD_DONE:
                    // The time-slot task starts only after the seat data has finished loading, and
                    // its result goes to getTimeVsPeopleHandler.
                    new TaskRunner().executeAsync(new BookingStatusTimeSlotTask(context, sabm, getTimeVsPeopleHandler));
                    break;
                default:
                    break;
            }
        }
    }

    private class RefreshUserNamePhoneHandler extends Handler {
        public RefreshUserNamePhoneHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any pending refresh requests are dropped, so a burst of requests collapses into this
            // single refresh.
            removeCallbacksAndMessages(null);
            // cellHolder can still be null before the header cell is set up; the status bar is
            // refreshed either way.
            if (cellHolder != null) {
                cellHolder.RefreshUserNameAndPhone(context);
            }
            refreshStatusBar();
        }
    }

    /**
     * EDITING is an existing booking; the three NEWBOOKINGSTEP values are the steps of creating a
     * new one.
     */
    public enum EOpMode {
        EDITING,
        NEWBOOKINGSTEP1,
        NEWBOOKINGSTEP2,
        NEWBOOKINGSTEP3
    }

    // Rewinds a slide-to-confirm MotionLayout and allows the next action again
    private class ResetSlideHandler extends Handler {
        public ResetSlideHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the latest reset request counts; earlier queued resets are discarded.
            removeCallbacksAndMessages(null);
            if (!context.isFinishing() && !context.isDestroyed()) {
                // Clearing bIsRunningNext lets the next slide trigger its action again. It stays
                // set if the activity is already finishing.
                bIsRunningNext = false;
                // msg.obj should carry the MotionLayout to rewind; anything else only clears the
                // flag.
                if (msg.obj instanceof MotionLayout) {
                    ((MotionLayout) msg.obj).setProgress(0.0f);
                }
            }
        }
    }

    private class OrderChangeHandler extends Handler {
        public OrderChangeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!context.isFinishing() && !context.isDestroyed()) {
                // msg.what must be an EnumProcessMessages ordinal, or the lookup throws.
                EnumProcessMessages processMessage = EnumProcessMessages.values()[msg.what];
                switch (processMessage) {
                    case ORDERCOLUMNS_CHANGED:
                        // only refresh on the last of a burst of change notifications
                        if (!hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal())) {
                            refreshUI();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Makes the purpose views behave like a single-choice group by keeping at most one view
     * activated.
     */
    private class PurposeOnclickListener implements View.OnClickListener {
        private View lastChecked;

        @Override
        public void onClick(View view) {
            // Tapping the already-chosen view keeps it activated, because the previous view is
            // only cleared when it is a different view.
            view.setActivated(true);
            View previous = lastChecked;
            if (view != previous && previous != null) {
                previous.setActivated(false);
            }
            // Views without an EnumBookingPurpose tag still become the activated choice but leave
            // the booking purpose unchanged.
            if (view.getTag() instanceof EnumBookingPurpose) {
                EnumBookingPurpose purpose = (EnumBookingPurpose) view.getTag();
                sabm.setBookingPurpose(purpose);
                // The free-text purpose field is visible only when OTHER is chosen. Text already
                // typed there is not cleared when it is hidden.
                if (purpose == EnumBookingPurpose.OTHER) {
                    et_purpose.setVisibility(View.VISIBLE);
                } else {
                    et_purpose.setVisibility(View.GONE);
                }
            }
            lastChecked = view;
        }
    }

    public static final String EDITABLE = "editable";

    String[] arMonthStrings;
    private String[] arMonths;
    private String[] arWeekDays;
    private BookingListHeaderCellHolder cellHolder;
    private DBContentObserver dbOtherOrderChangeContentObserver;
    private OrderChangeHandler orderChangeHandler;
    PhoneNumberUtil phoneNumberUtil;
    private PurposeOnclickListener purposeOnclickListener;
    private ContentResolver resolver;
    private StoreAppBookingModel sabm;
    private SimpleDateFormat sdfTime;
    private SimpleDateFormat sdf_ymd;
    private StoreAppBookingInfoFragment storeAppBookingInfoFragment;
    private int widgetWidth;

    /**
     * This is null until the fragment gets its activity, and the handlers call it without a null
     * check. They must not receive messages before it is set.
     */
    private Activity context = null;
    private View.OnKeyListener okl_for_refresh;
    private View.OnFocusChangeListener ofcl_for_refresh;
    private View contentView = null;
    private GridLayout gl_timeslot;
    private FrameLayout fl_decoration;

    private TextView tv_left_function, tv_right_function;
    private TextView nv_left_function, nv_title;
    private LinearLayout ll_bottom;
    private ScrollView sv_bookinginfo;
    /**
     * bRunningLastclick is a boxed Boolean; it starts as false, so unboxing it will not throw
     * unless null is assigned later.
     */
    private Boolean bRunningLastclick = false;
    private LinearLayout ll_purpose;
    private AppCompatRadioButton rb_walkin, rb_booking, rb_standby, rb_net, rb_rwg;
    private EditText et_purpose, et_remarks,et_storeremarks;
    private FrameLayout fl_noticesend;
    private FullHeightListView jlv_changelog;
    private TextView tv_step1receivercollapse,tv_statusbar;
    private ImageView iv_tocalendar,iv_showorderstatedialog;
    private EOpMode eOpMode = EOpMode.EDITING;
    private RadioGridGroup rg_buffertime;
    private TableLayout tl_hourlystatus;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private String strTitle="";
    private StoreAppSeatManagement storeAppSeatManagement;
    private Calendar cDueDate = null;
    ArrayList<SMCellDayView> alSMCellDayViews=new ArrayList<>();
    private RadioGroup rg_privateroom;
    private RadioGridGroup rg_bookingtype;
    private boolean bEditable = false;
    private boolean bStep3ShowPeopleCount=false;
    private boolean bRunningGetBkTimeVsPreservedSeats=false;
    private boolean bRg_bookingtypeChanged=false;
    private boolean bRequestFocusOnce=true;
    /**
     * These "Once" flags start true so the related action runs the first time only; they are
     * expected to be cleared afterwards.
     */
    private boolean bClearTimeCheckedOnce=true;
    private boolean bScrollToUserName=false;
    private boolean bScrollToUserPhone=false;
    private final int DEFAULTGRIDROW=4;
    private final int MAXBABYSEAT=20;

    private TextView
            tv_orderid,
            tv_step1descheader,
            tv_step2descheader,
            tv_step2descfooter,
            tv_step2title,
            tv_step1hourslottitle,
            tv_month,
            tv_privateroomtitle,
            tv_blttitle,
            tv_bookinglottime2,
            tv_blttitle2,
            tv_totalpeople,
            tv_storeremarkstitle,
            tv_noticesenddesc,
            tv_changenoticesendvia,
            tv_btn1,
            tv_btn2,
            tv_btn3,
            tv_adultdec,
            tv_adultinc,
            tv_childdec,
            tv_childinc,
            tv_remarkfooter,
            tv_storeremarkfooter,
            tv_babyseatdec,
            tv_babyseatinc,
            tv_childtablewaredec,
            tv_childtablewareinc,
            tv_babyseatcollapse,
            tv_remarkstitle
    ;
    private View navigationbar;
    private RelativeLayout rl_btn3;

    private LinearLayout
            ll_orderid,
            ll_step1receiver,
            ll_step1receiverinfo,
            ll_step2,
            ll_date,
            ll_privateroom

    ;

    private ChoosedDateOnClickListener dateOnClickedListener;

    private EditText
            et_adult,
            et_babyseat,
            et_child,
            et_childtableware

    ;

    private FrameLayout
            fl_dec2,
            fl_inc2,
            fl_dec15min2,
            fl_inc15min2,
            fl_peopleinfo2,
            fl_peopleinfo,
            fl_babyseat,
            fl_bookingcell,
            fl_bookingcellroot,
            fl_step1descheader,
            fl_step1receivertitle,
            fl_step2descheader,
            fl_step2descfooter
    ;

    private LinearLayout ll_babyseat,ll_timeslot,ll_changelog,ll_step3peoplecount;
    private UserMainRecyclerAdapter umra;
    /**
     * The handlers are created when the fragment is constructed. Those shown here are bound to the
     * main looper, so their messages run on the UI thread.
     */
    private RefreshAssignTimeHandler refreshAssignTimeHandler = new RefreshAssignTimeHandler();
    private MySeatManagementHandler  mySeatManagementHandler = new MySeatManagementHandler();
    private PerMinuteRefreshHandler  perMinuteRefreshHandler=new PerMinuteRefreshHandler();
    private GetTimeVsPeopleHandler    getTimeVsPeopleHandler = new GetTimeVsPeopleHandler();
    private RefreshOnlineStatusHandler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();
    ArrayList<BkTimeVsPreservedSeats> alBkTimeVsPreservedSeats=null;
    private HorizontalScrollView hsv_hourarea;
    Handler softKeyBoardHandler=new Handler(Looper.getMainLooper());

    private ViewPager vp_receiver;
    private ReceiverInfoPagerAdapter receiverInfoPagerAdapter;

    private View navigationbar2;
    private TextView nv_title2;

    ResetSlideHandler resetSlideHandler=new ResetSlideHandler();
    /**
     * bIsRunningNext blocks a second slide action until ResetSlideHandler clears it.
     */
    boolean bIsRunningNext=false;

    private RefreshUserNamePhoneHandler refreshUserNamePhoneHandler=new RefreshUserNamePhoneHandler();
    private LinkedHashSet<String> lhsUserMainQueryResult=new LinkedHashSet<>();
    private String strReceiverPhone="";
    private ArrayList<TableRow> alTr=new ArrayList<>();
    private ArrayList<TextView> alTv=new ArrayList<>();
    private BIFBookingResultHandler bookingResultHandler;
    private HintDialogEvent hde_toBookingListSimpleFragment;
    boolean bPeopleMode=false;
    private MotionLayout ml_next;
    private MotionLayout ml_next2;
    private TextView ml_tv_next,ml_tv_next2;
    /**
     * perhour is 4 slots per hour, which fits 15-minute steps (60 / 15 = 4).
     */
    int perhour=4;
    IntHolder iHWeightedOrder=new IntHolder();
    StoreAppGeneralUserInfo myInfo=null;
    private TimeSlotModel timeSlotModel;
    private HourSlotModel hourSlotModel;
    private HintDialogEvent hde_tobookinglist;

    public StoreAppBookingInfoFragment() {
    }

}
