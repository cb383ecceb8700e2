/*
 * Shows one booking order held in a StoreAppBookingModel and lets staff edit it, either as an
 * existing order or as one of three new-booking steps chosen by eOpMode. onCreate builds the model
 * from the fragment arguments, or picks up the model carried over by the previous step. initUI
 * binds the views once, and refreshUI copies the model back into them whenever a change is
 * signalled. User input writes to the model at once, while main-looper handlers coalesce the
 * refreshes: order-table changes, minute ticks, time-slot picks, slot data loaded after seat
 * management reports LOAD_DONE, and result commands from the model that become dialogs, toasts or
 * navigation. next() either hands the model to a new activity for the following step or sends or
 * updates the order. onResume attaches the model's handler, the content observer and the polling
 * handlers, and onPause detaches them after saving the form into the model.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.annotation.NonNull;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.fendevan.storeapp.adapters.ChangeLogAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumActivityResultCode;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.general.view.FullHeightListView;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.general.view.WrapHeightViewPager;
import com.fendevan.storeapp.listeners.EditTextAutoScrollOnFocusChangeListener;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.listeners.RequestDisallowInterceptOnTouchListener;
import com.fendevan.storeapp.listeners.ToCalendarOnClickListener;
import com.fendevan.storeapp.services.StoreAppSipWorker;
import com.fendevan.storeapp.view.HourSlotModel;
import com.fendevan.storeapp.view.RadioGridGroup;
import com.fendevan.storeapp.view.SMCellDayView;
import com.fendevan.storeapp.view.TimeSlotModel;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Booking detail screen used both for editing an existing order and for the three steps of a new
 * booking; eOpMode picks which sections are shown.
 *
 * Booking-detail screen for one order. Message-driven dialogs for confirmations, seat splitting,
 * deposit summary and results are shown from a handler, and most dialog buttons reply to the model
 * with confirm or cancel.
 */
public class StoreAppBookingInfoFragment extends Fragment
        implements FragmentOnBackPressedListener, View.OnClickListener {
    private final static String TAG = "StoreAppBookingInfoFragment";
    /**
     * Step in minutes for the single plus and minus buttons of the booking lot time. The 15-minute
     * buttons in onClick fall through into the same code but add this step only when their own
     * change left temp equal to the current lot time. One tap therefore moves the time by 15,
     * never by 20.
     */
    private static final int TIMEUNIT = 5;
    /**
     * Keys for the fragment arguments. onCreate reads them through string literals equal to these
     * values, so a value changed here must also change there. Otherwise the argument is not found
     * and its default is used.
     */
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
        /**
         * Bound to the main looper, so handleMessage runs on the UI thread together with the views
         * and seat management it touches.
         */
        public PerMinuteRefreshHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dropping every queued tick first lets the extra sendEmptyMessage(0) calls from date
            // clicks, lot-time changes and refreshUI restart one chain instead of starting a
            // second one-minute loop alongside it.
            removeCallbacksAndMessages(null);
            // Once the activity is finishing or destroyed the handler neither refreshes nor
            // re-posts, which ends the chain; onPause also clears it.
            if (!context.isFinishing() && !context.isDestroyed()) {
                if (sabm != null) {
                    // Sends the order's due date and store info to seat management again. Seat
                    // management reports through mySeatManagementHandler, which onResume and
                    // refreshUI install. Its LOAD_DONE case starts the slot-status task that
                    // refills the time slot lists.
                    storeAppSeatManagement.setReferenceDate(sabm.getDueDate(), dataEngine.mStoreAppCustomInfo);
                }
                // 60000 ms, so with no other trigger the reference date is applied again once a
                // minute while the chain lives.
                sendEmptyMessageDelayed(0, 60000L);
            }
        }
    }

    /**
     * Receives commands from seat management, where msg.what is an ordinal of
     * SeatManagementHandler.EnumCommands. The base class handleMessage sees every message first.
     * Only LOAD_DONE is acted on here: it runs BookingStatusTimeSlotTask through TaskRunner, and
     * the task delivers its result to getTimeVsPeopleHandler. This handler is also the target of
     * the SHOW_AUTOSOLUTION_DONE_DIALOG message posted after an automatic table solution.
     */
    private class MySeatManagementHandler extends SeatManagementHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // values()[msg.what] throws for a what outside the enum range, so every sender to this
            // handler must use EnumCommands ordinals.
            SeatManagementHandler.EnumCommands command = SeatManagementHandler.EnumCommands.values()[msg.what];
            switch (command) {
                case LOAD_DONE:
                    // The task gets the activity, the model and the handler that will cache and
                    // draw its slot list.
                    new TaskRunner().executeAsync(new BookingStatusTimeSlotTask(context, sabm, getTimeVsPeopleHandler));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Debounces key events from the contact fields. okl_for_refresh posts a message 100 ms after
     * each key, and the first message delivered clears the rest. A burst of typing therefore
     * refreshes the header cell and status bar at most about once per 100 ms.
     */
    private class RefreshUserNamePhoneHandler extends Handler {
        public RefreshUserNamePhoneHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears the messages queued by the keys typed during the last 100 ms, so they don't
            // refresh again.
            removeCallbacksAndMessages(null);
            if (cellHolder != null) {
                cellHolder.RefreshUserNameAndPhone(context);
            }
            refreshStatusBar();
        }
    }

    /**
     * Passed between steps as an ordinal under the key EOpMode.class.getName() (see onCreate and
     * next()). Reordering the constants changes which step a started screen opens in.
     */
    public enum EOpMode {
        EDITING,          // 編輯模式
        NEWBOOKINGSTEP1,  // 新訂位步驟1
        NEWBOOKINGSTEP2,  // 新訂位步驟2
        NEWBOOKINGSTEP3   // 新訂位步驟3
    }

    // Rewinds a slide-to-confirm MotionLayout and allows the next action again
    private class ResetSlideHandler extends Handler {
        public ResetSlideHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each transition callback queues its own 3-second reset. The first one delivered
            // clears the others, so a burst of callbacks rewinds the slider only once.
            removeCallbacksAndMessages(null);
            if (!context.isFinishing() && !context.isDestroyed()) {
                // Clearing the flag lets the next slide call next() again. While it is true, the
                // listeners skip next() even when the slider passes 70 %.
                bIsRunningNext = false;
                // Only a MotionLayout carried in msg.obj is rewound to progress 0, which puts that
                // slider back at its start.
                if (msg.obj instanceof MotionLayout) {
                    ((MotionLayout) msg.obj).setProgress(0.0f);
                }
            }
        }
    }

    /**
     * Redraws the whole screen for ORDERCOLUMNS_CHANGED messages, which onResume, the calendar
     * result and other senders post as an EnumProcessMessages ordinal. Nothing runs once the
     * activity is finishing.
     */
    private class OrderChangeHandler extends Handler {
        public OrderChangeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!context.isFinishing() && !context.isDestroyed()) {
                // values()[msg.what] throws for a what outside EnumProcessMessages, so senders
                // must use its ordinals.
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
     * Makes the purpose cells built in initUI act as a single-choice group. The tapped cell is
     * activated, the previously tapped one is deactivated, and the EnumBookingPurpose in the
     * cell's tag is written to the model. refreshUI also calls callOnClick on the saved purpose's
     * cell, which repeats the same write.
     */
    private class PurposeOnclickListener implements View.OnClickListener {
        /**
         * The cell activated by the previous tap; null until the first tap, in which case nothing
         * is deactivated.
         */
        private View lastChecked;

        @Override
        public void onClick(View view) {
            view.setActivated(true);
            View previous = lastChecked;
            if (view != previous && previous != null) {
                previous.setActivated(false);
            }
            if (view.getTag() instanceof EnumBookingPurpose) {
                EnumBookingPurpose purpose = (EnumBookingPurpose) view.getTag();
                sabm.setBookingPurpose(purpose);
                // Only OTHER shows the free-text purpose field. Any other purpose hides the field
                // but keeps its text, which setOrderdata still copies into the model.
                if (purpose == EnumBookingPurpose.OTHER) {
                    et_purpose.setVisibility(View.VISIBLE);
                } else {
                    et_purpose.setVisibility(View.GONE);
                }
            }
            // Recorded even when the tag isn't a purpose, so such a view is the one deactivated on
            // the next tap.
            lastChecked = view;
        }
    }

    /**
     * Argument key for bEditable; onCreate reads the same literal with a default of true.
     */
    public static final String EDITABLE = "editable";

    /**
     * Full month names for the current locale, indexed by Calendar.MONTH (0 for January).
     * refreshUI uses them to label tv_month.
     */
    String[] arMonthStrings;
    private String[] arMonths;
    /**
     * Short weekday names. The array from getShortWeekdays is indexed by Calendar.DAY_OF_WEEK, so
     * index 1 is Sunday and index 0 holds no day. refreshUI therefore indexes it directly with
     * cal.get(Calendar.DAY_OF_WEEK).
     */
    private String[] arWeekDays;
    /**
     * Holder taken from the tag of the booking cell generated in initUI; it stays null if that tag
     * is of another type.
     */
    private BookingListHeaderCellHolder cellHolder;
    /**
     * Watches the order table URI. It is registered in onResume and unregistered in onPause, so no
     * change notifications arrive while the fragment is paused.
     */
    private DBContentObserver dbOtherOrderChangeContentObserver;
    private OrderChangeHandler orderChangeHandler;
    /**
     * libphonenumber helper that refreshNotiDesc uses to show the receiver's phone in national
     * format.
     */
    PhoneNumberUtil phoneNumberUtil;
    private PurposeOnclickListener purposeOnclickListener;
    private ContentResolver resolver;
    /**
     * The one booking model every view reads from and writes to. It comes from the previous step's
     * carried model or from an order id, or is built new in onCreate.
     */
    private StoreAppBookingModel sabm;
    private SimpleDateFormat sdfTime;
    private SimpleDateFormat sdf_ymd;
    /**
     * Reference to this fragment kept for UserMainHandler, which installs it as the click listener
     * of fl_noticesend so that onClick can open the email picker.
     */
    private StoreAppBookingInfoFragment storeAppBookingInfoFragment;
    private int widgetWidth;

    /**
     * The host activity, set in onCreate. initUI casts it to StoreAppFragmentActivity, so the
     * fragment must be hosted by that class.
     */
    private Activity context = null;
    private View.OnKeyListener okl_for_refresh;
    private View.OnFocusChangeListener ofcl_for_refresh = null;
    private View contentView = null;
    private GridLayout gl_timeslot;
    private FrameLayout fl_decoration;

    private TextView tv_left_function, tv_right_function;
    private TextView nv_left_function, nv_title;
    private LinearLayout ll_bottom;
    private ScrollView sv_bookinginfo;
    /**
     * Re-entry flag for onClick. It is set while a click is handled and cleared at the click's
     * end. onResume also clears it, so a click that left the screen cannot block later ones.
     */
    private Boolean bRunningLastclick = false;
    private LinearLayout ll_purpose;
    private AppCompatRadioButton rb_walkin, rb_booking, rb_standby, rb_net, rb_rwg;
    private EditText et_purpose, et_remarks,et_storeremarks;
    private FrameLayout fl_noticesend;
    private FullHeightListView jlv_changelog;
    private TextView tv_step1receivercollapse,tv_statusbar;
    private ImageView iv_tocalendar,iv_showorderstatedialog;
    /**
     * Replaced in onCreate by the ordinal found in the arguments; without arguments the screen
     * finishes before the mode is used.
     */
    private EOpMode eOpMode = EOpMode.EDITING;
    private RadioGridGroup rg_buffertime;
    private TableLayout tl_hourlystatus;
    private StoreAppCustomInfoProcessEngine dataEngine;
    /**
     * Title text built by refreshTitle and shown on both navigation bars.
     */
    private String strTitle="";
    private StoreAppSeatManagement storeAppSeatManagement;
    /**
     * Due date shown by the date strip. The calendar result and the day cells set only its YEAR
     * and DAY_OF_YEAR, so the time of day chosen elsewhere is kept when the day changes.
     */
    private Calendar cDueDate = null;
    /**
     * The 14 day cells currently in ll_date. refreshUI clears and refills the list whenever it
     * redraws the strip, and enables or disables each cell by bEditable.
     */
    ArrayList<SMCellDayView> alSMCellDayViews=new ArrayList<>();
    private RadioGroup rg_privateroom;
    private RadioGridGroup rg_bookingtype;
    /**
     * From the editable argument, which defaults to true. refreshUI enables or hides every input
     * by this flag, and the debug title tap forces it to true.
     */
    private boolean bEditable = false;
	/**
	 * From the step3showpeoplecount argument. It decides whether the people editor sits in
	 * fl_peopleinfo2 or fl_peopleinfo, and whether setOrderdata may move the due date of standby
	 * and walk-in orders. It also decides which focus or scroll action refreshUI schedules, and
	 * whether a step-3 walk-in can continue without a phone.
	 */
	private boolean bStep3ShowPeopleCount = false;
    /**
     * Cleared when GetTimeVsPeopleHandler stores a loaded slot list.
     */
    private boolean bRunningGetBkTimeVsPreservedSeats=false;
    /**
     * Reset by refreshUI whenever it is found set.
     */
    private boolean bRg_bookingtypeChanged=false;
    private boolean bRequestFocusOnce = true;//Just for first time requestFocus
    /**
     * Cleared by ClearTimeCheckedOnceHandler on its first message.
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

    /**
     * One listener shared by all day cells. It remembers the checked cell so that only one day is
     * checked at a time, and refreshUI reads that cell to decide whether the strip must be
     * redrawn.
     */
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
    /**
     * Adapter of the email picker; each new UserMainDialog replaces it.
     */
    private UserMainRecyclerAdapter umra;
    /**
     * Receives what-codes from the time slot models and the lot-time buttons;
     * RefreshAssignTimeHandler lists what each code does.
     */
    private RefreshAssignTimeHandler refreshAssignTimeHandler = new RefreshAssignTimeHandler();
    private MySeatManagementHandler  mySeatManagementHandler = new MySeatManagementHandler();
    private PerMinuteRefreshHandler  perMinuteRefreshHandler=new PerMinuteRefreshHandler();
    private GetTimeVsPeopleHandler    getTimeVsPeopleHandler = new GetTimeVsPeopleHandler();
    private RefreshOnlineStatusHandler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();
    /**
     * Last slot list delivered by GetTimeVsPeopleHandler. It is null until the first load, and
     * refreshTimeSlot does nothing while it is null.
     */
    ArrayList<BkTimeVsPreservedSeats> alBkTimeVsPreservedSeats=null;
    private HorizontalScrollView hsv_hourarea;
    /**
     * Its pending callbacks are dropped whenever a contact field gains focus in step 3.
     */
    Handler softKeyBoardHandler=new Handler(Looper.getMainLooper());

    private ViewPager vp_receiver;
    /**
     * Built once in initUI for whichever receiver pager the mode selects.
     */
    private ReceiverInfoPagerAdapter receiverInfoPagerAdapter;

    private View navigationbar2;
    private TextView nv_title2;

    /**
     * Rewinds the slide-to-confirm controls 3 s after each transition event.
     */
    ResetSlideHandler resetSlideHandler=new ResetSlideHandler();
    /**
     * Set as soon as a slide triggers next(), and cleared by resetSlideHandler or by a new
     * transition start. One gesture therefore calls next() at most once, even though both the
     * progress and the completion callbacks try to call it.
     */
    boolean bIsRunningNext=false;

    private RefreshUserNamePhoneHandler refreshUserNamePhoneHandler=new RefreshUserNamePhoneHandler();
    /**
     * Distinct enabled email addresses found for the typed phone, in the order found.
     * UserMainHandler fills the set and UserMainDialog shows it.
     */
    private LinkedHashSet<String> lhsUserMainQueryResult=new LinkedHashSet<>();
    /**
     * Phone from the reciverphone argument; it is applied only to a newly built model.
     */
    private String strReceiverPhone="";
    /**
     * The 24 hourly rows of tl_hourlystatus; the list index is the hour of day.
     */
    private ArrayList<TableRow> alTr=new ArrayList<>();
    /**
     * perhour cells per row, stored row by row, so cell index = hour * perhour + division. With
     * perhour 4 the 13:30 cell is 13 * 4 + 2 = 54, the same index used for
     * iHWeightedOrder.arInteger.
     */
    private ArrayList<TextView> alTv=new ArrayList<>();
    /**
     * Receives the model's result commands once onResume installs it as the model's outer handler;
     * onPause removes it again.
     */
    private BIFBookingResultHandler bookingResultHandler;
    /**
     * Opens the simple booking list for this order. In grand mode it also passes seat management's
     * unassigned and forced results.
     */
    private HintDialogEvent hde_toBookingListSimpleFragment;
    boolean bPeopleMode=false;
    /**
     * Slide-to-confirm controls. The enabled state that refreshBtn2And3Function sets decides
     * whether a finished slide calls next().
     */
    private MotionLayout ml_next;
    private MotionLayout ml_next2;
    private TextView ml_tv_next,ml_tv_next2;
    /**
     * Divisions per hour in the hourly table; 60 / 4 gives 15-minute divisions.
     */
    int perhour=4;
    /**
     * Weighted order counts per division. refreshHourlyStatus refreshes them from the model, and
     * the load warning in RefreshAssignTimeHandler reads them.
     */
    IntHolder iHWeightedOrder=new IntHolder();
    /**
     * The signed-in user's settings. iConfigShowBookingTutorial selects the help texts (1) or the
     * hourly table (2). iOverPartyMustSeat and iBlockMinutesMustSeat force seating first,
     * iConfigNewBookingShowLimitOrderDialog is the load warning limit, and eConfigSkipDonePage
     * decides where finished actions go.
     */
    StoreAppGeneralUserInfo myInfo=null;
    /**
     * List of time slots with their preserved-seat status. Its last selected slot gates step 2 and
     * the save buttons.
     */
    private TimeSlotModel timeSlotModel;
    /**
     * Hour grid that exists only in step 1; in other modes it stays null.
     */
    private HourSlotModel hourSlotModel;
    /**
     * Target after a finished action when the skip-done setting is YES. Step 3 returns to the main
     * activity, editing opens the simple booking list, and any other mode just finishes.
     */
    private HintDialogEvent hde_tobookinglist;

    /**
     * Public no-argument constructor that the framework uses to re-create the fragment; all setup
     * comes from the arguments in onCreate.
     */
    public StoreAppBookingInfoFragment() {
    }

    /**
     * Prepares the model before any view exists. An orderid argument loads that order and drops
     * any carried model. Otherwise a model carried over from the previous step is reused as it is,
     * or a new one is built from orderfrom, peoplecount, reciverphone and duetime. Missing store
     * info sends the user home and a missing order shows a toast; both cases finish the activity
     * and return early, leaving later fields unset.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		storeAppBookingInfoFragment = this;
		resolver = context.getContentResolver();
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // Both formatters start in the device time zone and are switched to the order's time zone
        // once the model is known.
        sdf_ymd = new SimpleDateFormat("yyyy-MM-dd");
        sdfTime = new SimpleDateFormat("HH:mm");
        // Month and weekday names follow the default locale at creation time.
        arMonthStrings = DateFormatSymbols.getInstance(Locale.getDefault()).getMonths();
		phoneNumberUtil = PhoneNumberUtil.getInstance();
		orderChangeHandler = new OrderChangeHandler();
		bookingResultHandler = new BIFBookingResultHandler(context);
		if (orderChangeHandler != null)
			dbOtherOrderChangeContentObserver = new DBContentObserver(perMinuteRefreshHandler);
		widgetWidth = context.getResources().getDisplayMetrics().widthPixels - AmstUtils.dipToPixels(context, 20);
		arWeekDays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
		arMonths = DateFormatSymbols.getInstance(Locale.getDefault()).getShortMonths();
		dateOnClickedListener = new ChoosedDateOnClickListener();
		purposeOnclickListener = new PurposeOnclickListener();
		// Built before the model exists, but it reads eOpMode and sabm only when doConfirm runs,
		// so it sees their final values.
		hde_tobookinglist = new HintDialogEvent() {
			@Override
			public void doConfirm() {
				if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {
					// CLEAR_TOP with SINGLE_TOP brings an existing main activity to the front and
					// finishes the step activities stacked above it, instead of creating another
					// copy.
					Intent intent = new Intent(context, MyApplication.MainActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				}
				else if (eOpMode == EOpMode.EDITING) {
					Intent intent = new Intent(context, StoreAppFragmentActivity.class);
					intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
					intent.putExtra("showlistheader", false);
					intent.putExtra("arorders", sabm.getOrderId());
					intent.putExtra("showcanceledorder", true);
					intent.putExtra("backtomainview", true);
					context.startActivity(intent);
				}
				else
					context.finish();
			}
		};

		// Always opens the simple booking list for this order. In grand mode it passes seat
		// management's unassigned, unsolvable and forced-done results instead of backtomainview.
		hde_toBookingListSimpleFragment = new HintDialogEvent() {
			@Override
			public void doConfirm() {
				Intent intent = new Intent(context, StoreAppFragmentActivity.class);
				intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
				intent.putExtra("title", getString(R.string.smblf_result_title));
				intent.putExtra("showlistheader", false);
				intent.putExtra("arorders", sabm.getOrderId());
				intent.putExtra("showcanceledorder", true);
				if (sabm.isGrandMode()) {
					intent.putExtra("grandmode", sabm.isGrandMode());
					intent.putExtra("notableassignedacceptingorders", storeAppSeatManagement.getNoTableAssignedAcceptingOrders());
					intent.putExtra("cantautosolutionbookingorders", storeAppSeatManagement.getCantAutoSolutionBookingOrders());
					intent.putExtra("forcedonetables", storeAppSeatManagement.getForceDoneTables());
					intent.putExtra("forcedoneseats", storeAppSeatManagement.getForceDoneSeats());
				}
				else
					intent.putExtra("backtomainview", true);
				context.startActivity(intent);
			}
		};

		// Without store info the screen goes home before the model is touched. onCreateView checks
		// the same condition and skips initUI.
		if (dataEngine.mStoreAppCustomInfo == null) {
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}
		myInfo = StoreAppUtils.getMyUserInfo(context);

		// The previous step stores its model in this static slot with setCarriedModel before
		// starting the next activity (see next() and the seat button), so a step screen continues
		// with the same model.
		sabm = StoreAppBookingModel.getCarriedModel();
		Bundle bundle = getArguments();
		if (bundle != null) {
			String orderId = bundle.getString("orderid", "");
			String dueTime = bundle.getString("duetime", "");
			// An ordinal outside EOpMode would throw here, so senders put EOpMode ordinals under
			// this key.
			eOpMode = EOpMode.values()[bundle.getInt(EOpMode.class.getName(), EOpMode.EDITING.ordinal())];
			bEditable = bundle.getBoolean("editable", true);
			bStep3ShowPeopleCount = bundle.getBoolean("step3showpeoplecount", false);
			bScrollToUserName = bundle.getBoolean("scrolltousername", false);
			bScrollToUserPhone = bundle.getBoolean("scrolltouserphone", false);
			strReceiverPhone = bundle.getString("reciverphone", "");
			// An order id wins over any carried model, and the carried slot is cleared so that
			// model cannot reach a later screen.
			if (orderId.length() > 0) {
				StoreAppBookingModel.setCarriedModel(null);
				sabm = new StoreAppBookingModel(context);
				sabm.initFromOrderId(orderId);
				// When the id does not resolve, a blank model from None is still assigned before
				// finishing, so sabm is never left null on this path.
				if (sabm.getOrder() == null) {
					sabm = new StoreAppBookingModel(context);
					sabm.init(EnumOrderFrom.None);
					AmstUtils.showEricStyleToast(context, context.getResources().getString(R.string.jwra_ordernotexist));
					context.finish();
					return;
				}
			}else if (sabm == null) {
				sabm = new StoreAppBookingModel(context);
				sabm.init(EnumOrderFrom.parse(bundle.getInt("orderfrom", EnumOrderFrom.None.ordinal())));
				sabm.setPeople(bundle.getInt("peoplecount", 1), 0, 0);
				if (strReceiverPhone.length() > 0)
					sabm.setReceiverPhone(strReceiverPhone);
				if (dueTime.length() > 0) {
					Calendar cCalendar = StoreAppUtils.getCalendarFromStr(dueTime, dataEngine.mStoreAppCustomInfo.timeZone);
					// A due time that cannot be parsed, or one earlier than the server-corrected
					// now, becomes now. For example, a duetime two hours in the past opens the
					// booking at the current time.
					if (cCalendar == null || cCalendar.before(StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone)))
						cCalendar = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
					sabm.setDueDate(cCalendar);
				}
			}
			// All seat actions below go through the model's own seat management object.
			storeAppSeatManagement = sabm.getStoreAppSeatManagement();
			if (bundle != null) {
				// ar_seats is a comma-separated list of table ids. The old marks are cleared and
				// then each id is marked, so "A1,B2" leaves exactly those two tables marked. An
				// empty value leaves the existing marks untouched.
				String ar_seats = bundle.getString("ar_seats", "");
				if (ar_seats.length() > 0) {
					String[] ar_seat = ar_seats.split(",");
					storeAppSeatManagement.clearTableMarks();
					for (String seat : ar_seat)
						storeAppSeatManagement.markTable(seat);
				}
			}

			// The formatters and the due-date calendar are moved into the order's time zone, so
			// fields read later, such as HOUR_OF_DAY, give store time rather than device time.
			cDueDate = sabm.getDueDate();
			sdf_ymd.setTimeZone(sabm.getTimeZone());
			sdfTime.setTimeZone(sabm.getTimeZone());
			cDueDate.setTimeZone(sabm.getTimeZone());

			// Shared refresh of the booking cell, the notice text and the status bar. It is the
			// focus listener of the contact fields, and refreshUI and the handlers also call it
			// directly with (null, false); with a null view the keyboard branch is skipped.
			ofcl_for_refresh = new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (cellHolder != null) {
						cellHolder.RefreshUserNameAndPhone(context);
						cellHolder.RefreshTimeStringAndPeople(context, dataEngine.mStoreAppCustomInfo, sabm.ilhmConfirmedWarningOrders.keySet());
						refreshNotiDesc();
					}
					// In step 3, callbacks still pending on softKeyBoardHandler are dropped once a
					// field actually gains focus.
					if (v != null && hasFocus) {
						if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {
							softKeyBoardHandler.removeCallbacksAndMessages(null);
						}
					}
					refreshStatusBar();
				}
			};

			okl_for_refresh = new View.OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					// The refresh is delayed so that the EditText has applied the key first.
					// Returning false lets the key reach the field as usual.
					refreshUserNamePhoneHandler.sendEmptyMessageDelayed(0, 100);
					return false;
				}
			};

			// Step 1 marks the model as a walk-in request.
			if (eOpMode == EOpMode.NEWBOOKINGSTEP1)
				sabm.bWalkinRequest = true;
		} else {
			// Arguments missing altogether are handled the same way as a missing order.
			if (sabm == null)
				sabm = new StoreAppBookingModel(context);
			sabm.init(EnumOrderFrom.None);
			AmstUtils.showEricStyleToast(context, context.getResources().getString(R.string.jwra_ordernotexist));
			context.finish();
			return;
		}
	}

	/**
	 * Inflates the layout once and reuses it on later calls, first removing it from its old
	 * parent. That removal casts the parent to FrameLayout, so the earlier container must have
	 * been one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.storeapp_bookinginfo_new, container, false);
			// Without store info the bare layout is returned and initUI never runs, so the view
			// fields stay null while the activity finishes.
			if (dataEngine.mStoreAppCustomInfo == null) {
				context.finish();
				return contentView;
			}
			initUI();
		} else {
			if (contentView.getParent() != null) // This means the method
				// onCreateView has been called
				// before, so this contentView
				// has a parent.
				((FrameLayout) contentView.getParent()).removeAllViews();
		}
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Reconnects what onPause disconnected: the order-table observer (registration errors are
	 * ignored), the model's refresh flag and result handler, and the seat management handler. One
	 * ORDERCOLUMNS_CHANGED message then triggers a full refreshUI, and the online-status poll
	 * starts.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A click cut short by leaving the screen cannot keep the flag set.
		bRunningLastclick = false;
		try {
			resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true,
					dbOtherOrderChangeContentObserver);
		} catch (Exception e) {
		}
		if (sabm != null) {
			sabm.needRefreshOrder(true);
			sabm.setOuterHandler(bookingResultHandler);
		}

		if (storeAppSeatManagement != null)
			storeAppSeatManagement.setHandler(mySeatManagementHandler);

		// Clearing before posting leaves exactly one refresh queued, even if change notifications
		// were pending.
		orderChangeHandler.removeCallbacksAndMessages(null);
		orderChangeHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
		// Starts the 3-second online-status loop; a second start is ignored by that handler's own
		// hasMessages check.
		refreshOnlineStatusHandler.sendEmptyMessage(0);
	}

	/**
	 * Stops the observer and the three repeating handlers, and saves the visible form into the
	 * model without moving the due date. It then detaches the model and seat handlers so late
	 * results cannot reach a paused screen. For an order that is already saved, the read and
	 * modified counters are updated.
	 */
	@Override
	public void onPause() {
		try {
			resolver.unregisterContentObserver(dbOtherOrderChangeContentObserver);
		} catch (Exception ex) {

		}
		orderChangeHandler.removeCallbacksAndMessages(null);
		perMinuteRefreshHandler.removeCallbacksAndMessages(null);
		refreshOnlineStatusHandler.removeCallbacksAndMessages(null);

		// false keeps the due date; only next() passes true.
		setOrderdata(false);
		if (sabm != null)
			sabm.setOuterHandler(null);
		if (storeAppSeatManagement != null)
			storeAppSeatManagement.setHandler(null);
		if (!sabm.isNewOrder())
			sabm.updateReadAndModifiedCount();
		if (context != null) AmstUtils.close_soft_keyboard(context);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (context != null) AmstUtils.close_soft_keyboard(context);
	}

	/**
	 * Dropping contentView makes a re-created view inflate and run initUI again. The model marks
	 * the order read and then releases its resources.
	 */
	@Override
	public void onDestroy() {
		contentView = null;
		if (sabm != null) {
			sabm.updateOrderRead();
			sabm.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Switches on the result code, not the request code. A chosen calendar day replaces only the
	 * due date's year and day of year, keeping its time of day. In new-booking step 1 the lot and
	 * buffer times are reset to the store defaults for that day, and a refresh is posted.
	 * ORDER_SENT closes the screen, and other result codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EnumActivityResultCode eResultCode = EnumActivityResultCode.parse(resultCode);
		switch (eResultCode) {
			case CHOOSE_CALENDAR:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Calendar cCalendar = StoreAppUtils.getCalendarFromStr(bundle.getString("str_date", ""),
								sabm.getTimeZone());
						if (cCalendar != null) {
							// The year is set before the day of year, so the day number counts
							// within the chosen year.
							cDueDate.set(Calendar.YEAR, cCalendar.get(Calendar.YEAR));
							cDueDate.set(Calendar.DAY_OF_YEAR, cCalendar.get(Calendar.DAY_OF_YEAR));
							if (sabm.isNewOrder() && eOpMode == EOpMode.NEWBOOKINGSTEP1) {
								int defaultBookingTime = dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(cDueDate);
								int bufferTime = dataEngine.mStoreAppCustomInfo.getStoreDefaultBufferTime(cDueDate);
								sabm.setBookingLotTime(defaultBookingTime);
								sabm.setBufferTime(bufferTime);
							}
							// Posting the refresh instead of calling refreshUI directly lets it
							// coalesce with other pending change messages.
							orderChangeHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
						}
					}
				}
				break;
			case ORDER_SENT:
				context.finish();
				break;
		}
	}

	/**
	 * At the bottom of the back stack, a back press acts like the left navigation button: a new
	 * order keeps its form values in the model and the activity finishes. Deeper entries are
	 * simply popped. Exceptions are printed, and the press is still reported as handled.
	 */
	@Override
	public boolean fragmentOnBackPressed() {
		try {
			if (getParentFragmentManager().getBackStackEntryCount() <= 1) {
				nv_left_function.callOnClick();
				return true;
			}
			else
				return getParentFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

    public void onClick(View v)
    {

        // Returns early while another click is being handled.
        synchronized (bRunningLastclick)
        {
            if (bRunningLastclick)
                return;
            bRunningLastclick = true;
        }
        // Read before the switch. The lot-time cases adjust this copy and write it back only when
        // it stays in range; the tableware cases reuse it as a scratch count.
        int temp = sabm.getBookingLotTime();
        int id = v.getId();
        switch(id) {

            case R.id.tv_right_function:
            case R.id.tv_scrollbottombtn2:
            case R.id.tv_btn2:
                // The three forward buttons share next(), which branches on eOpMode.
                next();
                break;

            // Back or cancel: an edited order is marked read, a new order keeps its form values in
            // the model, and the activity closes.
            case R.id.nv_left_function:
            case R.id.tv_btn1:
            case R.id.tv_left_function:
                if (eOpMode == EOpMode.EDITING) {
                    sabm.updateOrderRead();
                }

                if (sabm.isNewOrder())
                     setOrderdata(false);
                context.finish();
                break;

            // getPeople holds total, children and baby seats, and adults are the total minus the
            // larger of children and baby seats. The adult count drops only while it is above 1,
            // so this button never goes below one adult. Example: total 5, children 2 and baby
            // seats 1 give 3 adults, then 2 adults and a total of 4; -1 keeps the other two
            // counts.
            case R.id.tv_adultdec:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int iNewAdultCount=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2));
                if (iNewAdultCount > 1)
                {
                    iNewAdultCount--;
                }

                if (iNewAdultCount >= 0) {
                    sabm.setPeople(iNewAdultCount+Math.max(numbers.get(1),numbers.get(2)), -1, -1);
                }
            }
            break;

            // Adds one adult on top of the larger of children and baby seats. Example: total 5,
            // children 2 and baby seats 1 give 4 adults and a total of 6.
            case R.id.tv_adultinc:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int iNewAdultCount=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2))+1;
                sabm.setPeople(iNewAdultCount+Math.max(numbers.get(1),numbers.get(2)), -1, -1);
            }
            break;

            // Removes a child and caps baby seats at the new child count, then rebuilds the total
            // from the unchanged adults. Example: total 5, children 2 and baby seats 2 give 3
            // adults, 1 child, 1 baby seat and a total of 4. At zero children nothing changes.
            case R.id.tv_childdec:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int avalueorgtotal=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2));
                int ichildcount = numbers.get(1) -1;
                int ibabyseatcount = numbers.get(2);
                if (ibabyseatcount > ichildcount) {
                    ibabyseatcount = ichildcount;
                }
                if (ichildcount >= 0) {
                    sabm.setPeople(avalueorgtotal+Math.max(ichildcount, ibabyseatcount), ichildcount, ibabyseatcount);
                }
            }
            refreshBabyseatSection();
            break;

            // Adds one child and one to the total, leaving baby seats unchanged. Example: total 4
            // with 1 child becomes total 5 with 2 children.
            case R.id.tv_childinc:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int avalueorgtotal=numbers.get(0)+1;
                int ichildcount = numbers.get(1) +1;
                int ibabyseatcount = numbers.get(2);
                if (ibabyseatcount > ichildcount)
                    ibabyseatcount = ichildcount;
                // baby seat count is left unchanged (-1)
                sabm.setPeople(avalueorgtotal, Math.max(ichildcount, ibabyseatcount), -1);
            }
            refreshBabyseatSection();
            break;

            // Removes a baby seat; children never drop below the baby seat count. Example: total
            // 5, children 2 and baby seats 1 give 3 adults, b 0 and c 2, so the total stays 5 with
            // 2 children and 0 baby seats. With no baby seats b is -1 and nothing changes.
            case R.id.tv_babyseatdec:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int avalueorg=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2));
                int b = numbers.get(2) -1;
                int c = 0;
                if (b > numbers.get(1))
                    c = b;
                else
                    c = numbers.get(1);
                int iTotal = Math.max(b, c);
                if (b >= 0) {
                    sabm.setPeople(avalueorg+iTotal, iTotal, b);
                }
            }
            break;
            // Adds a baby seat. When that exceeds the children, children and total rise with it.
            // Example: total 5, children 2 and baby seats 2 give 3 adults and b 3, so the result
            // is total 6, 3 children and 3 baby seats.
            case R.id.tv_babyseatinc:
            {
                ArrayList<Integer>numbers=sabm.getPeople();
                int avalueorg=numbers.get(0)-Math.max(numbers.get(1),numbers.get(2));
                int b = numbers.get(2) + 1;
                int c = 0;
                if (b > numbers.get(1))
                    c = b;
                else
                    c = numbers.get(1);
                int iTotal = Math.max(b, c);
                sabm.setPeople(avalueorg+iTotal, iTotal, b);
            }
            break;

            // Opens the order state dialog anchored to the tapped icon; refreshUI disables the
            // icon when the order is read only.
            case R.id.iv_showorderstatedialog:
                StoreManagerOrderStateChangeDialog sds = new StoreManagerOrderStateChangeDialog(context, sabm, v);
                sds.show();
                break;

            case R.id.tv_btn3: // 抓座位
                // The seat screen continues with this same model through the carried slot. It
                // opens in NEWBOOKING or UPDATEORDER mode depending on whether the order is new.
                StoreAppBookingModel.setCarriedModel(sabm);
                Intent it = new Intent(context, StoreAppFragmentActivity.class);
                it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME,StoreManagerBookingNewSeatFragment.class.getName());
                it.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(),(sabm.isNewOrder()? StoreManagerBookingNewSeatFragment.EOpMode.NEWBOOKING:StoreManagerBookingNewSeatFragment.EOpMode.UPDATEORDER).ordinal());
                it.putExtra("schedulemode",true);
                context.startActivity(it);
                break;


            // Lot time changes stay between 5 minutes and three times the store's default lot time
            // for the due date. Example with a default of 120 and a lot time of 90: minus 15 gives
            // 75, minus 5 gives 85, plus 15 gives 105, and nothing above 360 is accepted.
            case R.id.fl_dec15min2:
                temp -= 15;
                // falls through: the 15-minute step replaces the 5-minute one
            case R.id.fl_dec2:
                // Only a direct tap on this button still has temp equal to the current value.
                // After a 15-minute step it does not, so the 5-minute step is skipped.
                if (temp == sabm.getBookingLotTime())
                    temp -= TIMEUNIT;
                if (temp >= 5) {
                    sabm.setBookingLotTime(temp);
                    // Message 1 updates the lot-time label and restarts the minute tick, which
                    // sends the reference date to seat management again.
                    refreshAssignTimeHandler.sendEmptyMessage(1);
                }
                break;
            case R.id.fl_inc15min2:
                temp += 15;
                // falls through: the 15-minute step replaces the 5-minute one
            case R.id.fl_inc2:
                if (temp == sabm.getBookingLotTime())
                    temp += TIMEUNIT;
                if (temp <= (sabm.dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(sabm.getDueDate()) * 3)) // 最多給三個區塊時間
                {
                    sabm.setBookingLotTime(temp);
                    refreshAssignTimeHandler.sendEmptyMessage(1);
                }
                break;

            // Opens the email picker with the receiver's current email marked; the choice comes
            // back on UserMainDialogHandler. UserMainHandler connects this click only when the
            // phone lookup found more than one email.
            case R.id.fl_step1noticesend:
            case R.id.fl_step3noticesend:
            {
                String email=sabm.getReceiver().getContactMethod(EnumContactMethod.EMAIL);
                UserMainDialog editP = new UserMainDialog(context, email,new UserMainDialogHandler());
                editP.show();
            }
            break;

            // Debug builds only: tapping the title forces the form editable and relabels the right
            // button.
            case R.id.nv_title2:
                if (BuildConfigWrapper.inDebug())
                {
                    bEditable=true;
                    tv_right_function.setText("強制修改");
                    refreshUI();
                }

                break;

            // Child tableware is stored straight on the order and never goes below 0. REFRESHALL
            // is then posted to the result handler, whose numbered cases decide which refresh
            // follows.
            case R.id.tv_childtablewaredec:
            {
               temp=sabm.getOrder().iChildTableware-1;
                if (temp<0)
                    temp=0;
                sabm.getOrder().iChildTableware = temp;
                bookingResultHandler.sendEmptyMessage(StoreAppBookingModel.EnumCommands.REFRESHALL.ordinal());
            }
            break;

            // The increment has no upper limit.
            case R.id.tv_childtablewareinc:
            {
                temp=sabm.getOrder().iChildTableware+1;
                sabm.getOrder().iChildTableware = temp;
                bookingResultHandler.sendEmptyMessage(StoreAppBookingModel.EnumCommands.REFRESHALL.ordinal());
            }
             break;
        }

        // Cleared after every case, including the ones that finish the activity.
        synchronized (bRunningLastclick)
        {
            bRunningLastclick = false;
        }
    }

    /**
     * Public way to trigger the primary button; tv_btn2 goes through onClick to next().
     */
    public void pressNextBtn()
    {
        tv_btn2.callOnClick();
    }

	/**
	 * Binds every view once per inflated layout: navigation bars, slide buttons, the people
	 * editor, remarks, the 24-hour status table, purpose cells, the booking cell, the receiver
	 * pager and the time slot models. It then shows only the sections of the current eOpMode and
	 * fills the help texts. The remaining model values are applied later by refreshUI.
	 */
	private void initUI(){
		nv_title = contentView.findViewById(R.id.nv_title);
		nv_title.setBackground(null);
		nv_title.setText(strTitle);
		nv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		nv_title.setTypeface(Typeface.DEFAULT_BOLD);
		nv_left_function = contentView.findViewById(R.id.nv_left_function);
    	TextView nv_right_function = contentView.findViewById(R.id.nv_right_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);
		nv_right_function.setVisibility(View.INVISIBLE);
        // One builder reused for several styled labels. It is cleared before each label, and every
        // span end is counted in characters of the literal just appended, so changing a literal
        // needs a matching change to its +n.
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
		navigationbar = contentView.findViewById(R.id.navigationbar);
		navigationbar2 = contentView.findViewById(R.id.navigationbar2);
		nv_title2 = contentView.findViewById(R.id.nv_title2);
		nv_title2.setTypeface(Typeface.DEFAULT_BOLD);
		nv_title2.setOnClickListener(this);
		tv_left_function = contentView.findViewById(R.id.tv_left_function);
    	tv_right_function = contentView.findViewById(R.id.tv_right_function);
		tv_left_function.setOnClickListener(this);
		tv_right_function.setOnClickListener(this);
		rl_btn3 = contentView.findViewById(R.id.rl_btn3);
		ll_bottom = (LinearLayout) contentView.findViewById(R.id.ll_bottom);
		tv_statusbar = (TextView) contentView.findViewById(R.id.tv_statusbar);
		fl_decoration = contentView.findViewById(R.id.fl_decoration);
		fl_bookingcellroot = (FrameLayout) contentView.findViewById(R.id.fl_bookingcellroot);
		fl_bookingcell = (FrameLayout) contentView.findViewById(R.id.fl_bookingcell);
		sv_bookinginfo = contentView.findViewById(R.id.sv_bookinginfo);
		ll_orderid = contentView.findViewById(R.id.ll_orderid);
		tv_orderid = contentView.findViewById(R.id.tv_orderid);
		iv_showorderstatedialog = contentView.findViewById(R.id.iv_showorderstatedialog);
		iv_showorderstatedialog.setOnClickListener(this);
		iv_tocalendar = contentView.findViewById(R.id.iv_tocalendar);
		tv_month = contentView.findViewById(R.id.tv_month);
		rb_net = contentView.findViewById(R.id.rb_net);
		rb_standby = contentView.findViewById(R.id.rb_standby);
		rb_booking = contentView.findViewById(R.id.rb_booking);
		rb_walkin = contentView.findViewById(R.id.rb_walkin);
		rb_rwg = contentView.findViewById(R.id.rb_rwg);
		hsv_hourarea = contentView.findViewById(R.id.hsv_hourarea);
		// Lets the horizontal hour strip keep its own touch gestures. Requires the host to be a
		// StoreAppFragmentActivity.
		hsv_hourarea.setOnTouchListener(new RequestDisallowInterceptOnTouchListener(((StoreAppFragmentActivity) context)));
		rg_bookingtype = contentView.findViewById(R.id.rg_bookingtype);
		tv_totalpeople = contentView.findViewById(R.id.tv_totalpeople);
		fl_peopleinfo = (FrameLayout) contentView.findViewById(R.id.fl_peopleinfo);
		fl_peopleinfo2 = contentView.findViewById(R.id.fl_peopleinfo2);
		ml_next = contentView.findViewById(R.id.ml_next);
		ml_next2 = contentView.findViewById(R.id.ml_next2);
		ml_tv_next = contentView.findViewById(R.id.ml_tv_next);
		ml_tv_next2 = contentView.findViewById(R.id.ml_tv_next2);
		ml_next.setOnTouchListener(new RequestDisallowInterceptOnTouchListener(((StoreAppFragmentActivity)context)));
		ml_next2.setOnTouchListener(new RequestDisallowInterceptOnTouchListener(((StoreAppFragmentActivity)context)));
		// Slide-to-confirm for ml_next. A new drag clears the flag and schedules a rewind in 3 s.
		// Once progress passes 0.7, or the end state is reached, next() runs once if the slider is
		// enabled, and another rewind is scheduled. Example: a drag reaching 0.75 calls next();
		// the slider returns to 0 and accepts a new drag 3 s later.
		ml_next.setTransitionListener(new MotionLayout.TransitionListener() {
			@Override
			public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
				bIsRunningNext = false;
				resetSlideHandler.removeCallbacksAndMessages(null);
				Message message = Message.obtain();
				message.what = 0;
				message.obj = motionLayout;
				resetSlideHandler.sendMessageDelayed(message, 3000L);
			}

			@Override
			public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionChange. progress=" + progress);
				// With the 0.7 threshold, a drag that stops short of the end still counts. The
				// flag keeps later progress callbacks and onTransitionCompleted from calling
				// next() a second time.
				if(progress>0.7&&!bIsRunningNext){
					if(ml_next.isEnabled()) {
						bIsRunningNext = true;
						next();
					}
					// A rewind is queued even when the slider is disabled, so a drag on a disabled
					// slider springs back as well.
					Message message = Message.obtain();
					message.what = 0;
					message.obj = motionLayout;
					resetSlideHandler.sendMessageDelayed(message, 3000L);
				}
			}

			@Override
			public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionCompleted. currentId=" + currentId + ", R.id.next_swipe_transition_end=" + R.id.next_swipe_transition_end);
				// Reaching the end state still triggers next() once if the progress callback did
				// not already do so.
				if(currentId == R.id.next_swipe_transition_end){
					if(!bIsRunningNext&&ml_next.isEnabled()) {
						bIsRunningNext = true;
						next();
					}
                }
				Message message = Message.obtain();
				message.what = 0;
				message.obj = motionLayout;
				resetSlideHandler.sendMessageDelayed(message, 3000L);
			}

			@Override
			public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionTrigger. triggerId=" + triggerId);
			}
		});
		// Same slide logic for ml_next2. It shares bIsRunningNext and resetSlideHandler with
		// ml_next, so a slide on either one blocks the other until the rewind.
		ml_next2.setTransitionListener(new MotionLayout.TransitionListener() {
			@Override
			public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
				bIsRunningNext = false;
				resetSlideHandler.removeCallbacksAndMessages(null);
				Message message = Message.obtain();
				message.what = 0;
				message.obj = motionLayout;
				resetSlideHandler.sendMessageDelayed(message, 3000L);
			}

			@Override
			public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionChange. progress=" + progress);
				if(progress>0.7&&!bIsRunningNext){
					if(ml_next2.isEnabled()) {
						bIsRunningNext = true;
						next();
					}
					Message message = Message.obtain();
					message.what = 0;
					message.obj = motionLayout;
					resetSlideHandler.sendMessageDelayed(message, 3000L);
				}
			}

			@Override
			public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionCompleted. currentId=" + currentId + ", R.id.next2_swipe_transition_end=" + R.id.next2_swipe_transition_end);
				if(currentId == R.id.next2_swipe_transition_end) {
					if(!bIsRunningNext&&ml_next2.isEnabled()) {
						bIsRunningNext = true;
						next();
					}
				}
				Message message = Message.obtain();
				message.what = 0;
				message.obj = motionLayout;
				resetSlideHandler.sendMessageDelayed(message, 3000L);
			}

			@Override
			public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionTrigger. triggerId=" + triggerId);
			}
		});
		// The people editor is inflated once and placed in the step-3 container or in the main
		// one, depending on bStep3ShowPeopleCount.
		View peopleinfoheader  = View.inflate(context, R.layout.sb_peopleinfo, null);
		et_adult = peopleinfoheader.findViewById(R.id.et_adult);
		tv_adultdec = peopleinfoheader.findViewById(R.id.tv_adultdec);
		tv_adultinc = peopleinfoheader.findViewById(R.id.tv_adultinc);
		et_child = peopleinfoheader.findViewById(R.id.et_child);
		tv_childdec = peopleinfoheader.findViewById(R.id.tv_childdec);
		tv_childinc = peopleinfoheader.findViewById(R.id.tv_childinc);
		fl_babyseat = peopleinfoheader.findViewById(R.id.fl_babyseat);
		tv_babyseatcollapse = peopleinfoheader.findViewById(R.id.tv_babyseatcollapse);
		ll_babyseat = peopleinfoheader.findViewById(R.id.ll_babyseat);
		et_babyseat = peopleinfoheader.findViewById(R.id.et_babyseat);
		tv_babyseatdec = peopleinfoheader.findViewById(R.id.tv_babyseatdec);
		tv_babyseatinc = peopleinfoheader.findViewById(R.id.tv_babyseatinc);
		et_childtableware = peopleinfoheader.findViewById(R.id.et_childtableware);
		tv_childtablewaredec = peopleinfoheader.findViewById(R.id.tv_childtablewaredec);
		tv_childtablewareinc = peopleinfoheader.findViewById(R.id.tv_childtablewareinc);
		tv_step1descheader = contentView.findViewById(R.id.tv_step1descheader);
		fl_step1descheader = contentView.findViewById(R.id.fl_step1descheader);
		fl_step1descheader.setVisibility(View.GONE);
		fl_step1receivertitle = contentView.findViewById(R.id.fl_step1receivertitle);
		ll_step1receiver = contentView.findViewById(R.id.ll_step1receiver);
		ll_step1receiver.setVisibility(View.GONE);
		ll_step1receiverinfo = contentView.findViewById(R.id.ll_step1receiverinfo);
		ll_step1receiverinfo.setVisibility(View.GONE);
		tv_step1receivercollapse = contentView.findViewById(R.id.tv_step1receivercollapse);
		tv_step1receivercollapse.setText(getString(R.string.sb_open));
		// Toggles the receiver details; the label names the action the next tap will perform.
		fl_step1receivertitle.setOnClickListener( v -> {
			int ienshow = ll_step1receiverinfo.getVisibility();
			ll_step1receiverinfo.setVisibility(ienshow == View.VISIBLE?View.GONE:View.VISIBLE);
			tv_step1receivercollapse.setText(getString(ienshow==View.VISIBLE?R.string.sb_open:R.string.sb_collapse));
		});
		ll_step2 = contentView.findViewById(R.id.ll_step2);
		fl_step2descheader = contentView.findViewById(R.id.fl_step2descheader);
		tv_step2descheader = contentView.findViewById(R.id.tv_step2descheader);
		tl_hourlystatus = contentView.findViewById(R.id.tl_hourlystatus);
		fl_step2descfooter = contentView.findViewById(R.id.fl_step2descfooter);
		tv_step2descfooter = contentView.findViewById(R.id.tv_step2descfooter);
		fl_step2descheader.setVisibility(View.GONE);
		fl_step2descfooter.setVisibility(View.GONE);
		ll_step3peoplecount = contentView.findViewById(R.id.ll_step3peoplecount);
		// Same toggle for the baby seat section. refreshBabyseatSection also opens or closes it by
		// the child count.
		fl_babyseat.setOnClickListener(v -> {
			if(ll_babyseat.getVisibility() == View.VISIBLE){
				ll_babyseat.setVisibility(View.GONE);
				tv_babyseatcollapse.setText(getString(R.string.sb_open));
			} else {
				ll_babyseat.setVisibility(View.VISIBLE);
				tv_babyseatcollapse.setText(getString(R.string.sb_collapse));
			}
		});
		if(bStep3ShowPeopleCount)
			fl_peopleinfo2.addView(peopleinfoheader);
		else
			fl_peopleinfo.addView(peopleinfoheader);
		// Typed adults are applied when the field loses focus. Text that is not a number resets
		// the field to 1 and counts as 1, and negatives become 0. The total becomes adults plus
		// the larger of children and baby seats; 3 adults with 2 children and 1 baby seat give 5.
		// -1 keeps the other counts.
		View.OnFocusChangeListener onAdultFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					ArrayList<Integer> alPeople = sabm.getPeople();
					int iadult = 1, ioldbaby = alPeople.get(1), iyoungbaby = alPeople.get(2);
					String strEtCount = et_adult.getText().toString();
					try {
						iadult = Integer.parseInt(strEtCount);
					}catch (Exception e){
						et_adult.setText("1");
					}
					iadult = iadult<0?0:iadult;
					sabm.setPeople(iadult + Math.max(ioldbaby, iyoungbaby), -1, -1);
				}
			}
		};
		et_adult.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,onAdultFocusChangeListener));
		// Typed children are applied on focus loss, and text that is not a number resets the field
		// to 0. The child count is raised to at least the baby seat count, and the total becomes
		// the earlier total minus the earlier children plus that count. Example: total 5, children
		// 2, baby seats 3 and a typed 1 give 3 children and a total of 6.
		View.OnFocusChangeListener onChildFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					ArrayList<Integer> alPeople = sabm.getPeople();
					int ichild = 0, itotal = alPeople.get(0), iadult = alPeople.get(1),
                        	iyoungbaby = alPeople.get(2), iold = itotal - iadult;
					String strEtCount = et_child.getText().toString();
					try {
						ichild = Integer.parseInt(strEtCount);
					}catch (Exception e){
						et_child.setText("0");
					}
					ichild = ichild<0?0:ichild;
					int imax = Math.max(ichild, iyoungbaby);
					sabm.setPeople(iold + imax, imax, -1);
				}
			}
		};
		et_child.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,onChildFocusChangeListener));
		// Typed baby seats are applied on focus loss, and bad text resets the field to 0. Children
		// are raised to at least the baby seat count and the total follows. Example: total 5,
		// children 2 and a typed 3 give 3 children, 3 baby seats and a total of 6.
		View.OnFocusChangeListener onBabyFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					ArrayList<Integer> alPeople = sabm.getPeople();
					int iyoung = 0, itotal = alPeople.get(0), iold = alPeople.get(1),
							iadult = itotal - iold;
					alPeople.get(2);
					String strEtCount = et_babyseat.getText().toString();
					try {
						iyoung = Integer.parseInt(strEtCount);
					}catch (Exception e){
						et_babyseat.setText("0");
					}
					iyoung = iyoung<0?0:iyoung;
					int imax = Math.max(iold, iyoung);
					sabm.setPeople(iadult + imax, imax, iyoung);
				}
			}
		};
		et_babyseat.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,onBabyFocusChangeListener));
		// Typed tableware goes straight to the order on focus loss, clamped at 0, without a screen
		// refresh.
		View.OnFocusChangeListener onChildTablewareFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					String strEtCount = et_childtableware.getText().toString();
					int iCount = 0;
					try {
						iCount = Integer.parseInt(strEtCount);
					}catch (Exception e){
						et_childtableware.setText("0");
					}
					iCount = iCount<0?0:iCount;
					sabm.getOrder().iChildTableware = iCount;
				}
			}
		};
		et_childtableware.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,onChildTablewareFocusChangeListener));

		gl_timeslot = contentView.findViewById(R.id.gl_timeslot);
		ll_timeslot = (LinearLayout) contentView.findViewById(R.id.ll_timeslot);
		fl_dec15min2 = contentView.findViewById(R.id.fl_dec15min2);
		fl_inc15min2 = contentView.findViewById(R.id.fl_inc15min2);
		fl_dec2 = contentView.findViewById(R.id.fl_dec2);
		fl_inc2 = contentView.findViewById(R.id.fl_inc2);
		tv_bookinglottime2 = (TextView) contentView.findViewById(R.id.tv_bookinglottime2);
		ll_purpose = (LinearLayout) contentView.findViewById(R.id.ll_purpose);
		et_purpose = (EditText) contentView.findViewById(R.id.et_purpose);
		rg_buffertime = contentView.findViewById(R.id.rg_buffertime);
		tv_remarkstitle = contentView.findViewById(R.id.tv_remarkstitle);
		tv_storeremarkstitle = contentView.findViewById(R.id.tv_storeremarkstitle);
        ssb.clear();
        int iStart = ssb.length();
        ssb.append("附註").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),iStart,iStart+2,0);
        ssb.append("：店客雙方皆可編輯");
        tv_remarkstitle.setText(ssb);
	    ssb.clear();
	    int iStart2 = ssb.length();
	    ssb.append("內註").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)),iStart2,iStart2+2,0);
        ssb.append("：僅供店端同仁共同編輯");
        tv_storeremarkstitle.setText(ssb);
		et_remarks = (EditText) contentView.findViewById(R.id.et_remarks);
		// Saves the customer-visible remarks on focus loss and refreshes the booking cell and the
		// notice text. A remark change is one of the edits refreshNotiDesc reports as causing a
		// change email.
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					sabm.setOrderRemarks(et_remarks.getEditableText().toString());
					cellHolder.RefreshTimeStringAndPeople(context, dataEngine.mStoreAppCustomInfo);
					refreshNotiDesc();
				}
			}
		};
		et_storeremarks = (EditText) contentView.findViewById(R.id.et_storeremarks);
		// Builds 24 hidden rows of perhour cells once. refreshHourlyStatus fills them by index and
		// shows only the rows near the chosen hour.
		for(int iHour = 0 ; iHour < 24 ; iHour++){
			TableRow tableRow = new TableRow(context);
			ViewGroup.LayoutParams tr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tableRow.setLayoutParams(tr);
			tableRow.setVisibility(View.GONE);
			tl_hourlystatus.addView(tableRow);
			alTr.add(tableRow);
			for(int iDivision = 0 ; iDivision < perhour ; iDivision++){
				TextView tv = new TextView(context);
				TableRow.LayoutParams tvlp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tvlp.weight = 1.0f;
				tv.setLayoutParams(tvlp);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tableRow.addView(tv);
				alTv.add(tv);
			}
		}
		tv_remarkfooter = contentView.findViewById(R.id.tv_remarkfooter);
		tv_storeremarkfooter = contentView.findViewById(R.id.tv_storeremarkfooter);
		String strRemarkfooter = "１．附註會即時更新在客端的訂單頁。\n２．客端若是能以 電郵 收到通知,每次\n更新附註後,會立即發送改單通知。";
		tv_remarkfooter.setText(strRemarkfooter);
		ssb.clear();
		ssb.append("１．裝置之間，會");
		int iStorefooterStart = ssb.length();
		ssb.append("同步更新").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)),iStorefooterStart,iStorefooterStart+4,0);
		ssb.append("訂單資訊。\n２．不會發送通知，更不會呈現給客端。");
		tv_storeremarkfooter.setText(ssb);
		jlv_changelog = contentView.findViewById(R.id.jlv_changelog);
		ll_changelog = (LinearLayout) contentView.findViewById(R.id.ll_changelog);
		ll_privateroom = (LinearLayout) contentView.findViewById(R.id.ll_privateroom);
		tv_privateroomtitle = (TextView) contentView.findViewById(R.id.tv_privateroomtitle);
		rg_privateroom = (RadioGroup) contentView.findViewById(R.id.rg_privateroom);
		// Acts only when the box flag actually changes, so refreshUI checking the current button
		// again resets nothing. For a new order, switching box on uses seat management's box lot
		// time, and switching it off restores the store default for the due date.
		rg_privateroom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radiogroup, int id) {
				switch (id){
					case R.id.rb_privateroom_no:
						if(sabm.isBox() == EnumYesNo.YES) {
							sabm.setBox(EnumYesNo.NO);
							if(sabm.isNewOrder())
								sabm.setBookingLotTime(dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(sabm.getDueDate()));
						}
						break;

					case R.id.rb_privateroom_yes:
						if(sabm.isBox() == EnumYesNo.NO) {
							sabm.setBox(EnumYesNo.YES);
							if (sabm.isNewOrder())
								sabm.setBookingLotTime(storeAppSeatManagement.getBoxLotTime());
						}
						break;

					default:
						break;
				}
			}
		});
		ll_date = contentView.findViewById(R.id.ll_date);
        // Passes the existing first child, if there is one, so the generator can reuse it. The
        // returned cell's tag supplies cellHolder.
        View cell = BookingListCellGenerator.GenerateListCell(context,sabm.getOrder(),(fl_bookingcell.getChildCount() > 0 ? fl_bookingcell.getChildAt(0) : null), false, dataEngine.mStoreAppCustomInfo);
		fl_bookingcell.addView(cell);
		if(cell.getTag() instanceof BookingListHeaderCellHolder)
			cellHolder = (BookingListHeaderCellHolder) cell.getTag();
        // Maps each button id to minutes; any other id, the 0-minute button included, sets 0.
        // refreshUI maps back the same way, so a stored buffer that is not 0 to 25 in steps of 5
        // shows as 0 minutes.
        rg_buffertime.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGridGroup group, int checkedId) {
                switch (checkedId){
                    default:
                        sabm.setBufferTime(0);break;
                    case R.id.rb_buffertime_5m:
                        sabm.setBufferTime(5);break;
                    case R.id.rb_buffertime_10m:
                        sabm.setBufferTime(10);break;
                    case R.id.rb_buffertime_15m:
                        sabm.setBufferTime(15);break;
                    case R.id.rb_buffertime_20m:
                        sabm.setBufferTime(20);break;
                    case R.id.rb_buffertime_25m:
                        sabm.setBufferTime(25);break;
                }
                // The booking cell's buffer indicator is updated after every change.
                cellHolder.RefreshBufferTimeIndicator(context);
            }
        });
		et_purpose.setText(sabm.getStrPorpose());
		et_remarks.setText(sabm.getOrderRemarks());
		et_storeremarks.setText(sabm.getStoreRemarks());
		// The remarks field also saves itself on focus loss; purpose and store remarks are read
		// back only by setOrderdata.
		et_purpose.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,true));
		et_remarks.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,true,onFocusChangeListener));
		et_storeremarks.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,true));

		// One cell per purpose, from DATE to the last constant, in enum order. refreshUI picks
		// child bp.ordinal()-1, which matches only while DATE is ordinal 1.
		for(int iPurpose = EnumBookingPurpose.DATE.ordinal() ; iPurpose < EnumBookingPurpose.values().length ; iPurpose++){
			EnumBookingPurpose ebp = EnumBookingPurpose.values()[iPurpose];
			View purposecell = LayoutInflater.from(context).inflate(R.layout.sm_cell_purpose,ll_purpose,false);
			purposecell.setTag(ebp);
			purposecell.setOnClickListener(purposeOnclickListener);
			TextView tv_image = (TextView) purposecell.findViewById(R.id.tv_purpose);
			TextView tv_desc = (TextView) purposecell.findViewById(R.id.tv_purposedesc);
			if(ebp == EnumBookingPurpose.DATE)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_1_def);
			if(ebp == EnumBookingPurpose.BUSINESS)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_2_def);
			if(ebp == EnumBookingPurpose.FRIENDS)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_3_def);
			if(ebp == EnumBookingPurpose.FAMILY)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_4_def);
			if(ebp == EnumBookingPurpose.OTHER)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_5_def);
			tv_desc.setText(ebp.getLocalizedString(context));
			ll_purpose.addView(purposecell);
		}
		// Hidden until the OTHER purpose is chosen.
		et_purpose.setVisibility(View.GONE);
		tv_adultdec.setOnClickListener(this);
		tv_adultinc.setOnClickListener(this);
		tv_childdec.setOnClickListener(this);
		tv_childinc.setOnClickListener(this);
		tv_babyseatdec.setOnClickListener(this);
		tv_babyseatinc.setOnClickListener(this);
		tv_childtablewaredec.setOnClickListener(this);
		tv_childtablewareinc.setOnClickListener(this);
		fl_dec15min2.setOnClickListener(this);
		fl_inc15min2.setOnClickListener(this);
		fl_dec2.setOnClickListener(this);
		fl_inc2.setOnClickListener(this);
        // Steps 1 and 2 show the compact status bar instead of the full booking cell.
        if(eOpMode != EOpMode.NEWBOOKINGSTEP1&&eOpMode != EOpMode.NEWBOOKINGSTEP2){
        	fl_bookingcellroot.setVisibility(View.VISIBLE);
        	tv_statusbar.setVisibility(View.GONE);
		} else {
			fl_bookingcellroot.setVisibility(View.GONE);
			tv_statusbar.setVisibility(View.VISIBLE);
		}
		// Step 1 uses the step-1 receiver block and every other mode uses the step-3 block. In
		// step 3 that block's notice row is hidden unless the order comes from StoreSelf.
		if(eOpMode == EOpMode.NEWBOOKINGSTEP1) {
			ll_step1receiver.setVisibility(View.VISIBLE);
			vp_receiver = contentView.findViewById(R.id.vp_step1receiver);
			fl_noticesend = contentView.findViewById(R.id.fl_step1noticesend);
			tv_noticesenddesc = contentView.findViewById(R.id.tv_step1noticesenddesc);
			tv_noticesenddesc.setText("");
			tv_changenoticesendvia = contentView.findViewById(R.id.tv_step1changenoticesendvia);
			tv_changenoticesendvia.setVisibility(View.GONE);
		} else {
			vp_receiver = contentView.findViewById(R.id.vp_step3receiver);
			fl_noticesend = contentView.findViewById(R.id.fl_step3noticesend);
			if(eOpMode == EOpMode.NEWBOOKINGSTEP3 && sabm.getOrderFrom()!=EnumOrderFrom.StoreSelf)
				fl_noticesend.setVisibility(View.GONE);
			tv_noticesenddesc = contentView.findViewById(R.id.tv_step3noticesenddesc);
			tv_noticesenddesc.setText("");
			tv_changenoticesendvia = contentView.findViewById(R.id.tv_step3changenoticesendvia);
			tv_changenoticesendvia.setVisibility(View.GONE);
		}
		vp_receiver.setOnTouchListener(new RequestDisallowInterceptOnTouchListener(((StoreAppFragmentActivity)context)));
		// The adapter is created once; its phone watcher drives the history lookup.
		if(vp_receiver.getAdapter() == null) {
			receiverInfoPagerAdapter = new ReceiverInfoPagerAdapter(context, sabm.getOrder(), new EtPhoneTextWatcher());
			vp_receiver.setAdapter(receiverInfoPagerAdapter);
		}
		// The hour grid exists only in step 1; elsewhere hourSlotModel stays null.
		if(eOpMode == EOpMode.NEWBOOKINGSTEP1 && gl_timeslot !=null && hourSlotModel == null) {
			hourSlotModel = new HourSlotModel(context, gl_timeslot, refreshAssignTimeHandler);
			hourSlotModel.setBookingModel(sabm);
		}
		// Flag passed to TimeSlotModel: true only for a new order when the user's tutorial setting
		// is 2.
		boolean btn_timeslot = sabm.isNewOrder()
				&& myInfo.iConfigShowBookingTutorial == 2;
		timeSlotModel = new TimeSlotModel(context,ll_timeslot, btn_timeslot,refreshAssignTimeHandler);
		timeSlotModel.setBookingModel(sabm);
		// Shows the sections of each mode. Step 1 shows date and hour picking with the first top
		// bar, and step 2 the time slot section with its help header and footer. Step 3 shows
		// contacts and notes, and editing shows every section with the second top bar and the
		// order id.
		switch(eOpMode){
			case NEWBOOKINGSTEP1:
				rl_btn3.setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step1).setVisibility(View.VISIBLE);
				ll_step2.setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step3).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_other).setVisibility(View.GONE);
				navigationbar.setVisibility(View.VISIBLE);
				navigationbar2.setVisibility(View.GONE);
				ll_orderid.setVisibility(View.GONE);
				ll_changelog.setVisibility(View.GONE);
				timeSlotModel.setVisibility(View.VISIBLE);
				fl_step1descheader.setVisibility(View.VISIBLE);
				break;
			case NEWBOOKINGSTEP2:
				contentView.findViewById(R.id.ll_step1).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step3).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_other).setVisibility(View.GONE);
				navigationbar.setVisibility(View.VISIBLE);
				navigationbar2.setVisibility(View.GONE);
				ll_orderid.setVisibility(View.GONE);
				ll_changelog.setVisibility(View.GONE);
				timeSlotModel.setVisibility(1);
				fl_step2descheader.setVisibility(View.VISIBLE);
				fl_step2descfooter.setVisibility(View.VISIBLE);
				break;
			case NEWBOOKINGSTEP3:
				rl_btn3.setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step1).setVisibility(View.GONE);
				ll_step2.setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step3).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.ll_other).setVisibility(View.GONE);
				navigationbar.setVisibility(View.VISIBLE);
				navigationbar2.setVisibility(View.GONE);
				ll_orderid.setVisibility(View.GONE);
				ll_changelog.setVisibility(View.GONE);
				timeSlotModel.setVisibility(View.VISIBLE);
				// The step-3 lot-time row appears only together with the step-3 people editor.
				if(bStep3ShowPeopleCount)
					contentView.findViewById(R.id.ll_bookinglottime2).setVisibility(View.VISIBLE);
				else
					contentView.findViewById(R.id.ll_bookinglottime2).setVisibility(View.GONE);
				// Step 3 grows the footer spacer to 250 dp, so the content can scroll that far
				// past its last field.
				Space sp_footer = contentView.findViewById(R.id.sp_contentfooter);
				if(sp_footer!=null){
					int heightPadding = AmstUtils.dipToPixels(context,250.f);
					ViewGroup.LayoutParams layoutParams = sp_footer.getLayoutParams();
					if(layoutParams == null)
						layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,heightPadding);
					else layoutParams.height = heightPadding;
					sp_footer.setLayoutParams(layoutParams);
				}
				break;
			case EDITING:
			default:
				contentView.findViewById(R.id.ll_step1).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.ll_step1hourslot).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_bookinglottime2).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step3).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.ll_other).setVisibility(View.VISIBLE);
				navigationbar.setVisibility(View.GONE);
				navigationbar2.setVisibility(View.VISIBLE);
				ll_orderid.setVisibility(View.VISIBLE);
				timeSlotModel.setVisibility(1);
				break;
		}
		// The step-3 people count block follows the same argument in every mode.
		if(bStep3ShowPeopleCount)
			ll_step3peoplecount.setVisibility(View.VISIBLE);
		else
			ll_step3peoplecount.setVisibility(View.GONE);
		ll_bottom.setVisibility(View.VISIBLE);
		tv_btn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
		tv_btn3 = (TextView) contentView.findViewById(R.id.tv_btn3);
		tv_btn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
		tv_btn1.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context,R.color.white), ContextCompat.getColor(context,R.color.a50white)));
		tv_btn3.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context,R.color.white), ContextCompat.getColor(context,R.color.a50white)));
		tv_btn2.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context,R.color.white), ContextCompat.getColor(context,R.color.a50white)));
		tv_btn1.setOnClickListener(this);
		tv_btn3.setOnClickListener(this);
		tv_btn2.setOnClickListener(this);
		tv_step1hourslottitle = (TextView) contentView.findViewById(R.id.tv_step1hourslottitle);
		tv_step2title = (TextView) contentView.findViewById(R.id.tv_step2title);
		tv_blttitle = (TextView) contentView.findViewById(R.id.tv_blttitle);
		tv_blttitle2 = (TextView) contentView.findViewById(R.id.tv_blttitle2);
		ssb.clear();
		ssb.append("預定開桌時點：");
		iStart = ssb.length();
		ssb.append("PST").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+3,0);
		tv_step2title.setText(ssb);
		ssb.clear();
		ssb.append("預定佔席時長：");
		iStart = ssb.length();
		ssb.append("EOP").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+3,0);
		tv_blttitle.setText(ssb);
		tv_blttitle2.setText(ssb);
		// Setting 2 shows the hourly load table; setting 1 fills the step-1 and step-2 help texts
		// below.
		tl_hourlystatus.setVisibility((myInfo.iConfigShowBookingTutorial == 2)?View.VISIBLE:View.GONE);
		if(myInfo.iConfigShowBookingTutorial == 1){
			ssb.clear();
			ssb.append("１．");
			iStart = ssb.length();
			ssb.append("白色").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+2,0);
			ssb.append("時點：已設定為");
			iStart = ssb.length();
			ssb.append("可供訂位").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+4,0);
			ssb.append("。\n２．");
			iStart = ssb.length();
			ssb.append("灰色").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+2,0);
			ssb.append("時點：已設定為");
			iStart = ssb.length();
			ssb.append("不該訂位").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+4,0);
			ssb.append("。\n＊");
			iStart = ssb.length();
			ssb.append("長壓").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+2,0);
			ssb.append("後，");
			iStart = ssb.length();
			ssb.append("仍可用").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+3,0);
			ssb.append("該時點啟動訂位。");
			ssb.append("\n選定HH後（黃色）將立即換頁。");
            ssb.append("\n３．訂位時間的設定方式：詳 \uD83D\uDCD2 7.1。\n４．");
			iStart = ssb.length();
			ssb.append("目標日期").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+4,0);
			ssb.append("若超過七日，請用日曆\u2B07\uFE0E");
			tv_step1descheader.setText(ssb);
			ssb.clear();
			ssb.append("１．必要參數齊全才能繼續執行操作：")
					.append("\n　①人數：預定佔席人數（H值）")
					.append("\n　②PST：預定開桌時點（Time）")
					.append("\n　③EOP：預定佔席時長（Period）");
			ssb.append("\n２．以");
			iStart = ssb.length();
			ssb.append("藍色方塊")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, iStart+4,0);
			ssb.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor3)), iStart, iStart+4,0);
			ssb.append("為PST時，作業需以\n　");
			iStart = ssb.length();
			ssb.append("預先配座")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_main_brown)), iStart, iStart+4,0);
			ssb.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), iStart, iStart+4,0);
			ssb.append("繼續。\n　該");
			iStart = ssb.length();
			ssb.append("目標時段")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart, iStart+4,0);
			ssb.append("將會動用【保留席】。");
			ssb.append("\n３．");
			iStart = ssb.length();
			ssb.append("方塊")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+2,0);
			ssb.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor3)), iStart, iStart+2,0);
			ssb.append("右上角為");
			iStart = ssb.length();
			ssb.append("作業後")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+3,0);
			iStart = ssb.length();
			ssb.append("保留席餘額")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)),iStart,iStart+5,0);
			ssb.append("。");
			tv_step2descheader.setText(ssb);
		}
		// The lot-time explanation footer is built in every mode, but it shows only where
		// fl_step2descfooter is visible.
		ssb.clear();
		iStart = ssb.length();
		ssb.append("關於EOP").setSpan(new UnderlineSpan(),iStart,iStart+5,0);
		ssb.setSpan(new StyleSpan(Typeface.BOLD),iStart,iStart+5,0);
		iStart = ssb.length();
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		ssb.append("\nEOP 為");
		iStart = ssb.length();
		ssb.append("內部營運")
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+4,0);
		ssb.append("之必要參數，系統並");
		ssb.append("\n");
		iStart = ssb.length();
		ssb.append("不會")
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+2,0);
		ssb.append("對客端揭露此一參數。");
		ssb.append("\n每組訂單的 EOP 都可以個別調整。");
		ssb.append("\n＊即使【佔桌單】也可以機動調整。");
		iStart = ssb.length();
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		iStart = ssb.length();
		ssb.append("\n運算的時間單位").setSpan(new UnderlineSpan(),iStart,iStart+8,0);
		ssb.setSpan(new StyleSpan(Typeface.BOLD),iStart,iStart+8,0);
		iStart = ssb.length();
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		ssb.append("\nPST 與 EOP 兩個參數，是以");
		iStart = ssb.length();
		ssb.append(" 五分鐘 ").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+5,0);
		ssb.append("為\n標準運算單位（及調整尺度）。");
		ssb.append("\n。當情境需要時（例如應對");
		iStart = ssb.length();
		ssb.append("現場的訂單\n參數與負載狀況的即時變動")
				.setSpan(new StyleSpan(Typeface.BOLD),iStart,iStart+18,0);
		ssb.append("），系統將");
		ssb.append("\n自動改以");
		iStart = ssb.length();
		ssb.append(" 一分鐘 ").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+5,0);
		ssb.append("為運算單位。");
		ssb.append("\n現場運作的變數包括：現場開桌、遲");
		ssb.append("\n到開桌、早到開桌、NoShow、候位....");
		iStart = ssb.length();
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		iStart = ssb.length();
		ssb.append("\n目標時段").setSpan(new UnderlineSpan(),iStart,iStart+5,0);
		ssb.setSpan(new StyleSpan(Typeface.BOLD),iStart,iStart+5,0);
		iStart = ssb.length();
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		ssb.append("\n本頁得要確定");
		iStart = ssb.length();
		ssb.append("【目標時段】").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+6,0);
		ssb.append("。");
		ssb.append("\n此時段是指該訂單的");
		iStart = ssb.length();
		ssb.append("PST ± EOP").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+9,0);
		ssb.append("\n在進行【訂單的座位管理】時，需考慮");
		ssb.append("\n特定桌號是否已被前單佔用。");
		tv_step2descfooter.setText(ssb);
		// Opens the baby seat section only when the model already has children.
		refreshBabyseatSection();
	}

    /**
     * Copies the model into every view, and returns at once when the fragment is not attached. It
     * applies editability, the order id and state, the date strip, order source, buffer, people
     * counts, box, purpose, remarks, contacts, lot time and total again. It then restarts the
     * minute tick and relabels the buttons. For new orders, or when the arguments ask for it, it
     * schedules focus on the name or phone field or a scroll to the people count.
     */
    private void refreshUI() {
        if( !isAdded() )
            return;
        // Installed again on every refresh, so seat management results keep reaching this
        // fragment.
        if( storeAppSeatManagement != null ) {
            storeAppSeatManagement.setHandler(mySeatManagementHandler);
        }
        ll_bottom.setVisibility(View.VISIBLE);
        // A read-only order hides the bottom buttons and the second slide, and every input below
        // is disabled.
        if( !bEditable ) {
            ll_bottom.setVisibility(View.GONE);
            tv_right_function.setVisibility(View.INVISIBLE);
            ml_next2.setVisibility(View.INVISIBLE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            tv_right_function.setVisibility(View.VISIBLE);
            ml_next2.setVisibility(View.VISIBLE);
        }
        iv_showorderstatedialog.setEnabled(bEditable);
        iv_tocalendar.setEnabled(bEditable);
        gl_timeslot.setEnabled(bEditable);
        ll_timeslot.setEnabled(bEditable);
        rg_bookingtype.setEnabled(bEditable);
        vp_receiver.setEnabled(bEditable);
        et_purpose.setEnabled(bEditable);
        rg_buffertime.setEnabled(bEditable);
        et_remarks.setEnabled(bEditable);
        et_storeremarks.setEnabled(bEditable);
        tv_adultdec.setEnabled(bEditable);
        et_adult.setEnabled(bEditable);
        tv_adultinc.setEnabled(bEditable);
        tv_childdec.setEnabled(bEditable);
        et_child.setEnabled(bEditable);
        tv_childinc.setEnabled(bEditable);
        tv_babyseatdec.setEnabled(bEditable);
        et_babyseat.setEnabled(bEditable);
        tv_babyseatinc.setEnabled(bEditable);
        tv_childtablewaredec.setEnabled(bEditable);
        et_childtableware.setEnabled(bEditable);
        tv_childtablewareinc.setEnabled(bEditable);
        // Activated, focusable and selected follow the same flag, so the number fields neither
        // look editable nor take focus when read only.
        et_adult.setActivated(bEditable);
        et_adult.setFocusable(bEditable);
        et_adult.setFocusableInTouchMode(bEditable);
        et_adult.setSelected(bEditable);
        et_child.setActivated(bEditable);
        et_child.setFocusable(bEditable);
        et_child.setFocusableInTouchMode(bEditable);
        et_child.setSelected(bEditable);
        et_babyseat.setActivated(bEditable);
        et_babyseat.setFocusable(bEditable);
        et_babyseat.setFocusableInTouchMode(bEditable);
        et_babyseat.setSelected(bEditable);
        et_childtableware.setActivated(bEditable);
        et_childtableware.setFocusable(bEditable);
        et_childtableware.setFocusableInTouchMode(bEditable);
        et_childtableware.setSelected(bEditable);
        timeSlotModel.setEnabled(bEditable);
        // The source buttons are never editable by the user. They are disabled here, and further
        // down the current source is given full opacity and enabled again, for its look only.
        rb_net.setEnabled(false);
        rb_standby.setEnabled(false);
        rb_booking.setEnabled(false);
        rb_walkin.setEnabled(false);
        rb_rwg.setEnabled(false);
        // Step 1 never shows the bottom bar.
        if( eOpMode == EOpMode.NEWBOOKINGSTEP1 ) {
            ll_bottom.setVisibility(View.GONE);
        }
        // The private-room choice appears only when seat management has a box.
        if( storeAppSeatManagement.hasBox() ) {
            ll_privateroom.setVisibility(View.VISIBLE);
        } else {
            ll_privateroom.setVisibility(View.GONE);
        }
        for( int iCI = 0; iCI < ll_purpose.getChildCount(); ++iCI ) {
            ll_purpose.getChildAt(iCI).setEnabled((bEditable));
        }
        // The notice text is rebuilt before the rest so it reflects the current contact fields.
        this.refreshNotiDesc();
        // ============================================================================ //
        StoreAppOrder order = sabm.getOrder();
        // 顯示訂位狀態
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        {
            int beginIndex = spannableStringBuilder.length();
            // A stored reservation id is shown in black. Otherwise an id encoded from the internal
            // order id is shown in light gray. The state follows in gray.
            if( order.strReservationId.length() > 0 ) {
                String strReservationId = order.strReservationId;
                spannableStringBuilder.append(strReservationId).
                        setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
                                beginIndex, beginIndex + strReservationId.length(), 0);
            } else {
                String tmp = StoreAppUtils.ReservationIdEncode(order.orderId);
                spannableStringBuilder.append(tmp).
                        setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_gray2)),
                                beginIndex, beginIndex + tmp.length(), 0);
            }
        }
        {
            int beginIndex = spannableStringBuilder.length();
            String orderStateDisplayString = " (" + AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()) + ")";
            spannableStringBuilder.append(orderStateDisplayString).
                    setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), beginIndex,
                            beginIndex + orderStateDisplayString.length(), 0);
        }
        tv_orderid.setText(spannableStringBuilder);
        // 取得今天的零時零分
        Calendar cal = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
        // Midnight today in the order's time zone, based on the server-corrected clock.
        // getTimeInMillis forces the calendar to recompute its fields after the sets.
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        cal.getTimeInMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.smbndf_date_f));
        simpleDateFormat.setTimeZone(sabm.getTimeZone());
        // 檢查是否要重畫日期滾輪
        boolean bRrdrawDays = false;
        // The strip is rebuilt when it is empty, or when the checked cell's day differs from the
        // due date. It is also rebuilt when nothing is checked and the first child is a
        // RadioButton tagged with a Calendar.
        if( ll_date.getChildCount() == 0 ) {
            bRrdrawDays = true;
        }
        if( dateOnClickedListener.smcdv_lastchecked != null ) {
            Calendar c = dateOnClickedListener.smcdv_lastchecked.getDate();
            if( !StoreAppUtils.isSameDate(c, cDueDate) ) {
                bRrdrawDays = true;
            }
        } else if( ll_date.getChildCount() > 0 &&
                ll_date.getChildAt(0) instanceof RadioButton ) {
            // 得到最左邊那個日期的時間
            RadioButton rb = (RadioButton)ll_date.getChildAt(0);
            if( rb.getTag() instanceof Calendar ) {
                Calendar c = (Calendar)rb.getTag();
                bRrdrawDays = true;
            }
        }
        // 滾輪要顯示的日期從哪一天開始? 這裡有兩種方式:
        // 正常狀況
        Calendar calToday = cal;
        // The strip is based on the due date when that date is not before today; a past or missing
        // due date uses today instead. The calendar button opens at that day and is limited to the
        // store's booking window in days.
        if( cDueDate != null && (cDueDate.before(calToday)) == false ) {
            cal = (Calendar)cDueDate.clone();
            tv_month.setText(" / "+ arMonthStrings[cal.get(Calendar.MONTH)]);
            iv_tocalendar.setOnClickListener(
                    new ToCalendarOnClickListener(context, cDueDate,
                            dataEngine.mStoreAppCustomInfo.iBookingDurationDays));
        } else {
            // 訂位日期未設定或已過，當作當天看
            cal = (Calendar)calToday.clone();
            tv_month.setText(" / "+ arMonthStrings[cal.get(Calendar.MONTH)]);
            iv_tocalendar.setOnClickListener(
                    new ToCalendarOnClickListener(context, cal,
                            dataEngine.mStoreAppCustomInfo.iBookingDurationDays));
        }
        if( bRrdrawDays ) {
            // 往前追溯2天，才會從最前面開始顯示
            cal.add(Calendar.DAY_OF_WEEK, -2);
            cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
            cal.getTimeInMillis();
            // 日期滾輪處理
            ll_date.removeAllViews();
            alSMCellDayViews.clear();
            dateOnClickedListener.smcdv_lastchecked = null;
            int iCellWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Each cell is the screen width divided by 4.8, and 1.66 times as tall; a 1080 px
            // screen gives 225 by 373.
            iCellWidth = Double.valueOf(iCellWidth / 4.8).intValue(); // Width / 4.8
            for (int iCD = 0; iCD < 14; ++iCD) {
                SMCellDayView smcdv = new SMCellDayView(context,
                        ll_date, iCellWidth, Double.valueOf(iCellWidth * 1.66).intValue());
                smcdv.setOnClickListener(dateOnClickedListener);
                String strDispDate;
                smcdv.setGrayOut(false);
                smcdv.setHasEvent(false);
                // A day the workday filter does not open is grayed out and labelled as closed. An
                // open day from today on shows its weekday, or the name of the first day filter
                // covering it, marked as an event. Open days in the past show only the weekday.
                WorkdayFilter wf = dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(cal);
                if (wf == null || wf.isOpen() == false) {
                    strDispDate = getString(R.string.storeclose);
                    smcdv.setGrayOut(true);
                } else {
                    if (cal.before(calToday) == false) {
                        strDispDate = arWeekDays[cal.get(Calendar.DAY_OF_WEEK)];
                        Iterator<IWorkdayJudgement> itr = wf.getAlWorkDayFilter().iterator();
                        while( itr.hasNext() ) {
                            IWorkdayJudgement iwdj = itr.next();
                            if( (iwdj instanceof WDDayFilter) ) {
                                WDDayFilter wdf = (WDDayFilter)iwdj;
                                if( wdf.isInDateDuration(cal) ) {
                                    strDispDate = wdf.getDisplayName();
                                    smcdv.setHasEvent(true);
                                    break;
                                }
                            }
                        }
                    } else {
                        // 這一天已經過去了
                        strDispDate = arWeekDays[cal.get(Calendar.DAY_OF_WEEK)];
                    }
                }
                smcdv.tv_datedesc.setText(strDispDate);
                smcdv.tv_date.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                smcdv.setDate((Calendar) cal.clone());
                smcdv.refreshUI();
                ll_date.addView(smcdv.getContentView());
                alSMCellDayViews.add(smcdv);
                // The due date's cell is clicked in code: it is checked, stored as the last
                // checked cell, and the due date is set to the same day again. In new-booking step
                // 1 this click also resets the lot and buffer times to the store defaults for that
                // day.
                if( StoreAppUtils.isSameDate(cal, cDueDate) ) {
                    smcdv.getContentView().callOnClick();
                }
                // Adding to DAY_OF_YEAR rolls over into the next month or year as needed.
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        // 日期選單是否可編輯
        for(int iCI=0; iCI<alSMCellDayViews.size(); ++iCI) {
            // Day cells follow bEditable even when the strip was not rebuilt.
            SMCellDayView smcdv = alSMCellDayViews.get(iCI);
            smcdv.setEnabled(bEditable);
        }
        // 先全部禁用，只啟用目前的訂位來源
        rb_booking.setAlpha(0.3f);      // 0.3f是 hidden or 禁用的感覺
        rb_booking.setEnabled(false);
        rb_walkin.setAlpha(0.3f);       // 0.3f是 hidden or 禁用的感覺
        rb_walkin.setEnabled(false);
        rb_net.setAlpha(0.3f);          // 0.3f是 hidden or 禁用的感覺
        rb_net.setEnabled(false);
        rb_standby.setAlpha(0.3f);      // 0.3f是 hidden or 禁用的感覺
        rb_standby.setEnabled(false);
        rb_rwg.setAlpha(0.3f);          // 0.3f是 hidden or 禁用的感覺
        rb_rwg.setEnabled(false);

        // Checks the button for the order's source and shows only that one at full opacity. Any
        // source not listed is shown as net.
        switch( sabm.getOrderFrom() ) {
            case Walkin: {
                rg_bookingtype.check(R.id.rb_walkin);
                rb_walkin.setAlpha(1.0f);
                rb_walkin.setEnabled(true);
                break;
            }
            case StoreSelf: {  // 一般訂位
                rg_bookingtype.check(R.id.rb_booking);
                rb_booking.setAlpha(1.0f);
                rb_booking.setEnabled(true);
                break;
            }
            case Standby: { // 候位
                rg_bookingtype.check(R.id.rb_standby);
                rb_standby.setAlpha(1.0f);
                rb_standby.setEnabled(true);
                break;
            }
            case RwG: {
                rg_bookingtype.check(R.id.rb_rwg);
                rb_rwg.setAlpha(1.0f);
                rb_rwg.setEnabled(true);
                break;
            }
            default: {
                rg_bookingtype.check(R.id.rb_net);
                rb_net.setAlpha(1.0f);
                rb_net.setEnabled(true);
                break;
            }
        }
        // 緩衝時間
        switch( sabm.getBufferTime() ) {
            case 0: rg_buffertime.check(R.id.rb_buffertime_0m); break;
            case 5: rg_buffertime.check(R.id.rb_buffertime_5m); break;
            case 10: rg_buffertime.check(R.id.rb_buffertime_10m); break;
            case 15: rg_buffertime.check(R.id.rb_buffertime_15m); break;
            case 20: rg_buffertime.check(R.id.rb_buffertime_20m); break;
            case 25: rg_buffertime.check(R.id.rb_buffertime_25m); break;
            default:rg_buffertime.check(R.id.rb_buffertime_0m); break;
        }
        // 人數資訊處理
        ArrayList<Integer> arPeople = sabm.getPeople();
        // Adults are shown as total minus children, clamped at 0.
        int iAdultCount = (arPeople.get(0)-arPeople.get(1)); // 總人數 - 兒童數要換算成大人數
        iAdultCount = iAdultCount < 0 ? 0 : iAdultCount;
        et_adult.setText(String.valueOf(iAdultCount));
        et_child.setText(String.valueOf(arPeople.get(1)));
        et_babyseat.setText(String.valueOf(arPeople.get(2)));
        et_childtableware.setText(String.valueOf(sabm.getOrder().iChildTableware));

        // When seats have been chosen but the party is larger, the four count fields switch to the
        // warning ring with white text (-1 is opaque white). Example: 6 people with 4 chosen seats
        // warns, while no chosen seats never warns.
        int iChoosedSeats = storeAppSeatManagement.calcChoosedSeats();
        if( iChoosedSeats > 0 && sabm.getTotalPeople() > iChoosedSeats ) {
            int iColor = -1;
            et_adult.setTextColor(iColor);
            et_child.setTextColor(iColor);
            et_babyseat.setTextColor(iColor);
            et_childtableware.setTextColor(iColor);

            et_adult.setBackgroundResource(R.drawable.ring_people_bean);
            et_child.setBackgroundResource(R.drawable.ring_people_bean);
            et_babyseat.setBackgroundResource(R.drawable.ring_people_bean);
            et_childtableware.setBackgroundResource(R.drawable.ring_people_bean);
        } else {
            et_adult.setTextColor(ContextCompat.getColorStateList(context, R.color.ring_people_txt_def));
            et_child.setTextColor(ContextCompat.getColorStateList(context, R.color.ring_people_txt_def));
            et_babyseat.setTextColor(ContextCompat.getColorStateList(context, R.color.ring_people_txt_def));
            et_childtableware.setTextColor(ContextCompat.getColorStateList(context, R.color.ring_people_txt_def));

            et_adult.setBackgroundResource(R.drawable.ring_people_def);
            et_child.setBackgroundResource(R.drawable.ring_people_def);
            et_babyseat.setBackgroundResource(R.drawable.ring_people_def);
            et_childtableware.setBackgroundResource(R.drawable.ring_people_def);
        }
        if( BuildConfigWrapper.inDebug() ) {
            Log.d(TAG, "et_adult.enabled="+et_adult.isEnabled()+", isActivated="+et_adult.isActivated()+
                    ", isFocused="+et_adult.isFocused()+", isSelected="+et_adult.isSelected());
        }

        // 包廂
        rg_privateroom.check(sabm.isBox() == EnumYesNo.YES ? R.id.rb_privateroom_yes : R.id.rb_privateroom_no);
        // 訂位目的選項
        EnumBookingPurpose bp = sabm.getBookingPurpose();
        // NONE leaves the purpose cells as they are. Any other purpose clicks its cell again,
        // which also sets et_purpose visibility.
        if( bp != EnumBookingPurpose.NONE ) {
            ll_purpose.getChildAt(bp.ordinal()-1).callOnClick();
        }
        // 重設訂位方式變更旗標
        if( bRg_bookingtypeChanged ) {
            bRg_bookingtypeChanged = false;
        }
        // 訂位目的
        et_purpose.setText(sabm.getStrPorpose());
        // 備註(已知訊息)
        et_remarks.setText(sabm.getOrderRemarks());
        // 餐廳新備註
        et_storeremarks.setText(sabm.getStoreRemarks());
        // 顯示聯絡資訊
        if(vp_receiver.getChildCount() > 0 ) {
            ((ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag()).refreshData(order.mReceiver);
        }
        // The issuer page exists only when the pager has a second page.
        if( order.mIssuer != null && vp_receiver.getChildCount() > 1 ) {
            ((ReceiverInfoHolder)vp_receiver.getChildAt(1).getTag()).refreshData(order.mIssuer);
        }
        // Called with a null view, so only the shared refresh runs.
        ofcl_for_refresh.onFocusChange(null, false);
        // 訂位時長
        tv_bookinglottime2.setText(String.valueOf(sabm.getBookingLotTime()));
        // 合計幾人
        spannableStringBuilder.clear();
        {
            spannableStringBuilder.append("合計").append(" ");
            int beginIndex = spannableStringBuilder.length();
            String tmp = String.valueOf(sabm.getTotalPeople());
            spannableStringBuilder.append(tmp).
                    setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),
                            beginIndex, beginIndex + tmp.length(), 0);
            // The total number is colored, bold and 1.5 times larger than the surrounding label
            // and unit.
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, beginIndex + tmp.length(), 0);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(1.5f), beginIndex, beginIndex + tmp.length(), 0);
            spannableStringBuilder.append(" ").append(getString(R.string.people_unit));
        }
        tv_totalpeople.setText(spannableStringBuilder);
        // Existing orders also reload their change log.
        if( !sabm.isNewOrder() ) {
            refreshOrderChangeLog();
        }
        // 每分鐘定時更新
        perMinuteRefreshHandler.sendEmptyMessage(0);
        // 決定按鈕上的文字
        changeBtn2Text();
        // For a new order, the name field comes first, then the phone field, then the step-3
        // people scroll; with none of these flags the phone field is focused. An existing order
        // focuses phone before name, and only when asked. Each focus handler runs 500 ms later, at
        // most once for the fragment.
        if( sabm.isNewOrder() ) {
            if( bScrollToUserName ) {
                new RequestFocusOnceOnUserNameHandler().sendEmptyMessageDelayed(0, 500L);
            } else if( bScrollToUserPhone ) {
                new RequestFocusOnceOnUserPhoneHandler().sendEmptyMessageDelayed(0, 500L);
            } else if( bStep3ShowPeopleCount ) {
                // 版面配置完成後捲動到人數區塊
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Walks up at most 10 ancestors, adding each one's top offset until it
                        // reaches the ScrollView, then adds the block's own top to get its offset
                        // inside the scroll content. It is posted so that it runs after layout.
                        View v = (View) ll_step3peoplecount.getParent();
                        int top = 0;
                        for (int iCI = 0; iCI < 10; ++iCI) {
                            if( v instanceof ScrollView ) {
                                break;
                            }
                            top += v.getTop();
                            if( v.getParent() instanceof View) {
                                v = (View) v.getParent();
                            }
                            if( v == null) {
                                return;
                            }
                        }
                        top += ll_step3peoplecount.getTop();
                        sv_bookinginfo.scrollTo(0, top);
                    }
                });
            } else {
                // 聚焦客戶電話
                new RequestFocusOnceOnUserPhoneHandler().sendEmptyMessageDelayed(0, 500L);
            }
        } else {
            if( bScrollToUserPhone ) {
                new RequestFocusOnceOnUserPhoneHandler().sendEmptyMessageDelayed(0, 500L);
            } else if( bScrollToUserName ) {
                new RequestFocusOnceOnUserNameHandler().sendEmptyMessageDelayed(0, 500L);
            }
        }
    }

    /**
     * Puts the cursor at the end of the receiver name and opens the keyboard, once.
     */
    private class RequestFocusOnceOnUserNameHandler extends Handler {

        public RequestFocusOnceOnUserNameHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // bRequestFocusOnce is shared by both focus handlers and the first one delivered
            // clears it. Focus and the keyboard are therefore requested at most once for the
            // fragment's life, even when the pager had no page.
            if (bRequestFocusOnce == true && vp_receiver.getChildCount() > 0) {
                ReceiverInfoHolder rih = (ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag();
                rih.et_name.setSelection(rih.et_name.length());
                rih.et_name.requestFocus();

                AmstUtils.show_soft_keyboard(context);
            }
            bRequestFocusOnce = false;
        }
    }

    /**
     * Same one-time focus as the name handler, applied to the receiver phone.
     */
    private class RequestFocusOnceOnUserPhoneHandler extends Handler {

        public RequestFocusOnceOnUserPhoneHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if( bRequestFocusOnce && vp_receiver.getChildCount() > 0) {
                ReceiverInfoHolder rih = (ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag();
                rih.et_phone.setSelection(rih.et_phone.length());
                rih.et_phone.requestFocus();
                AmstUtils.show_soft_keyboard(context);
            }
            bRequestFocusOnce = false;
        }
    }

    /**
     * Redraws the slot list from the cached slot data. It does nothing until the first load has
     * arrived, or while the list reports VISIBLE.
     */
    private void refreshTimeSlot() {
        if (timeSlotModel.getVisibility() != View.VISIBLE) {
            if (alBkTimeVsPreservedSeats != null) {
                timeSlotModel.refreshUI(alBkTimeVsPreservedSeats);
            }
        }
    }

    /**
     * Builds the status line: adults and children from the format string, then baby seats and
     * child tableware in brackets when either is above 0, separated by a slash only when both are,
     * then the box suffix. It also refreshes the title and the button states, so every caller gets
     * those as well.
     */
    private void refreshStatusBar() {
        if (isAdded() == false) return;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(getString(R.string.adult_and_child_unit_f),
                sabm.getAdult(), sabm.getChild()));

        // seat information is shown in the status bar too
        if (sabm.getBabySeat() > 0 || sabm.getOrder().iChildTableware > 0) {
            sb.append(" （ ");
            if (sabm.getBabySeat() > 0)
                sb.append(getString(R.string.babyseat_prefix_unit)).append(" ").append(sabm.getBabySeat());

            if (sabm.getOrder().iChildTableware > 0) {
                if (sabm.getBabySeat() > 0) {
                    sb.append(" / ");
                }
                sb.append("具 ").append(sabm.getOrder().iChildTableware);
            }
            sb.append(" ）");
        }

        if (sabm.isBox() == EnumYesNo.YES)
            sb.append(getString(R.string.sb_title_need_box));
        tv_statusbar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_statusbar.setText(sb.toString());

        refreshTitle();
        refreshBtn2And3Function();
    }

    /**
     * Opens the baby seat section when there are children and closes it otherwise; the label names
     * the next tap's action.
     */
    private void refreshBabyseatSection() {
        int iChildCount = sabm.getChild();
        ll_babyseat.setVisibility((iChildCount > 0 ? View.VISIBLE : View.GONE));
        tv_babyseatcollapse.setText(getString((iChildCount > 0 ? R.string.sb_collapse : R.string.sb_open)));
    }

    // enables or disables the bottom buttons depending on the booking step,
    // the selected time slot, overlapping orders and the must-seat rules
    private void refreshBtn2And3Function() {

        // Minutes from the server-corrected now to the due time, truncated: a 19:30 due time at
        // 19:05:40 gives 24. Due times already passed give negative values, which the must-seat
        // rules ignore.
        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
        int iMinutesRemainToDueDate =
                (int) TimeUnit.MILLISECONDS.toMinutes(sabm.getDueDate().getTimeInMillis() -
                        now.getTimeInMillis());

        // Changes against the stored old order; both flags are false when there is no old order.
        boolean bPeopleCountChanged =
                (sabm.getOldOrder() != null && sabm.getTotalPeople() != sabm.getOldOrder().getTotalPeople());

        boolean bDueDateChanged =
                (sabm.getOldOrder() != null && sabm.getDueDate().compareTo(sabm.getOldOrder().cDueDate) != 0);

        tv_btn3.setBackgroundColor(Color.TRANSPARENT);
        tv_btn3.setText(getText(R.string.smbwif_btn_center_title));

        // With an accepted order, or tables chosen earlier, the seat button offers a seat change.
        if (sabm.getOrderState() == OrderState.Accepted || sabm.getStoreAppSeatManagement().hsPrevChoosedTables.size() > 0){
            // tables already assigned: offer a seat change instead
            tv_btn3.setText(getText(R.string.smssf_changeseat_s));
        }

        // Zero people disables every forward button and the seat button, whatever the step.
        if (sabm.getTotalPeople() == 0) {

            tv_btn3.setEnabled(false);
            tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.a50white));

            tv_btn2.setEnabled(false);
            tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

            tv_right_function.setEnabled(false);
            tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

            ml_next.setEnabled(false);
            ml_tv_next.setEnabled(false);
            ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

            ml_next2.setEnabled(false);
            ml_tv_next2.setEnabled(false);
            ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

        } else if (sabm.isNewOrder()) {
            // NewOrder
            if (eOpMode == EOpMode.NEWBOOKINGSTEP2 && timeSlotModel.getLastSelectedBkTimeVsPreservedSeats() == null) {
                // step two will be disabled

                tv_btn3.setEnabled(false);
                tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                tv_btn2.setEnabled(false);
                tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                tv_right_function.setEnabled(false);
                tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                ml_next.setEnabled(false);
                ml_tv_next.setEnabled(false);
                ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                ml_next2.setEnabled(false);
                ml_tv_next2.setEnabled(false);
                ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

            }
            else if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {

                // Step 3 checks the receiver phone typed on the first pager page; with no page
                // yet, everything is enabled.
                if (vp_receiver.getChildCount() > 0) {
                    String sPhone = StoreAppUtils.TrimPhoneNumber( ((ReceiverInfoHolder)vp_receiver.getChildAt(0).getTag()).et_phone.getText().toString() );
                    // A walk-in with the people editor in step 3 needs no phone.
                    if (bStep3ShowPeopleCount && sabm.getOrderFrom() == EnumOrderFrom.Walkin) {

                        tv_btn3.setEnabled(true);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_btn2.setEnabled(true);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_right_function.setEnabled(true);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                        ml_next.setEnabled(true);
                        ml_tv_next.setEnabled(true);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                        ml_next2.setEnabled(true);
                        ml_tv_next2.setEnabled(true);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                    }
                    else if (StoreAppUtils.isValidPhone(sPhone) == false) {
                        // not valid, then user have to pick a receiver or input phone number

                        tv_btn3.setEnabled(false);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        tv_btn2.setEnabled(false);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        tv_right_function.setEnabled(false);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        ml_next.setEnabled(false);
                        ml_tv_next.setEnabled(false);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        ml_next2.setEnabled(false);
                        ml_tv_next2.setEnabled(false);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                    }
                    else {
                        // valid phone number entered

                        tv_btn3.setEnabled(true);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_btn2.setEnabled(true);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_right_function.setEnabled(true);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                        ml_next.setEnabled(true);
                        ml_tv_next.setEnabled(true);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                        ml_next2.setEnabled(true);
                        ml_tv_next2.setEnabled(true);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                    }
                }
                else {
                    // no receiver page yet

                    tv_btn3.setEnabled(true);
                    tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                    tv_btn2.setEnabled(true);
                    tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                    tv_right_function.setEnabled(true);
                    tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                    ml_next.setEnabled(true);
                    ml_tv_next.setEnabled(true);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                    ml_next2.setEnabled(true);
                    ml_tv_next2.setEnabled(true);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                }
            }
            else if (eOpMode == EOpMode.NEWBOOKINGSTEP2) {

                // Step 2 depends on the slot last picked in the time slot list.
                BkTimeVsPreservedSeats currentSlot = timeSlotModel.getLastSelectedBkTimeVsPreservedSeats();

                if (currentSlot != null) {
                    // a booking time slot has been selected
                    tv_btn3.setEnabled(true);
                    // An overbooked or over-capacity slot, or any order overlapping this one in
                    // seat management, leaves only the seat button enabled, in brown, so the order
                    // must be seated before it can go further.
                    if (currentSlot.ePreserveStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING ||
                            currentSlot.ePreserveStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERCAPACITY ||
                            storeAppSeatManagement.queryOverlapOrder().size()>0 ){

                        tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.sm_main_brown));
                        tv_btn3.setEnabled(true);
                        tv_btn2.setEnabled(false);
                        tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        tv_right_function.setEnabled(false);
                        tv_right_function.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        ml_next.setEnabled(false);
                        ml_tv_next.setEnabled(false);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        ml_next2.setEnabled(false);
                        ml_tv_next2.setEnabled(false);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                    }
                    else {

                        // large parties or bookings close to the due time must be seated first
                        if (    (
                                    myInfo.iOverPartyMustSeat > 0 &&
                                            sabm.getTotalPeople() >
                                                    myInfo.iOverPartyMustSeat

                                )
                                ||
                                (
                                    myInfo.iBlockMinutesMustSeat > 0 &&
                                    (
                                            iMinutesRemainToDueDate >= 0 &&
                                            iMinutesRemainToDueDate <
                                                    myInfo.iBlockMinutesMustSeat
                                    )
                                )

                                ){
                            // Either must-seat rule sends the user to seating: a party larger than
                            // iOverPartyMustSeat, or a due time less than iBlockMinutesMustSeat
                            // minutes away. Example: a limit of 8 with 10 people, or a limit of 30
                            // with 20 minutes left. A setting of 0 turns its rule off, and a due
                            // time already passed never triggers the time rule.
                            tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));
                            tv_btn3.setEnabled(true);

                            tv_btn2.setEnabled(false);
                            tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                            tv_right_function.setEnabled(false);
                            tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                            ml_next.setEnabled(false);
                            ml_tv_next.setEnabled(false);
                            ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                            ml_next2.setEnabled(false);
                            ml_tv_next2.setEnabled(false);
                            ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                        }
                        else {
                            tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                            tv_btn2.setEnabled(true);
                            tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                            tv_right_function.setEnabled(true);
                            tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                            ml_next.setEnabled(true);
                            ml_tv_next.setEnabled(true);
                            ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                            ml_next2.setEnabled(true);
                            ml_tv_next2.setEnabled(true);
                            ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));
                        }

                    }
                } else {
                    //we have to select one slot
                    tv_btn3.setEnabled(false);
                    tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    tv_btn2.setEnabled(false);
                    tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    tv_right_function.setEnabled(false);
                    tv_right_function.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next.setEnabled(false);
                    ml_tv_next.setEnabled(false);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next2.setEnabled(false);
                    ml_tv_next2.setEnabled(false);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                }
            }
            else {
                // other steps only need a non-zero total people count
                tv_btn3.setEnabled(true);
                tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                tv_btn2.setEnabled(true);
                tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                tv_right_function.setEnabled(true);
                tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                ml_next.setEnabled(true);
                ml_tv_next.setEnabled(true);
                ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                ml_next2.setEnabled(true);
                ml_tv_next2.setEnabled(true);
                ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

            }
        }
        else {
            // Edit Order
                ArrayList<StoreAppOrder> alOverlapOrders = storeAppSeatManagement.queryOverlapOrder();
                BkTimeVsPreservedSeats currentSlot = timeSlotModel.getLastSelectedBkTimeVsPreservedSeats();
                Calendar now_choosed_date_time = sabm.getNowChoosedDateTime();

                // When editing, an overbooked or over-capacity slot blocks saving only when the
                // model reports that saving must be blocked; the seat button stays enabled in
                // brown.
                if (sabm.isNeedBlockingEditSave() &&
                        currentSlot != null &&
                        ( currentSlot.ePreserveStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING ||
                        currentSlot.ePreserveStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERCAPACITY ) ) {

                    tv_btn3.setEnabled(true);
                    tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.sm_main_brown));

                    tv_btn2.setEnabled(false);
                    tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    tv_right_function.setEnabled(false);
                    tv_right_function.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next.setEnabled(false);
                    ml_tv_next.setEnabled(false);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next2.setEnabled(false);
                    ml_tv_next2.setEnabled(false);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                }
                else if (alOverlapOrders.size() > 0) {
                    // an overlapping order whose time range differs from this one blocks saving
                    int iDupOverlap = 0;
                    // An overlapping order counts only when its window differs from this one's by
                    // at least a minute at the start or at the end. Example: this order at 18:00
                    // for 90 minutes against another at 18:00 for 120 minutes differs by 30 at the
                    // end and blocks saving; another at 18:00 for 90 minutes does not. One
                    // differing order is enough, hence the break.
                    for (StoreAppOrder oStoreAppOrder: alOverlapOrders) {

                            Calendar c1_round_start = (Calendar) sabm.getDueDate().clone();
                            Calendar c1_round_end = (Calendar) c1_round_start.clone();
                            c1_round_end.add(Calendar.MINUTE, sabm.getBookingLotTime());
                            // The end is start plus lot time minus one second, on both sides
                            // alike, so the end difference follows the difference of start plus
                            // lot time.
                            c1_round_end.add(Calendar.SECOND, -1);

                            Calendar c2_round_start = (Calendar) oStoreAppOrder.cDueDate.clone();
                            Calendar c2_round_end = (Calendar) c2_round_start.clone();
                            c2_round_end.add(Calendar.MINUTE, oStoreAppOrder.iBookingLotTime);
                            c2_round_end.add(Calendar.SECOND, -1);

                            long iDiff =  TimeUnit.MILLISECONDS.toMinutes
                                           (c1_round_start.getTimeInMillis() - c2_round_start.getTimeInMillis());

                            long iDiff2 = TimeUnit.MILLISECONDS.toMinutes
                                           (c1_round_end.getTimeInMillis() - c2_round_end.getTimeInMillis());

                            if (iDiff != 0 || iDiff2 != 0) {
                                iDupOverlap++;
                                break;
                            }
                    }
                    if (iDupOverlap > 0) {
                        tv_btn3.setEnabled(true);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.sm_main_brown));

                        tv_btn2.setEnabled(false);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        tv_right_function.setEnabled(false);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        ml_next.setEnabled(false);
                        ml_tv_next.setEnabled(false);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        ml_next2.setEnabled(false);
                        ml_tv_next2.setEnabled(false);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));


                    }
                    else {

                        tv_btn3.setEnabled(true);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_btn2.setEnabled(true);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_right_function.setEnabled(true);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                        ml_next.setEnabled(true);
                        ml_tv_next.setEnabled(true);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                        ml_next2.setEnabled(true);
                        ml_tv_next2.setEnabled(true);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                    }
                }

                else if (  //overpartymode
                        ((bPeopleCountChanged || bDueDateChanged) && myInfo.iOverPartyMustSeat > 0 &&
                                sabm.getTotalPeople() > myInfo.iOverPartyMustSeat) ||
                                (
                                        myInfo.iBlockMinutesMustSeat > 0 && now_choosed_date_time != null &&
                                        now_choosed_date_time.compareTo(sabm.getOldOrder().cDueDate) != 0 &&
                                        (
                                                iMinutesRemainToDueDate >= 0 &&
                                                iMinutesRemainToDueDate < myInfo.iBlockMinutesMustSeat
                                        )
                                )


                        ) {
                    // For an edit, the party-size rule applies only when the people count or due
                    // date changed. The time rule applies only when a newly chosen time differs
                    // from the old due date. Either rule leaves only the seat button enabled.
                    tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));
                    tv_btn3.setEnabled(true);

                    tv_btn2.setEnabled(false);
                    tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                    tv_right_function.setEnabled(false);
                    tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                    ml_next.setEnabled(false);
                    ml_tv_next.setEnabled(false);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next2.setEnabled(false);
                    ml_tv_next2.setEnabled(false);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                }
                else {
                    tv_btn3.setEnabled(true);
                    tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.white));

                    tv_btn2.setEnabled(true);
                    tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.white));

                    tv_right_function.setEnabled(true);
                    tv_right_function.setTextColor(ContextCompat.getColor(context, R.color.white));

                    ml_next.setEnabled(true);
                    ml_tv_next.setEnabled(true);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                    ml_next2.setEnabled(true);
                    ml_tv_next2.setEnabled(true);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                }
        }

        // Runs after all branches above. A canceled, done or no-show order hides the seat button
        // and enables the forward buttons again, overriding whatever was decided earlier.
        if (sabm.getOrderState() == OrderState.Canceled || sabm.getOrderState() == OrderState.Done || sabm.getOrderState() == OrderState.NoShow) {
            rl_btn3.setVisibility(View.GONE);
            tv_btn2.setEnabled(true);
            tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

            tv_right_function.setEnabled(true);
            tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

            ml_next.setEnabled(true);
            ml_tv_next.setEnabled(true);
            ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

            ml_next2.setEnabled(true);
            ml_tv_next2.setEnabled(true);
            ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Loads the order's change log into the list, reusing the adapter and swapping in the new
     * cursor.
     */
    private void refreshOrderChangeLog() {
        Cursor c = StoreAppDBUtils.queryOrderChangeLog(sabm.getOrderId());
        ChangeLogAdapter a = null;
        if (jlv_changelog.getAdapter() instanceof ChangeLogAdapter) {
            a = (ChangeLogAdapter) jlv_changelog.getAdapter();
        }
        if (a == null) {
            a = new ChangeLogAdapter(context, c, sabm.getOrder(), sabm.getTimeZone());
            jlv_changelog.setAdapter(a);
        } else {
            a.changeCursor(c);
        }
    }

    /**
     * Builds the title from the due date and the total. The hour is included only when a slot is
     * chosen and the list's visibility reads 1. Requested orders, new standby orders, new walk-ins
     * (chosen seats and guests), other new orders, and existing orders (editable or read only)
     * each use their own format. The result goes to both navigation titles.
     */
    private void refreshTitle() {
        boolean bShowHour = timeSlotModel.getVisibility() == 1 && timeSlotModel.getLastSelectedBkTimeVsPreservedSeats() != null;
        String strTime = bShowHour ? StoreAppUtils.formattedEricStyleDate(cDueDate, true, true)
                : StoreAppUtils.formattedEricStyleDate(cDueDate, true, false);
        strTime += " " + getString(R.string.total_header) + " " + sabm.getTotalPeople() + (bShowHour ? "" : " ") + getString(R.string.seat_unit);
        if (sabm.getOrderState() == OrderState.Requested) {
            strTitle = String.format(getString(R.string.sb_requestordertitle_f), strTime);
        } else if (sabm.isNewOrder()) {
            if (sabm.getOrderFrom() == EnumOrderFrom.Standby) {
                strTitle = String.format(getString(R.string.sb_newstandbyrtitle_f), String.format(getString(R.string.people_unit_f), sabm.getTotalPeople()));
            } else if (sabm.getOrderFrom() == EnumOrderFrom.Walkin) {
                SpannableStringBuilder strTitleSB = new SpannableStringBuilder();
                strTitleSB.append("已選 ".concat(String.valueOf(storeAppSeatManagement.calcChoosedSeats()))).append(getString(R.string.seat_unit));
                strTitleSB.append(", 來客數 ".concat(String.valueOf(sabm.getTotalPeople()))).append(getString(R.string.people_unit));
                strTitle = strTitleSB.toString();
            } else
                strTitle = String.format(getString(R.string.sb_newordertitle_f), strTime);
        } else {
            if (eOpMode == EOpMode.EDITING) {
                if (!bEditable)
                    strTitle = String.format(getString(R.string.sb_readonlytitle_f), strTime);
                else
                    strTitle = String.format(getString(R.string.sbif_title_f), strTime);
            } else {
                strTitle = String.format(getString(R.string.sb_readonlytitle_f), strTime);
            }
        }

        nv_title.setText(strTitle);
        nv_title2.setText(strTitle);
    }

    /**
     * Describes, in tv_noticesenddesc, which notification the current form will cause. The phone
     * is parsed as a Taiwan number and shown in national format when valid, raw otherwise.
     * Walk-ins, and orders neither requested nor reserved, get no notice. An email is described
     * when email notices are on and the address matches the pattern. A new order without email
     * gets the SMS, landline or prompt text; an existing one shows when its opening notice went
     * out and whether it was confirmed.
     */
    private void refreshNotiDesc() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        StoreAppOrder stdN = sabm.getOrder();
        StoreAppOrder stdO = sabm.getOldOrder();
        String strN_ReceiverEmail = stdN.mReceiver.getContactMethod(EnumContactMethod.EMAIL);
        String strHyphenPhone = stdN.mReceiver.getContactMethod(EnumContactMethod.ORDER_PHONE);
        String strPhoneFormatted;

        try {
            Phonenumber.PhoneNumber twNumberProto = phoneNumberUtil.parseAndKeepRawInput(strHyphenPhone, Locale.TAIWAN.getCountry());
            if (phoneNumberUtil.isValidNumber(twNumberProto)) {
                strPhoneFormatted = phoneNumberUtil.format(twNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } else {
                strPhoneFormatted = strHyphenPhone;
            }
        } catch (Exception e) {
            strPhoneFormatted = strHyphenPhone;
        }

        // && binds tighter than ||: walk-ins never get a notice, and other orders get one only in
        // the Requested or Reserved state.
        if (stdN.orderState != OrderState.Requested && stdN.orderState != OrderState.Reserved || stdN.eOrderFrom == EnumOrderFrom.Walkin) {
            sb.append("針對本次操作\n系統");
            int iLeftEnd = sb.length();
            sb.append("並不會發送").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), iLeftEnd, sb.length(), 0);
            sb.append("改單通知");
        } else if (stdN.eEmailNoti == EnumYesNo.YES && Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", strN_ReceiverEmail)) {
            // A new order with email always gets the opening mail; an existing order depends on
            // what changed.
            if (sabm.isNewOrder()) {
                sb.append("【完成】後，將立即發送");
                int iLeftEnd = sb.length();
                sb.append(" 開單電郵").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iLeftEnd, sb.length(), 0);
                sb.append("\n到 ").append(strN_ReceiverEmail);
                sb.append("\n請建議訂位人");
                int i = sb.length();
                sb.append(" 完成確認").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), i, sb.length(), 0);
            } else {
                // Combines the normal, payment and ASO-login differences between the new and old
                // order. A change of receiver phone, people count, due time or remarks, or an
                // initial deposit request, means an email will go out.
                if (stdO != null) {
                    ArrayList<StoreAppLog> als1 = AmstUtils.OrderNormalLog(context, stdN, stdO, true);
                    ArrayList<StoreAppLog> alsAso = AmstUtils.OrderNeedAsoLoginLog(context, stdN, stdO, true);
                    ArrayList<StoreAppLog> alsPayment = AmstUtils.GenPaymentDiffLog(context, stdN, stdO, true);
                    ArrayList<StoreAppLog> alsTemp;
                    alsTemp = new ArrayList<StoreAppLog>();
                    alsTemp.addAll(als1);
                    alsTemp.addAll(alsPayment);
                    alsTemp.addAll(alsAso);
                    boolean got = false;

                    for (StoreAppLog saltmp : alsTemp) {
                        switch (saltmp.eActionId) {
                            case CHANGE_RECEIVERPHONE:
                            case CHANGE_PEOPLECOUNT:
                            case CHANGE_DUETIME:
                            case CHANGE_REMARKS:
                            case INITIAL_DEPOSITREQUEST:
                                got = true;
                        }
                    }
                    if (got) {
                        sb.append("系統將發送");
                        int i = sb.length();
                        sb.append(" 電郵").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), i, sb.length(), 0);
                        sb.append("，紀錄本次改單\n").append(strN_ReceiverEmail);
                        sb.append("\n*店端專用欄位，並不會揭露");
                    } else {
                        sb.append("針對本次改單操作\n系統");
                        int i = sb.length();
                        sb.append("並不會發送").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), i, sb.length(), 0);
                        sb.append("改單通知");
                    }
                }
            }
        } else if (sabm.isNewOrder()) {
            // Mobile numbers are 09 followed by 8 digits, such as 0912345678; the text depends on
            // whether the network is up.
            if (Pattern.matches("^09\\d{8}$", strHyphenPhone)) {
                if (StoreAppUtils.NetWorkStatus(context)) {
                    sb.append("【完成】後，將立即發送");
                    int i = sb.length();
                    sb.append(" 開單簡訊").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), i, sb.length(), 0);
                    sb.append("\n到 ").append(strPhoneFormatted);
                    sb.append("\n請建議訂位人");
                    i = sb.length();
                    sb.append(" 完成確認").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), i, sb.length(), 0);
                } else {
                    sb.append("重新連線後,系統將對");
                    sb.append("\n").append(strPhoneFormatted);
                    sb.append("以簡訊發送開單通知");
                }
            } else if (Pattern.matches("^[0]{1}[3,5,6,7,8]{1}[0-9]{7}([#,]\\d{1,5}){0,1}$", strHyphenPhone) //市內電話:區碼03,05~08，共9碼，可加1~5碼分機
                    || Pattern.matches("^[0]{1}[2,4]{1}[0-9]{8}([#,]\\d{1,5}){0,1}$", strHyphenPhone)) {   //市內電話:區碼02,04，共10碼，可加1~5碼分機
                if (StoreAppUtils.NetWorkStatus(context)) {
                    sb.append("此聯絡電話，無法\u2f64以發送簡訊。\n系統無法發送通知給訂位\u2f08。");
                } else {
                    sb.append("您輸入的並不是 ");
                    sb.append("行動電話號碼");
                    sb.append("\n重新連線後,系統將自動發送通知");
                }
            } else {
                if (StoreAppUtils.NetWorkStatus(context)) {
                    sb.append("請輸入聯絡電話(如:行動電話)\n系統將快速查詢並提供判斷\n(輸入行動電話,才能以簡訊通知)");
                } else {
                    sb.append("請輸入聯絡電話(如:行動電話)\n重新連線後,系統將自動發送通知\n(輸入行動電話,才能以簡訊通知)");
                }
            }
        } else {
            int i = sb.length();
            sb.append(StoreAppUtils.formattedEricStyleDate(stdN.cOrderCreateDateTime, true));
            sb.setSpan(new StyleSpan(Typeface.BOLD), i, sb.length(), 0);
            sb.append(" 已發送 開單通知 到\n");
            i = sb.length();
            sb.append(strPhoneFormatted).append("(");
            int l = sb.length();
            // A receiver with a server id is shown as confirmed.
            sb.append((stdN.mReceiver.iServerDbId > 0) ? "已完成確認" : "未完成確認");
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), l, sb.length(), 0);
            sb.append(")\n本次修改項目將更新在訂單頁上");
        }

        // The whole text is bold. An empty builder, as when an existing order has no old copy in
        // the email branch, leaves the previous text in place.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), 0);
        if (sb.length() > 0) {
            tv_noticesenddesc.setText(sb);
        }
    }

    /**
     * Fills the hourly table from the model's weighted order counts. With tutorial setting 2,
     * counts above the load limit are colored, the selected division is highlighted and the
     * selected hour's row turns gray. Only rows within two hours of the selection are shown, so
     * hour 19 shows rows 17 to 21. With no selected hour (index below 0) all rows are hidden.
     */
    private void refreshHourlyStatus() {
        int iHour = timeSlotModel.getLastCheckedHourIndex();
        int iMinSlot = timeSlotModel.getLastCheckedMinSlotIndex();
        int color = ContextCompat.getColor(context, R.color.sm_warning);
        int selectedColor = ContextCompat.getColor(context, R.color.sm_aso_edit_col1);
        iHWeightedOrder = sabm.getWeightedOrderVsHour();
        for (int i = 0; i < 24; i++) {
            TableRow tr = alTr.get(i);
            for (int j = 0; j < perhour; j++) {
                // Same index as built in initUI: hour * perhour + division.
                TextView tv = alTv.get(i * perhour + j);
                int wo = iHWeightedOrder.arInteger[i * perhour + j];
                tv.setText(String.valueOf(wo));
                tv.setTextColor(Color.GRAY);
                if (myInfo.iConfigShowBookingTutorial == 2) {
                    if (wo > myInfo.iConfigNewBookingShowLimitOrderDialog) {
                        tv.setTextColor(color);
                    }
                    // set selected minute slot's color to highlight 
                    if (i == iHour && j == iMinSlot) {
                        tv.setBackgroundColor(selectedColor);
                    } else {
                        tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
            if (myInfo.iConfigShowBookingTutorial == 2) {
                boolean vis;
                if (iHour >= 0) {
                    vis = (i >= iHour - 2 && i <= iHour + 2);
                    if (i == iHour) {
                        tr.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray2));
                    } else {
                        tr.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    vis = false;
                    tr.setBackgroundColor(Color.TRANSPARENT);
                }
                tr.setVisibility(vis ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Writes each pager page back into the model: page 0 to the receiver, page 1 to the issuer.
     * Without a second page, a new order's issuer input is cleared. Ends by refreshing the notice
     * text.
     */
    private void setOrderUserInfo() {
        if (vp_receiver.getChildCount() > 0) {
            ((ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag()).setData(sabm.getReceiver());
        }
        if (vp_receiver.getChildCount() > 1) {
            ((ReceiverInfoHolder) vp_receiver.getChildAt(1).getTag()).setData(sabm.getIssuer());
        } else {
            if (sabm.isNewOrder()) {
                StoreAppGeneralUserInfo si = sabm.getIssuer();
                if (si != null)
                    si.clearInputData();
            }
        }
        refreshNotiDesc();
    }

    /**
     * Copies the form into the model; only next() passes true for bUpdateDueDate. For standby and
     * walk-in orders it may also move the due date, but only when the people editor is in step 3.
     * A walk-in moves to now. A standby order keeps its due date, or for a new order with no
     * tables moves to 22:45 today, never later than 23:59 today. Remarks, store remarks, purpose,
     * box flag and contacts follow.
     */
    private void setOrderdata(boolean bUpdateDueDate) {
        Calendar gcNow = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);

        switch (rg_bookingtype.getCheckedCheckableImageButtonId()) {
            case R.id.rb_standby:
                Calendar gc = (Calendar) sabm.getDueDate().clone();
                if (sabm.isNewOrder() && storeAppSeatManagement.getChoosedTables().size() == 0) {
                    gc = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                    gc.set(Calendar.HOUR_OF_DAY, 22);
                    gc.set(Calendar.MINUTE, 45);
                    gc.set(Calendar.SECOND, 0);
                    gc.set(Calendar.MILLISECOND, 0);
                    gc.getTimeInMillis();
                }
                Calendar fakeCalendar = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                fakeCalendar.set(Calendar.HOUR_OF_DAY, fakeCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                fakeCalendar.set(Calendar.MINUTE, fakeCalendar.getActualMaximum(Calendar.MINUTE));
                fakeCalendar.set(Calendar.SECOND, fakeCalendar.getActualMinimum(Calendar.SECOND));
                fakeCalendar.set(Calendar.MILLISECOND, fakeCalendar.getActualMinimum(Calendar.MILLISECOND));
                fakeCalendar.getTimeInMillis();
                // fakeCalendar is 23:59:00 today in the store's zone, so a standby due date on a
                // later day is pulled back to the end of today.
                gc = gc.after(fakeCalendar) ? fakeCalendar : gc;
                if (bUpdateDueDate && bStep3ShowPeopleCount) {
                    sabm.setDueDate(gc);
                }
                break;
            case R.id.rb_walkin:
                if (bUpdateDueDate && bStep3ShowPeopleCount) {
                    sabm.setDueDate(gcNow);
                }
                break;
        }
        sabm.setOrderRemarks(et_remarks.getText().toString());
        sabm.setStoreRemarks(et_storeremarks.getText().toString());
        sabm.setStrPurpose(et_purpose.getText().toString());
        sabm.setBox(rg_privateroom.getCheckedRadioButtonId() == R.id.rb_privateroom_yes ? EnumYesNo.YES : EnumYesNo.NO);
        setOrderUserInfo();
    }

    /**
     * Picks the primary button label by mode: next step in step 1, the step-2 label in step 2, and
     * edit when editing. Step 3 shows done unless the people editor is shown; then a new standby
     * order gets the walk-in label and others keep the default. The slides get the label plus an
     * arrow, and the button states are recomputed.
     */
    private void changeBtn2Text() {
        String strTemp = getString(R.string.sb_btn1_title);
        if (eOpMode == EOpMode.NEWBOOKINGSTEP1) {
            strTemp = getString(R.string.nextstep_s);
        } else if (eOpMode == EOpMode.NEWBOOKINGSTEP2) {
            strTemp = getString(R.string.sb_step2_next_s);
        } else if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {
            if (!bStep3ShowPeopleCount) {
                strTemp = getString(R.string.done_s);
            } else if (sabm.isNewOrder() && sabm.getOrderFrom() == EnumOrderFrom.Standby) {
                strTemp = getString(R.string.smnbfd_walkin_s);
            }

        } else if (eOpMode == EOpMode.EDITING) {
            strTemp = getString(R.string.sb_edit_s);
        } else {
            switch (sabm.getOrderState()) {
                case Requested:
                case Tension:
                    switch (sabm.getOrderFrom()) {
                        case Walkin:
                            if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                strTemp = getString(R.string.sb_bookingwalkin_s);
                            } else {
                                strTemp = getString(R.string.smnbfd_walkin_s);
                            }
                            break;
                        case StoreSelf:
                            strTemp = getString(R.string.sb_bookingphone);
                            break;
                        default:
                            strTemp = getString(R.string.sb_storeresponse);
                            break;
                    }
                    break;
                case Reserved:
                    strTemp = getString(R.string.sb_bookingwalkin_s);
                    break;
                case Accepted:
                    strTemp = getString(R.string.sb_orderdone_s);
                    break;
            }
        }

        tv_btn2.setText(strTemp);
        ml_tv_next.setText(strTemp + "\u27a1\ufe0e");
        ml_tv_next2.setText(strTemp + "\u27a1\ufe0e");
        refreshBtn2And3Function();
    }

    /**
     * Receives codes from the time slot models and the lot-time buttons. 1 shows the lot time and
     * restarts the minute tick, 2 shows it and redraws the slot list, 3 runs next(), 4 redraws the
     * hourly table and 5 also warns about load. Any other code runs the shared refresh. Nothing
     * happens once the fragment is detached.
     */
    public class RefreshAssignTimeHandler extends Handler {
        public RefreshAssignTimeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded())
                return;

            if (msg.what == 1) {
                tv_bookinglottime2.setText(String.valueOf(sabm.getBookingLotTime()));
                perMinuteRefreshHandler.sendEmptyMessage(0);
            }
            else
            if (msg.what == 2) {
                tv_bookinglottime2.setText(String.valueOf(sabm.getBookingLotTime()));
                refreshTimeSlot();
            }
            else
            if (msg.what == 3) {
                next();
            }
            else
            if (msg.what == 4) {
                refreshHourlyStatus();
            }
            else
            if (msg.what == 5) {
                // For a new order in step 2, picking a time also checks the load at that division
                // and warns when it exceeds the user's limit.
                refreshHourlyStatus();
                if (sabm.isNewOrder() && eOpMode==EOpMode.NEWBOOKINGSTEP2) { //新預約單，須在點選時間的同時，觀察預訂單量，如果訂單量蠻大的，就嚴重警告一下，叫他再確認有接受大量訂單處理的能力
                    Calendar calWho = sabm.getDueDate() ;
                    int value = -1 ;
                    if (calWho != null) {
                        int iEachHourDiv = 60 / perhour;
                        // Division index = hour * perhour + minute / (60 / perhour); with perhour
                        // 4, 19:40 gives 19 * 4 + 40 / 15 = 78. A missing due date, or an index
                        // outside the array, counts as 0 orders.
                        value = calWho.get(Calendar.HOUR_OF_DAY) * perhour + calWho.get(Calendar.MINUTE) / iEachHourDiv;
                    }
                    int iOrders = (value>-1 && value<iHWeightedOrder.arInteger.length ? iHWeightedOrder.arInteger[value]: 0) ;
                    if (iOrders > myInfo.iConfigNewBookingShowLimitOrderDialog) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder() ;
                        ssb.append("計畫開單的時間點，是全場壓力較高的時段！\n\n建議另選其他時點進行開單。\n\n目前設定的組數是： ").append(String.valueOf(myInfo.iConfigNewBookingShowLimitOrderDialog)).append(" 組") ;
                        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, ssb.length(), 0);
                        new StoreManagerSelectDialog(context, getString(R.string.warning), ssb, "關閉", true, null).show();
                    }
                }
            }
            else {
                // Unknown codes fall back to the shared refresh of the booking cell, notice text
                // and status bar.
                ofcl_for_refresh.onFocusChange(null, false);
            }
        }
    }

    /**
     * Colors the top bars by connection state every 3 s while the fragment is resumed. Offline is
     * gray. Online, a SIP registration resets a miss counter and each poll without registration
     * adds one. Under 10 misses (about 30 s) the bars use the main color, or maincolor4 while
     * unsent orders wait; 10 or more misses turn them gray.
     */
    private class RefreshOnlineStatusHandler extends Handler {

        /**
         * Starts at 10, so the bars stay gray until a registration is first seen.
         */
        int iDelayCounter = 10 ;

        public RefreshOnlineStatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When another poll is already queued this one does nothing, so onResume's extra
            // message cannot start a second loop.
            if (hasMessages(0))
                return ;

            if (context.isFinishing() || context.isDestroyed())
                return;

            int iOnlineStatus ;
            // The unsent-order count is read on every poll, even offline, where it has no effect
            // on the color.
            int iQueuedOrders = StoreAppDBUtils.queryUnsentOrders();
            if (!StoreAppUtils.NetWorkStatus(context)) {
                iOnlineStatus = 0 ;
                iDelayCounter = 10 ;
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "NetWorkStatus=false, show gray.");
                }
            }
            else {
                if (StoreAppOrderProcessEngine.isSipRegistered()) {
                    iDelayCounter = 0 ;
                }
                else {
                    iDelayCounter ++ ;
                }

                if (iDelayCounter < 10) {
                    iOnlineStatus = iQueuedOrders==0 ? 1 : 2;
                }
                else {
                    iOnlineStatus = 0 ;
                }
            }

            if (iOnlineStatus==1) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                navigationbar2.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
            }
            else if (iOnlineStatus==2) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                navigationbar2.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
            }
            else {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                navigationbar2.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
            }

            sendEmptyMessageDelayed(0, 3000L);
        }
    }

    /**
     * Receives slot data from BookingStatusTimeSlotTask. LOAD_DONE with a list caches it, redraws
     * the hour grid, the slot list, the booking cell and the hourly table, and closes the progress
     * dialog. LOADING_DATA leaves the dialog open; anything else just closes it.
     */
    private class GetTimeVsPeopleHandler extends Handler {
        public GetTimeVsPeopleHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed())
                return;

            EnumProcessMessages epm = EnumProcessMessages.values()[msg.what];
            switch (epm) {
                case LOAD_DONE:
                    if (msg.obj instanceof ArrayList) {
                        alBkTimeVsPreservedSeats = (ArrayList<BkTimeVsPreservedSeats>) msg.obj;

                        if (hourSlotModel!=null) {
                            hourSlotModel.refreshUI(alBkTimeVsPreservedSeats);
                        }
                        timeSlotModel.refreshUI(alBkTimeVsPreservedSeats);
                        if (cellHolder !=null) {
                            cellHolder.RefreshTimeStringAndPeople(context, dataEngine.mStoreAppCustomInfo);
                        }
                        refreshHourlyStatus();
                        bRunningGetBkTimeVsPreservedSeats = false;
                    }
                    AmstUtils.CloseProgressDialog();
                    break ;
                case LOADING_DATA:
                    break ;
                default:
                    AmstUtils.CloseProgressDialog();
                    break ;
            }
        }
    }

    /**
     * Lists the emails found for the phone. A row's tag is its email, which the outer click
     * listener receives.
     */
    public class UserMainRecyclerAdapter extends RecyclerView.Adapter<UserMainViewHolder> {
        String strSelectedEmail = "" ;

        private LinkedHashSet<String> lhsUserMain = new LinkedHashSet<>() ;

        Drawable dOk ;

        @Override
        public UserMainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_cell_usermain, parent, false);
            return new UserMainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UserMainViewHolder holder, int position) {
            holder.tv_contact.setText("");
            holder.tv_contact.setVisibility(View.VISIBLE);

            String strSelected = "" ;
            int iIterator=0 ;
            // A LinkedHashSet has no index, so each bind walks the set up to the position-th
            // entry.
            for (String strTemp : lhsUserMain) {
                if (iIterator==position) {
                    strSelected = strTemp ;
                    break;
                }
                iIterator++ ;
            }

            holder.tv_contact.setText(strSelected);
            holder.ll_root.setTag(strSelected);
            holder.ll_root.setOnClickListener(ocl);
            // Matching ignores case, so the current email is marked however it was typed.
            if (strSelectedEmail.equalsIgnoreCase(strSelected)) {
                holder.tv_selected.setVisibility(View.VISIBLE);
            }
            else {
                holder.tv_selected.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return lhsUserMain.size();
        }

        /**
         * Copies the given set into the adapter's own set, so later changes to the source show
         * only after the next call; a null selection becomes empty.
         */
        public void changeData(String strSelectedEmail, LinkedHashSet<String> lhsUserMain) {
            this.strSelectedEmail = strSelectedEmail == null ? "" : strSelectedEmail;
            this.lhsUserMain.clear();
            this.lhsUserMain.addAll(lhsUserMain);

            notifyDataSetChanged();
        }

        private View.OnClickListener ocl;
        public void setOnClickListener(View.OnClickListener ocl) {
            this.ocl = ocl;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

    }

    public class UserMainViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_root;
        TextView tv_selected ;
        TextView tv_contact;

        public UserMainViewHolder(ViewGroup itemView) {
            super(itemView);
            ll_root = itemView.findViewById(R.id.ll_root);
            tv_selected = itemView.findViewById(R.id.tv_selected);
            tv_contact = itemView.findViewById(R.id.tv_contact);
        }
    }

    /**
     * Turns the model's result messages into UI: refreshes, closing the progress dialog,
     * confirmation dialogs, seat-split and deposit dialogs, result toasts or dialogs, and
     * navigation. Nothing runs once the activity is finishing.
     */
    private class BIFBookingResultHandler extends StoreAppBookingModelHandler {

        public BIFBookingResultHandler(Activity context) {
            super(context);
        }

        /**
         * Grand mode always goes to the simple list. Otherwise a skip-done setting of YES chooses
         * the mode-dependent navigation instead of the list.
         */
        private HintDialogEvent JudgeBackToBookingDoneOrBookingList() {
            if (sabm.isGrandMode())
                return hde_toBookingListSimpleFragment ;
            else if (myInfo.eConfigSkipDonePage==EnumYesNo.YES)
                return hde_tobookinglist;
            else
                return hde_toBookingListSimpleFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if(context.isFinishing() || context.isDestroyed())
                return;

            // cases are ordinals of StoreAppBookingModel.EnumCommands
            int command = StoreAppBookingModel.EnumCommands.values()[msg.what].ordinal();
            switch(command) {
                // 21 only runs the shared refresh of the booking cell, notice text and status bar.
                case 21:
                    ofcl_for_refresh.onFocusChange(null, false);
                    break;
                // 20 and 17 redraw the whole screen and close the progress dialog.
                case 20:
                case 17:
                    refreshUI();
                    AmstUtils.CloseProgressDialog();
                    break;
                // 22 clears the model's chosen date-time.
                case 22:
                    sabm.setNowChoosedDateTime(null);
                    break;
                // 4 shows a hint toast and closes the progress dialog; 3 only closes it.
                case 4:
                    AmstUtils.showEricStyleToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    AmstUtils.CloseProgressDialog();
                    break;
                case 3:
                    AmstUtils.CloseProgressDialog();
                    break;

                default: {
                    String strText = "";
                    boolean bConfirm = false;
                    HintDialogEvent hintDialogEvent = null;

                    switch (command) {
                        // 8 asks for a confirmation, chosen by the EnumState in msg.obj. Some
                        // states open their own dialog and return. The rest set strText and fall
                        // through to the generic dialog, whose left button cancels in the model
                        // and whose right button confirms the current state.
                        case 8:
                            if (msg.obj instanceof StoreAppBookingModel.EnumState) {
                                StoreAppBookingModel.EnumState eState = (StoreAppBookingModel.EnumState) msg.obj;
                                switch (eState) {
                                    // Confirming the warning-send dialog confirms the model's
                                    // current state.
                                    case CNF_SENDWARN:
                                        if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                            new StoreManagerSendWarnDialog(context,sabm.getOrder(), new HintDialogEvent() {
                                                @Override
                                                public void doConfirm() {
                                                    if (sabm != null) {
                                                        sabm.confirm(sabm.getState());
                                                    }
                                                }
                                            }).show();
                                        }
                                        return;
                                    case CNF_ORDERCANCEL:
                                    case CNF_ORDERNOSHOW:
                                        if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                            new StoreManagerOrderCancelDialog(context, sabm).show();
                                        }
                                        return;
                                    case CNF_ACCEPTED_WITHNOSEAT:
                                        strText = context.getString(R.string.sb_acceptwithnoseat);
                                        break;
                                    case CNF_SEAT_OVERLAP:
                                        strText = context.getString(R.string.sb_selectoccupied);
                                        break;
                                    // Checks the window from the due time to due time plus lot
                                    // time minus one second, against the store's workday filter
                                    // first and the app's second; a missing filter counts as
                                    // crossing. Example: 21:00 with 120 minutes is checked up to
                                    // 22:59:59. The footer differs for new non-walk-in orders, new
                                    // walk-ins and existing orders.
                                    case CNF_OVER_CLOSETIME: {
                                        StringBuilder sb = new StringBuilder();
                                        Calendar cStart = (Calendar) sabm.getDueDate().clone();
                                        if (cStart == null) {
                                            if (sabm != null) {
                                                sabm.confirm(sabm.getState());
                                            }
                                            return;
                                        }
                                        Calendar cEnd = (Calendar) cStart.clone();
                                        cEnd.add(Calendar.MINUTE, sabm.getBookingLotTime());
                                        cEnd.add(Calendar.SECOND, -1);
                                        WorkdayFilter workdayFilter = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
                                        WorkdayFilter appWorkdayFilter = sabm.dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DayJudge(sabm.getDueDate());
                                        boolean bStoreAcross = workdayFilter != null
                                                ? workdayFilter.isAcrossClosedTime(sabm.getDueDate(), cEnd) : true;
                                        boolean bAppAcross = true;
                                        if (appWorkdayFilter != null) {
                                            bAppAcross = appWorkdayFilter.isAcrossClosedTime(sabm.getDueDate(), cEnd);
                                        }
                                        SpannableStringBuilder closedTime = new SpannableStringBuilder();
                                        if (bStoreAcross && workdayFilter != null) {
                                            closedTime.append(workdayFilter.getClosedTimeString(cStart, cEnd));
                                        } else if (bAppAcross && appWorkdayFilter != null) {
                                            closedTime.append(appWorkdayFilter.getClosedTimeString(cStart, cEnd));
                                        }
                                        sb.append(String.format(context.getString(R.string.smosd_overclosetime_f), closedTime.toString()));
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
                                        strText = sb.toString();
                                        break;
                                    }
                                    case CNF_BKLOTADJ: {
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
                                        strText = sb.toString();
                                        break;
                                    }
                                    // With no unseated orders in seat management, the state is
                                    // confirmed at once. Otherwise a dialog offers to continue,
                                    // which confirms, or to auto-seat. Auto-seating computes a
                                    // solution, applies it to the orders, sends unsent orders, and
                                    // posts the solution to the seat handler as
                                    // SHOW_AUTOSOLUTION_DONE_DIALOG.
                                    case CNF_OVERBOOKING: {
                                        IndexLinkedHashMap<String, StoreAppOrder> unseatedOrder = storeAppSeatManagement.getUnseatedOrder();
                                        if (unseatedOrder.size() == 0) {
                                            sabm.confirm(sabm.getState());
                                        } else {
                                            SpannableStringBuilder strMessage = new SpannableStringBuilder();
                                            strMessage.append("\u8a72\u6642\u6bb5\u5df2\u6210\u7acb\u7684\u8a02\u4f4d\u55ae\n\u5e2d\u4f4d\u7e3d\u8a08\u9700\u6c42\u6578\u5df2\u8d85\u904e ");
                                            int iStart = strMessage.length();
                                            String strOverSeats = String.valueOf(Math.max(storeAppSeatManagement.calcTotalSeats()
                                                    - storeAppSeatManagement.getSeatsTotal(), storeAppSeatManagement.getSeatsTotal()));
                                            strMessage.append(strOverSeats);
                                            strMessage.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)),
                                                    iStart, strOverSeats.length() + iStart, 0);
                                            strMessage.append(" ").append(getString(R.string.seat_unit));
                                            strMessage.append("\n\n").append("\u5728\u672c\u6642\u6bb5( ")
                                                    .append(String.valueOf(storeAppSeatManagement.getBookingLotTime()))
                                                    .append(" ")
                                                    .append(getString(R.string.amst_minute_unit))
                                                    .append("\u9577)\u88e1\uff0c\n")
                                                    .append("\u76ee\u524d\u5c1a\u6709 ")
                                                    .append(String.valueOf(unseatedOrder.size()))
                                                    .append(" \u7d44").append("\u8a02\u55ae");
                                            iStart = strMessage.length();
                                            strMessage.append("\u5f85\u914d\u5ea7")
                                                    .setSpan(new StyleSpan(Typeface.BOLD), iStart, iStart + 3, 0);
                                            strMessage.append("\n\n\uff08\u5de6\u9375\uff09");
                                            iStart = strMessage.length();
                                            String strContinue = getString(R.string.smbnsf_continue);
                                            strMessage.append(strContinue)
                                                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
                                                            iStart, strContinue.length() + iStart, 0);
                                            strMessage.append("\uff0c\u672c\u55ae\u4efb\u52d9\n\u5b8c\u6210\u5f8c,\u5404\u55ae\u4ecd\u5f85\u914d\u5ea7\u3002");
                                            strMessage.append("\n(\u5e2d\u4f4d\u9918\u984d");
                                            iStart = strMessage.length();
                                            strMessage.append("\u4ecd\u5f85\u6821\u6b63");
                                            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black));
                                            int iEnd = iStart + 4;
                                            strMessage.setSpan(fcs, iStart, iEnd, 0);
                                            strMessage.setSpan(new StyleSpan(Typeface.BOLD), iStart, iEnd, 0);
                                            strMessage.append(")");
                                            strMessage.append("\n\n\uff08\u53f3\u9375\uff09");
                                            iStart = strMessage.length();
                                            String strAutoTable = getString(R.string.smbnsf_autotable);
                                            strMessage.append(strAutoTable)
                                                    .setSpan(new StyleSpan(Typeface.BOLD), iStart, strAutoTable.length() + iStart, 0);
                                            strMessage.append("\uff0c\u7cfb\u7d71\u5c07\u70ba\u9019 ")
                                                    .append(String.valueOf(unseatedOrder.size()))
                                                    .append(" \u7d44");
                                            iStart = strMessage.length();
                                            strMessage.append("\u5f85\u914d\u5ea7\u8a02\u55ae")
                                                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),
                                                            iStart, iStart + 5, 0);
                                            strMessage.append("\u9032\u884c");
                                            iStart = strMessage.length();
                                            strMessage.append("\u81ea\u52d5\u914d\u5ea7")
                                                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),
                                                            iStart, iStart + 4, 0);
                                            if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                                new StoreManagerSelectDialog(context,
                                                        new SpannableStringBuilder("\u61c9\u63a1\u53d6\u9810\u5148\u914d\u5ea7\u26a0"),
                                                        strMessage, getString(R.string.smbnsf_continue), getString(R.string.smbnsf_autotable),
                                                        true, new IDialogEvent() {
                                                    @Override
                                                    public void doLeftEvent() {
                                                        sabm.confirm(sabm.getState());
                                                    }

                                                    @Override
                                                    public void doRightEvent() {
                                                        StoreAppSeatManagement.AutoTableSolution autosolution = storeAppSeatManagement.calcIsOverChosen(false);
                                                        storeAppSeatManagement.updateOrdersWithAutoSolutions(autosolution);
                                                        StoreAppSipWorker.SendUnsentOrder();
                                                        Message autotableDone = Message.obtain();
                                                        autotableDone.what = SeatManagementHandler.EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                                                        autotableDone.obj = autosolution;
                                                        mySeatManagementHandler.sendMessage(autotableDone);
                                                    }
                                                }).show();
                                            }
                                        }
                                        return;
                                    }
                                    case CNF_CANCELDEPOSITREQUEST:
                                        strText = context.getString(R.string.sb_cnf_canceldepositrequest);
                                        break;
                                    // With tables chosen, the new due time is now plus the longest
                                    // wait seat management computes; without tables it is 22:45
                                    // today. The right button sets it and confirms with the extra
                                    // true flag; the left button only closes the dialog.
                                    case CNF_STANDBYCHANGEDUEDATE: {
                                        StringBuilder sb = new StringBuilder();
                                        if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                            sb.append("\u9810\u8a08\u5165\u5ea7\u6642\u9593\u5c07\u8b8a\u66f4\u70ba\u8ddd\u4eca ")
                                                    .append(String.valueOf(storeAppSeatManagement.calcMaxWaitingMinutes()))
                                                    .append(getString(R.string.amst_minute_shortunit))
                                                    .append(getString(R.string.smblf_waitsuffix));
                                        } else {
                                            sb.append("\u9810\u8a08\u5165\u5ea7\u6642\u9593\u5c07\u8b8a\u66f4\u70ba22:45");
                                        }
                                        String strDesc = sb.toString();
                                        if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                            new StoreManagerOrderSelectDialog(context, context.getString(R.string.warning),
                                                    sabm.getOrder(), strDesc, "", context.getString(R.string.confirm),
                                                    true, new IDialogEvent() {
                                                @Override
                                                public void doRightEvent() {
                                                    Calendar sipServerCorrectedNow = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
                                                    if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                                        sipServerCorrectedNow.add(Calendar.MINUTE, storeAppSeatManagement.calcMaxWaitingMinutes());
                                                    } else {
                                                        sipServerCorrectedNow.set(Calendar.HOUR_OF_DAY, 22);
                                                        sipServerCorrectedNow.set(Calendar.MINUTE, 45);
                                                    }
                                                    sabm.setDueDate(sipServerCorrectedNow);
                                                    sabm.confirm(StoreAppBookingModel.EnumState.CNF_STANDBYCHANGEDUEDATE, true);
                                                }

                                                @Override
                                                public void doLeftEvent() {

                                                }
                                            }).show();
                                        }
                                        return;
                                    }
                                    // The left button clears the table marks and processes the
                                    // seats again; the right button confirms the current state.
                                    case CNF_PAYMENTNOSEAT: {
                                        SpannableStringBuilder strMessage = new SpannableStringBuilder();
                                        strMessage.append("\u672c\u9810\u7d04\u8a02\u55ae\n\u5df2\u555f\u52d5");
                                        int iStart = strMessage.length();
                                        strMessage.append("\u9810\u4ed8\u8a02\u91d1");
                                        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n));
                                        int iEnd = iStart + 4;
                                        strMessage.setSpan(fcs, iStart, iEnd, 0);
                                        strMessage.setSpan(new StyleSpan(Typeface.BOLD), iStart, iEnd, 0);
                                        strMessage.append("\u7684\u4f5c\u696d\u6d41\u7a0b");
                                        strMessage.append("\n\n\u8a02\u91d1\u76f8\u95dc\u7684\u5ea7\u4f4d\u7ba1\u7406\n\u8207\u71df\u904b\u8abf\u5ea6\u6709\u9ad8\u5ea6\u76f8\u95dc");
                                        strMessage.append("\n\n\u8acb");
                                        iStart = strMessage.length();
                                        strMessage.append("\u518d\u6b21\u78ba\u8a8d");
                                        fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n));
                                        iEnd = iStart + 4;
                                        strMessage.setSpan(fcs, iStart, iEnd, 0);
                                        strMessage.setSpan(new StyleSpan(Typeface.BOLD), iStart, iEnd, 0);
                                        strMessage.append("\u60a8\u5c07\n\u53d6\u6d88\u914d\u5ea7\n\n\u8acb\u8a18\u5f97\u5728\u8a02\u55ae\u5230\u5e97\u524d\n\u91cd\u65b0\u914d\u5ea7");
                                        if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                            new StoreManagerSelectDialog(context, context.getString(R.string.sb_cnf_paymentnoseat_title),
                                                    strMessage, context.getString(R.string.sb_cnf_paymentnoseat_left_btn),
                                                    context.getString(R.string.sb_cnf_paymentnoseat_right_btn), true, new IDialogEvent() {
                                                @Override
                                                public void doLeftEvent() {
                                                    storeAppSeatManagement.resetTableMarks();
                                                    sabm.processSeats(true);
                                                }

                                                @Override
                                                public void doRightEvent() {
                                                    sabm.confirm(sabm.getState());
                                                }
                                            }).show();
                                        }
                                        return;
                                    }
                                    default:
                                        break;
                                }
                                // Generic warning dialog for the states that set strText, and for
                                // any other state not handled above.
                                if (sabm != null) {
                                    StoreManagerOrderSelectDialog dialog = new StoreManagerOrderSelectDialog(context,
                                            getString(R.string.warning), sabm.getOrder(), strText, "",
                                            getString(R.string.confirm), true);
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
                            // Closes the progress dialog for the states that reach this point; the
                            // states that returned earlier do not close it here.
                            AmstUtils.CloseProgressDialog();
                            break;

                        // 9 lists each chosen table with how it would be split. msg.obj maps table
                        // global ids to holders. A value of 0 lists the whole table, a value below
                        // the table's seats lists seats minus that value as a part, and a larger
                        // value leaves the table out. Tables without an entry are listed whole.
                        // Example: a 6-seat table holding 2 lists 4 seats as a part. The right
                        // button picks SPLIT, the left NORMAL.
                        case 9:
                            if (msg.obj instanceof IndexLinkedHashMap) {
                                IndexLinkedHashMap splitSeats = (IndexLinkedHashMap) msg.obj;
                                StringBuilder sb = new StringBuilder();
                                ArrayList<StoreAppSeatInfo> choosedTables = storeAppSeatManagement.getChoosedTables();
                                sb.append(context.getString(R.string.sb_split_dialog_header));
                                sb.append("\n");
                                for (StoreAppSeatInfo seatInfo : choosedTables) {
                                    IntHolder holder = (IntHolder) splitSeats.get(seatInfo.getGlobalId());
                                    if (holder != null) {
                                        if (holder.arInteger[0] == 0) {
                                            sb.append(seatInfo.strId).append("\u3000");
                                            sb.append(seatInfo.iSeats)
                                                    .append(context.getString(R.string.seat_unit))
                                                    .append(" / ")
                                                    .append(context.getString(R.string.sb_split_dialog_all));
                                            sb.append("\n");
                                        } else if (holder.arInteger[0] < seatInfo.iSeats) {
                                            sb.append(seatInfo.strId).append("\u3000");
                                            sb.append(seatInfo.iSeats - holder.arInteger[0])
                                                    .append(context.getString(R.string.seat_unit))
                                                    .append(" / ")
                                                    .append(context.getString(R.string.sb_split_dialog_part));
                                            sb.append("\n");
                                        }
                                        continue;
                                    }
                                    sb.append(seatInfo.strId).append("\u3000");
                                    sb.append(seatInfo.iSeats)
                                            .append(context.getString(R.string.seat_unit))
                                            .append(" / ")
                                            .append(context.getString(R.string.sb_split_dialog_all));
                                    sb.append("\n");
                                }
                                String strDesc = sb.append("\n")
                                        .append(context.getString(R.string.sb_split_dialog_footer))
                                        .toString();
                                if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                    new StoreManagerOrderSelectDialog(context, context.getString(R.string.warning),
                                            sabm.getOrder(), strDesc,
                                            context.getString(R.string.sb_split_dialog_nosplit),
                                            context.getString(R.string.sb_split_dialog_split),
                                            true, new IDialogEvent() {
                                        @Override
                                        public void doRightEvent() {
                                            if (sabm != null) {
                                                sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.SPLIT);
                                            }
                                        }

                                        @Override
                                        public void doLeftEvent() {
                                            if (sabm != null) {
                                                sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.NORMAL);
                                            }
                                        }
                                    }).show();
                                }
                            }
                            break;

                        // 10 summarises the deposit request: name, phone, people and due time,
                        // then the amount, deadline and the general, cancel and no-show fees from
                        // the deposit transaction's pay rules. The button goes to ASO signing when
                        // the model needs it, and otherwise confirms.
                        case 10: {
                            SpannableStringBuilder strMessage = new SpannableStringBuilder();
                            strMessage.append(getString(R.string.sb_deposit_confirm_dialog_header));
                            if (strMessage.length() > 0) {
                                strMessage.append("\n");
                            }
                            strMessage.append(getString(R.string.name)).append("\uff1a");
                            // An empty name shows the unknown-name text for the order's source.
                            if (sabm.getReceiver().strName.length() > 0) {
                                strMessage.append(sabm.getReceiver().strName
                                        + sabm.getReceiver().getGenderProcessedTitle(context));
                            } else {
                                strMessage.append(AmstUtils.getNameUnknownString(context, sabm.getOrder().eOrderFrom));
                            }
                            if (strMessage.length() > 0) {
                                strMessage.append("\n");
                            }
                            strMessage.append(getString(R.string.phone)).append("\uff1a");
                            int iStart = strMessage.length();
                            String primaryPhone = sabm.getReceiver().getPrimaryPhone();
                            if (primaryPhone.length() > 0) {
                                strMessage.append(primaryPhone)
                                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                iStart, primaryPhone.length() + iStart, 0);
                            }
                            if (strMessage.length() > 0) {
                                strMessage.append("\n");
                            }
                            strMessage.append(getString(R.string.ocb_people)).append("\uff1a");
                            AmstUtils.GeneratePeopleText(context, strMessage,
                                    sabm.getOrder().iTotalPeople - sabm.getOrder().iChild,
                                    sabm.getOrder().iChild,
                                    sabm.getOrder().iBabySeat,
                                    ContextCompat.getColor(context, R.color.sm_orange));
                            if (strMessage.length() > 0) {
                                strMessage.append("\n");
                            }
                            strMessage.append(getString(R.string.ocb_duetime))
                                    .append("\uff1a")
                                    .append(StoreAppUtils.formattedEricStyleDate(sabm.getDueDate(), true, true));
                            // Only a deposit transaction of type REQUEST is summarised; without
                            // one a placeholder line is shown.
                            StoreAppTransaction transaction = sabm.getOrder().getTransaction("deposit", EnumTransactionType.REQUEST);
                            if (transaction != null) {
                                if (strMessage.length() > 0) {
                                    strMessage.append("\n");
                                }
                                strMessage.append(getString(R.string.sb_deposit_title)).append("\uff1a").append(" ");
                                iStart = strMessage.length();
                                String strAmount = String.valueOf(transaction.dAmount.intValue());
                                if (strAmount.length() > 0) {
                                    strMessage.append(strAmount)
                                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                    iStart, strAmount.length() + iStart, 0);
                                }
                                strMessage.append(getString(R.string.amst_ntd_unit));
                                PayRule depositRule = transaction.ilhmPayRule.get("deposit");
                                if (depositRule != null) {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.smprf_deposit_deadline_title))
                                            .append("\uff1a")
                                            .append(StoreAppUtils.formattedEricStyleDate(depositRule.cDeadline, true, true));
                                }
                                PayRule generalFeeRule = transaction.ilhmPayRule.get("general_fee");
                                // A general fee of 0 or less shows the no-general-fee text
                                // instead.
                                if (generalFeeRule != null && generalFeeRule.dValue > 0.0) {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_general_fee_title)).append("\uff1a").append(" ");
                                    iStart = strMessage.length();
                                    String strFee = String.valueOf(generalFeeRule.dValue.intValue());
                                    strMessage.append(strFee)
                                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                    iStart, strFee.length() + iStart, 0);
                                    strMessage.append(getString(R.string.amst_ntd_unit));
                                } else {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_no_general_fee_title));
                                }
                                PayRule cancelFeeRule = transaction.ilhmPayRule.get("cancel_fee");
                                if (cancelFeeRule != null) {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_cancel_deadline_title))
                                            .append("\uff1a")
                                            .append(StoreAppUtils.formattedEricStyleDate(cancelFeeRule.cDeadline, true, true));
                                    // A cancel fee of 0 falls back to showing the general fee, if
                                    // there is one, or else the no-cancel-fee text.
                                    if (cancelFeeRule.dValue > 0.0) {
                                        if (strMessage.length() > 0) {
                                            strMessage.append("\n");
                                        }
                                        strMessage.append(getString(R.string.sb_cancel_fee_title)).append(" ");
                                        iStart = strMessage.length();
                                        String strFee = String.valueOf(cancelFeeRule.dValue.intValue());
                                        strMessage.append(strFee)
                                                .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                        iStart, strFee.length() + iStart, 0);
                                        strMessage.append(getString(R.string.amst_ntd_unit));
                                    } else {
                                        if (strMessage.length() > 0) {
                                            strMessage.append("\n");
                                        }
                                        if (generalFeeRule != null && generalFeeRule.dValue > 0.0) {
                                            strMessage.append(getString(R.string.sb_cancel_fee_general_fee_only_title)).append(" ");
                                            iStart = strMessage.length();
                                            String strFee = String.valueOf(generalFeeRule.dValue.intValue());
                                            strMessage.append(strFee)
                                                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                            iStart, strFee.length() + iStart, 0);
                                            strMessage.append(getString(R.string.amst_ntd_unit));
                                        } else {
                                            strMessage.append(getString(R.string.sb_no_cancel_fee_title));
                                        }
                                    }
                                }
                                PayRule noshowFeeRule = transaction.ilhmPayRule.get("noshow_fee");
                                if (noshowFeeRule != null && noshowFeeRule.dValue > 0.0) {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_noshow_fee_title)).append(" ");
                                    iStart = strMessage.length();
                                    // The no-show fee is computed by the rule from the party size
                                    // and the deposit amount, then cut to whole units.
                                    String strFee = String.valueOf(noshowFeeRule.getFee(sabm.getTotalPeople(), transaction.dAmount).intValue());
                                    strMessage.append(strFee)
                                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                    iStart, strFee.length() + iStart, 0);
                                    strMessage.append(getString(R.string.amst_ntd_unit));
                                } else {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_no_noshow_fee_title));
                                }
                            } else {
                                if (strMessage.length() > 0) {
                                    strMessage.append("\n");
                                }
                                strMessage.append("No deposit setting...?");
                            }
                            String strOk = getString(R.string.ok);
                            String strButton = sabm.checkNeedASO() ? getString(R.string.sb_cnf_aso) : strOk;
                            StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context, getString(R.string.warning),
                                    strMessage, strButton, true, new HintDialogEvent() {
                                @Override
                                public void doConfirm() {
                                    // ASO signing receives the same model through the carried
                                    // slot.
                                    if (sabm.checkNeedASO()) {
                                        StoreAppBookingModel.setCarriedModel(sabm);
                                        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerASOFragment.class.getName());
                                        intent.putExtra(StoreManagerASOFragment.EOpMode.class.getName(),
                                                StoreManagerASOFragment.EOpMode.SIGNING.ordinal());
                                        context.startActivity(intent);
                                    } else {
                                        sabm.confirm(sabm.getState());
                                    }
                                }
                            });
                            ssd.setDesc1TextGravity(Gravity.LEFT);
                            ssd.setTv1Visibility(View.GONE);
                            ssd.show();
                            break;
                        }

                        // 7 reports a result, given in msg.obj either as a ready string or as a
                        // response code. Finished actions set bConfirm, and most of them also set
                        // the navigation from JudgeBackToBookingDoneOrBookingList.
                        case 7:
                            if (msg.obj instanceof String) {
                                strText = (String) msg.obj;
                            } else if(msg.obj instanceof Integer){
                                Integer iErrId = (Integer) msg.obj;
                                // values()[iErrId] throws for a code outside EnumResponseCode. A
                                // code not handled below leaves strText empty.
                                switch(StoreAppBookingModel.EnumResponseCode.values()[iErrId]) {
                                    case ERR_PLEASE_ENTER_NAME:
                                        strText = context.getString(R.string.pleaseentername);
                                        break;
                                    case ERR_PLEASE_ENTER_PHONE:
                                        strText = context.getString(R.string.pleaseenterphone);
                                        break;
                                    case ERR_PLEASE_ENTER_CORRECT_PHONE:
                                        strText = context.getString(R.string.amst_co_pleaseinputcorrectphone);
                                        break;
                                    case ERR_PLEASE_SELECT_GENDER:
                                        strText = context.getString(R.string.pleaseselectgender);
                                        break;
                                    case ERR_CHOOSED_ACCEPTING_SEATS:
                                        strText = context.getString(R.string.sb_choosedacceptingseats);
                                        break;
                                    case ERR_PLEASE_SET_SEAT:
                                        strText = context.getString(R.string.sb_pleasesetseat);
                                        break;

                                    case CANDIDATE_REGISTERED:
                                        strText = context.getString(R.string.sb_candidateregisterdone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case PHONEBOOKING_DONE:
                                        strText = context.getString(R.string.sb_bookingphonedone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case RESERVATION_RESPONSED:
                                        strText = context.getString(R.string.sb_bookingreserveactiondone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case WALKIN_REGISTERED:
                                        strText = context.getString(R.string.sb_walkinregisterdone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case WALKIN_ACCEPTED:
                                        strText = context.getString(R.string.sb_bookingwalkinactiondone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case ORDERCHANGE_DONE:
                                        strText = context.getString(R.string.sb_orderchangedone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case ORDERSTATE_ACCEPTED:
                                        strText = context.getString(R.string.sb_bookingwalkinactiondone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case SENDORDERCANCEL_DONE:
                                        strText = context.getString(R.string.sb_ordercanceldone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case ORDERSTATE_DONE:
                                        strText = context.getString(R.string.orderstate_done);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    // A sent warning response shows only the toast and stays on
                                    // this screen.
                                    case SENDWARNRESPONSE_DONE:
                                        strText = context.getString(R.string.sb_sendwarnrequestdone);
                                        bConfirm = true;
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // finished actions only show a toast, errors show a dialog
                            if (bConfirm) {
                                // The toast needs the fragment attached, but the navigation runs
                                // either way.
                                if (isAdded()) {
                                    AmstUtils.showEricStyleToast(context, strText);
                                }
                                if (hintDialogEvent != null) {
                                    hintDialogEvent.doConfirm();
                                }
                                break;
                            }
                            // Errors show a warning dialog; its event is null for every error
                            // code.
                            if (isAdded()) {
                                new StoreManagerSelectDialog(context, getString(R.string.warning), strText,
                                        getString(R.string.ok), true, hintDialogEvent).show();
                            }
                            break;

                        // 23 leaves the screen: step 3 returns to the main activity, clearing the
                        // step screens above it, and other modes finish.
                        case 23:
                            if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {
                                Intent intentMainActivity = new Intent(context, MyApplication.MainActivityClass);
                                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intentMainActivity);
                                break;
                            }
                            context.finish();
                            break;

                        default:
                            break;
                    }
                    break;
                }
            }

        }
    }

    /**
     * Advances the flow according to the mode. Step 1 needs an hour picked, aligns the lot time
     * with the day's standard duration and opens step 2 with the carried model. Step 2 needs a
     * slot and opens step 3 the same way. Step 3 saves the form, moving the due date where
     * allowed, checks the contact and sends the order. Editing saves and updates only when
     * editable.
     */
    private void next() {
        switch (eOpMode) {
            case NEWBOOKINGSTEP1: {
                //第一步：選日期，如果還沒選時間，就不往下走
                if (!hourSlotModel.isSelected())  {
                    if (eOpMode!=EOpMode.NEWBOOKINGSTEP1 && isAdded())
                        new StoreManagerSelectDialog(context, getString(R.string.pleaseselecttimeslot), getString(R.string.ok), false, null).show() ;
                    break ;
                }
                // The day's standard duration replaces the lot time only when it differs from seat
                // management's default; a 150-minute day with a 120-minute default sets 150.
                WorkdayFilter wf = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
                if (wf!=null) {
                    int iBookingLotTime = wf.getStandardDurationMinutes();
                    if (iBookingLotTime != storeAppSeatManagement.getStoreDefaultBookingLotTime()) {
                        sabm.setBookingLotTime(iBookingLotTime);
                    }
                }
                // Each step is a new activity; the model travels through the carried slot and is
                // read back in the next onCreate.
                StoreAppBookingModel.setCarriedModel(sabm);
                Intent intentOuterActivity = new Intent(context, StoreAppFragmentActivity.class);
                intentOuterActivity.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                intentOuterActivity.putExtra(EOpMode.class.getName(), EOpMode.NEWBOOKINGSTEP2.ordinal())  ;
                context.startActivity(intentOuterActivity);
                break ;
            }
            case NEWBOOKINGSTEP2: {
                // Without a picked slot, a dialog asks for one and nothing advances.
                if (timeSlotModel.getLastSelectedBkTimeVsPreservedSeats()==null) {
                    if (isAdded())
                        new StoreManagerSelectDialog(context, getString(R.string.pleaseselecttimeslot), getString(R.string.ok), false, null).show() ;
                    break ;
                }
                StoreAppBookingModel.setCarriedModel(sabm);
                Intent intentOuterActivity = new Intent(context, StoreAppFragmentActivity.class);
                intentOuterActivity.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                intentOuterActivity.putExtra(EOpMode.class.getName(), EOpMode.NEWBOOKINGSTEP3.ordinal())  ;
                context.startActivity(intentOuterActivity);
                break ;
            }
            case NEWBOOKINGSTEP3:
                setOrderdata(true);
                // When the model's input check fails, nothing is sent here.
                if (sabm.TestInputedUserInfo()) {
                    sabm.ProcessSendOrder();
                }
                break ;
            default:
                if (bEditable) {
                    setOrderdata(true);
                    sabm.ProcessUpdateOrder();
                }
                break ;
        }
    }

    /**
     * Scrolls the strip so that the cell's left edge sits at the middle of the screen: x = left -
     * screen width / 2. A left of 900 on a 1080 px screen scrolls to 360.
     */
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
            int x = v.getLeft() - dm.widthPixels / 2;
            hsv.smoothScrollTo(x, 0);
        }
    }

    /**
     * Checks the tapped day, unchecks the previous one, and sets the due date's year and day. A
     * new order in step 1 gets the store's default lot and buffer times for that day. The minute
     * tick then sends the reference date again. Tapping the checked day again only refreshes the
     * status bar. Either way the strip scrolls to the cell 100 ms later.
     */
    private class ChoosedDateOnClickListener implements View.OnClickListener {
        public SMCellDayView smcdv_lastchecked;

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof SMCellDayView) {
                SMCellDayView smcdv = (SMCellDayView) v.getTag();
                smcdv.setChecked(true);
                // A different cell only; tapping the checked one again does not move the due date.
                if (smcdv != smcdv_lastchecked) {
                    if (smcdv_lastchecked != null)
                        smcdv_lastchecked.setChecked(false);
                    smcdv_lastchecked = smcdv;
                    Calendar c = null;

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

                        perMinuteRefreshHandler.sendEmptyMessage(0);
                    }
                } else {
                    refreshStatusBar();
                }
                // Delayed so that the scroll uses the cell's position after layout.
                hsv_hourarea.postDelayed(new SmoothScrollRunnable(hsv_hourarea, v), 100);
            }
        }
    }

    /**
     * Watches the receiver phone. For new orders only, a valid phone that differs from the last
     * one starts a history lookup. Otherwise a change in length clears the receiver's emails and
     * turns email notices off, except for RwG orders or receivers with a user main id. The form is
     * always copied back to the model afterwards.
     */
    private class EtPhoneTextWatcher implements TextWatcher {
        /**
         * Last trimmed phone seen; comparing against it avoids a second lookup for the same
         * number.
         */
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
                    // Only a receiver with iUserMainId below 0 and no email yet triggers the
                    // lookup.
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
            // Stored trimmed, so formatting characters alone do not count as a change.
            oldstr = snewest;
        }
    }

    /**
     * Pages of contact forms: page 0 edits the order's receiver, page 1 its issuer. Each view's
     * tag is its ReceiverInfoHolder, which the rest of the fragment reads through
     * vp_receiver.getChildAt(i).
     */
    public class ReceiverInfoPagerAdapter extends PagerAdapter {
        private Activity context;
        private StoreAppOrder order;
        private ArrayList<View> alView = new ArrayList<View>();
        /**
         * Last position measured by setPrimaryItem; -1 forces the first measure.
         */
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

        /**
         * A page whose index is at or beyond the current count is dropped, such as the issuer page
         * when the count falls to 1. Views not in alView are kept.
         */
        @Override
        public int getItemPosition(Object object) {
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
            for (int i = EnumGender.Other1.ordinal(); i < EnumGender.values().length; i++) {
                eg = EnumGender.values()[i];
                strGenders.add(eg.getLocalizedString(context));
            }
            // The issuer is created on demand, with the order's store and brand fields.
            if (position != 0) {
                if (order.mIssuer == null) {
                    order.mIssuer = new StoreAppGeneralUserInfo(EnumContactType.ISSUER);
                    order.mIssuer.strStoreId = order.strStoreId;
                    order.mIssuer.strBrandName = order.strBrandName;
                    order.mIssuer.strStoreName = order.strStoreName;
                }
                rih = new ReceiverInfoHolder(context, v, order.mIssuer, ofcl_for_refresh, okl_for_refresh, null);
            } else {
                // A missing receiver is created blank in steps 1 and 2, and otherwise cloned from
                // mOrderFrom.
                if (order.mReceiver == null) {
                    if (eOpMode == EOpMode.NEWBOOKINGSTEP1 || eOpMode == EOpMode.NEWBOOKINGSTEP2) {
                        order.mReceiver = new StoreAppGeneralUserInfo(EnumContactType.RECEIVER);
                        order.mReceiver.strStoreId = order.strStoreId;
                        order.mReceiver.strBrandName = order.strBrandName;
                        order.mReceiver.strStoreName = order.strStoreName;
                    } else {
                        order.mReceiver = order.mOrderFrom.clone();
                    }
                }
                // Only the receiver page gets the phone watcher; both pages get the shared focus
                // and key listeners.
                rih = new ReceiverInfoHolder(context, v, order.mReceiver, ofcl_for_refresh, okl_for_refresh, etPhoneTextWatcher);
            }
            rih.setEditable(bEditable);
            v.setTag(rih);

            container.addView(v);
            // alView only grows, holding each created view once for getItemPosition.
            if (alView.contains(v) == false)
                alView.add(v);

            return v;

        }

        @Override
        public int getCount() {
            // One page when the function_no_issuer_mode string resource is "true" in any letter
            // case, or for walk-in orders; two pages otherwise.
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

            // Measures again only when the primary page changes; the container must be a
            // WrapHeightViewPager.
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

    /**
     * Saves the remarks on every focus change, then runs the shared refresh with the same
     * arguments.
     */
    private class Et_Remarks_Ofcl implements View.OnFocusChangeListener {
        private EditText et;

        public Et_Remarks_Ofcl(EditText et) {
            this.et = et;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            sabm.setOrderRemarks(et.getText().toString());
            ofcl_for_refresh.onFocusChange(v, hasFocus);
        }
    }

    private class UserMainDialogHandler extends Handler {
        public UserMainDialogHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof String) {
                String str = (String) msg.obj;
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

    /**
     * Picker of the emails found for the phone, sized at 90 % of the screen width and 80 % of its
     * height. Tapping a row sends its email as msg.obj with what 0 to the given handler and closes
     * the picker; the cancel icon closes it without sending.
     */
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
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    (int) (metrics.widthPixels * 0.9),
                    (int) (metrics.heightPixels * 0.8)
            );

            setContentView(contentView, layoutParams);
            setCancelable(isCancelable);
            ivCancel = (ImageView) contentView.findViewById(R.id.ivCancel);
            ivCancel.setOnClickListener(this);
            cb_sms = (CheckBox) contentView.findViewById(R.id.cb_sms);
            // The SMS box is for display only.
            cb_sms.setEnabled(false);
            rv = (RecyclerView) contentView.findViewById(R.id.rv);
            layoutManager = new LinearLayoutManager(this.context);
            rv.setLayoutManager(layoutManager);
            DividerItemDecoration did = new DividerItemDecoration(rv.getContext(), layoutManager.getOrientation());
            rv.addItemDecoration(did);
            // Stored in the fragment's umra field, so the latest dialog's adapter replaces any
            // earlier one.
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
                    dismiss();
                }
            });
            // The value passed as strSelectedUserMainPhone marks the selected row; onClick passes
            // the receiver's email here.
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

    /**
     * Receives the phone history lookup. LOADING_DATA shows a loading notice. LOAD_DONE collects
     * every enabled, valid email from the users found. It fills the first one into a receiver
     * without a user main id or email and turns email notices on, and with more than one match the
     * notice row opens the picker. Failures and no network only hide the change link and copy the
     * form.
     */
    private class UserMainHandler extends Handler {
        public UserMainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() == true || context.isDestroyed() == true)
                return;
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
                        // The previous result is dropped even when the new list is empty.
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
                                    if (cm.eType == EnumContactMethod.EMAIL && Pattern.matches(emailRegex, cm.param1) == true && cm.eEnabled == EnumYesNo.YES) {
                                        lhsUserMainQueryResult.add(cm.param1);
                                        if (cm_tobeChecked == null)
                                            cm_tobeChecked = cm;
                                        // Counts matches, not distinct addresses: the same email
                                        // on two records counts as 2 and enables the picker,
                                        // though the set holds one entry.
                                        iCount++;
                                    }
                                }
                            }

                            StoreAppGeneralUserInfo sagui_currentreceiver = sabm.getReceiver();
                            // Auto-fill happens only when the receiver has iUserMainId below 0 and
                            // no email yet.
                            if (sagui_currentreceiver.iUserMainId < 0 && sagui_currentreceiver.getContactMethod(EnumContactMethod.EMAIL).length() == 0 && cm_tobeChecked != null) {
                                sagui_currentreceiver.setContactMethod(EnumContactMethod.EMAIL, cm_tobeChecked.param1);
                                sabm.getOrder().eEmailNoti = EnumYesNo.YES;
                            }


                            if (iCount > 1) {
                                tv_changenoticesendvia.setVisibility(View.VISIBLE);
                                if (fl_noticesend != null) {
                                    if (storeAppBookingInfoFragment != null)
                                        fl_noticesend.setOnClickListener(storeAppBookingInfoFragment);
                                }
                            } else {
                                // With one match or none, the row no longer opens the picker.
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

    /**
     * Clears bClearTimeCheckedOnce on its first message.
     */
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
