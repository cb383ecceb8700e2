/*
 * Runs a store manager's booking screen: a root container that swaps between a booking list and a
 * seat status child fragment, a left drawer that holds a day list and view-switch buttons, and a
 * message icon with a badge. onCreate resolves the shared data engine, the title and the current
 * date, and onCreateView inflates the layout once and reuses it afterwards. Clicks and activity
 * results do not swap fragments directly; they post to main-looper Handlers, which call the
 * matching switch method on the UI thread. Date and filter choices are written into
 * dataEngine.mNowSearchCondition and passed on to every added child fragment. refreshUI redraws
 * the drawer controls from isInSeatStatus, the store's features and the operator sign-in state.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.EnumActivityResultCode;
import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.ImChangeBadgeHandler;
import com.fendevan.storeapp.handlers.InputWindowsSwitchHandler;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.listeners.ToCalendarOnClickListener;
import com.fendevan.storeapp.listeners.ToCancelListOnClickListener;
import com.fendevan.storeapp.listeners.ToStoreManagerIMOnClickListener;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles back presses from the host, clicks on its own views, and refreshes posted through
 * refreshUIHandler, which is built around this Refreshable.
 */
public class StoreManagerBookingFragment extends Fragment
		implements
        FragmentOnBackPressedListener,
		View.OnClickListener,
        Refreshable {

	private static final String TAG = StoreManagerBookingFragment.class.getSimpleName();
	/**
	 * Argument key for the title in onCreate; the same key carries the title in the search intent
	 * built in onClick.
	 */
	public static String TITLE = "title";
    public static StoreManagerBookingFragment instance;
	/**
	 * The host activity, captured in onCreate and used as the Context for every view, intent and
	 * preference call below.
	 */
	private FragmentActivity context;
	/**
	 * Engine returned by GetInstance; its mNowSearchCondition holds the date, status filter and
	 * search text that child fragments share, and onDestroy clears the text and date.
	 */
	private StoreAppCustomInfoProcessEngine dataEngine;
	private ContentResolver resolver;
	private SharedPreferencesSettings mShared;
	/**
	 * Built in onCreate around refreshUIHandler; onStop unregisters it together with the message
	 * table observer.
	 */
	private DBContentObserver orderTableContentObserver;
    /**
     * Stays null until initUI builds it around the badge handler, so onStart registers it only
     * after the view has been set up.
     */
    private DBContentObserver imTableContentObserver;
	private RefreshUIHandler refreshUIHandler;
	private View contentView = null;
	private FrameLayout fl_nv_right_function;
	private TextView nv_title;
	private TextView nv_right_function;
	private TextView nv_left_function;
	private String strTitle = "";
	/**
	 * Guard that drops a click arriving while another one is still in onClick; onResume also
	 * resets it.
	 */
	private Boolean bRunningLastclick = false;
	/**
	 * Registered through setDayListScrollToFirstHandler and messaged each time the drawer closes.
	 */
	private Handler dayListScrollToFirstHandler = null;
	private ToBookingListHandler toBookingListHandler = new ToBookingListHandler();
	private ToSeatStatusHandler toSeatStatusHandler = new ToSeatStatusHandler();
	private ToGrandInterfaceHandler toGrandInterfaceHandler = new ToGrandInterfaceHandler();
    private FragmentManager childFragmentManager;
	/**
	 * Current booking date in the store's time zone. CHOOSE_CALENDAR updates it in place with
	 * setTimeInMillis, so the same object handed to ToCalendarOnClickListener in initUI always
	 * holds the chosen date.
	 */
	private Calendar cDate = null;
	/**
	 * Starts as this fragment's own trash slot; refreshUI replaces it with the one inside the
	 * drawer's day list when that one exists.
	 */
	FrameLayout fl_ld_trash;


    private DrawerLayout mDrawerLayout;
	// left drawer layout
	private RelativeLayout sm_booking_main_drawer;
	private RadioButton rb_tonowtableview;
	private RadioButton rb_tobookinglistview;
	private RadioButton rb_tograndinterface;

	private TextView tv_statusbar;
	private TextView tv_toseatstatus;

    /**
     * Created once in initUI; onPause removes its pending messages, and refreshUI messages it to
     * update the badge.
     */
    private ImChangeBadgeHandler imChangeBadgeHandler;
    private InputWindowsSwitchHandler inputWindowsSwitchHandler;
    private boolean selfMaintainedImeShowHideStatus = false;

    /**
     * Opens StoreAppFragmentActivity hosting StoreManagerASOFragment; refreshUI puts it on the
     * trash slot when eAsoMode is YES.
     */
    private class ToAsoOnClickListener implements View.OnClickListener {
        private Activity context;

        public ToAsoOnClickListener(Activity context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerASOFragment.class.getName());
            // Calls the outer fragment's startActivity, so the stored context only builds the
            // Intent.
            startActivity(intent);
        }
    }

    /**
     * True while fl_root shows the seat status fragment. It decides which radio button refreshUI
     * checks and which class the adapter's default page hosts.
     */
    private boolean isInSeatStatus = false;

	/**
	 * When the engine has no mStoreAppCustomInfo, the host is sent back home and finished, and
	 * cDate stays null.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		// the dataEngine from HomeActivity must set before start booking
		// activity
		this.dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(this.context);
		this.resolver = this.context.getContentResolver();
		this.mShared = new SharedPreferencesSettings(this.context);
		this.refreshUIHandler = new RefreshUIHandler(this);
		this.orderTableContentObserver = new DBContentObserver(refreshUIHandler);
		childFragmentManager = this.getChildFragmentManager();
		Bundle extras = getArguments();
		if (extras != null) {
			strTitle = extras.getString(TITLE, "");
		}
		// With no title argument, the title becomes the store name, a full-width colon, and the
		// user's name.
		if (strTitle.length() == 0) {
			StoreAppGeneralUserInfo mUserInfo = StoreAppUtils.getMyUserInfo(context);
			strTitle = mUserInfo.strStoreName + "：" + mUserInfo.strName;
		}

        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
        } else {
            cDate = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated only on the first call; later calls reuse the same view tree and
		// keep its child fragments and listeners.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.storeapp_bookingfragment, container, false);
            // Repeats the onCreate check because onCreateView can still run after finish(); initUI
            // is skipped, so the returned view gets no listeners.
            if (dataEngine.mStoreAppCustomInfo == null) {
                context.finish();
                return contentView;
            }

			initUI();
		} else {
			// A reused view must be detached from its old parent before it is returned again; the
			// parent is cast to FrameLayout to do this.
			if (contentView.getParent() != null) {
				((FrameLayout) contentView.getParent()).removeAllViews();
			}
		}

		new HashMap<>();
       return contentView;
	}


    @Override
    public void onStart() {
        super.onStart();
		// Watches the instant message table URI and every URI below it (notifyForDescendants true)
		// so new messages reach the badge handler.
		if (imTableContentObserver != null) {
			resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), true, imTableContentObserver);
		}

        // Passes null to setCarriedModel each time the screen starts.
        StoreAppBookingModel.setCarriedModel(null);
    }

	@Override
	public void onResume() {
		super.onResume();

		// Signs the current operator out when too much time has passed since cLastAso. Example:
		// with iASOAutoLogoutMinutes 30 and cLastAso 45 minutes ago, 45 > 30 clears strSignInOpUid
		// and saves it. toMinutes truncates, so 30 min 59 s counts as 30 and keeps the sign-in.
		StoreAppGeneralUserInfo mUserInfo = StoreAppUtils.getMyUserInfo(context);
		StoreAppGeneralUserInfo mOpUserInfo = mUserInfo.ilhmOps.get(mUserInfo.strSignInOpUid);
		if (mOpUserInfo != null) {
			if (mOpUserInfo.cLastAso != null) {
				long lastAsoDeltaMinutes = TimeUnit.MILLISECONDS.toMinutes(StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis() - mOpUserInfo.cLastAso.getTimeInMillis());
                if (BuildConfigWrapper.inDebug()) Log.d(TAG, "lastaso delta =" + lastAsoDeltaMinutes);
                if (lastAsoDeltaMinutes > mUserInfo.iASOAutoLogoutMinutes) {
                    mUserInfo.strSignInOpUid = "";
                    StoreAppUtils.updateMyInfo(context, mUserInfo);
                }
			}
            // An operator with no cLastAso is signed out whenever the timeout is positive; a
            // timeout of 0 or less keeps them signed in.
            if (mOpUserInfo.cLastAso == null) {
                if (mUserInfo.iASOAutoLogoutMinutes > 0) {
                    mUserInfo.strSignInOpUid = "";
                    StoreAppUtils.updateMyInfo(context, mUserInfo);
                }
            }
		}

		// Posts a refresh so the drawer controls and badge show the sign-in state that may have
		// changed above.
		this.refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());

		bRunningLastclick = false;
	}

	@Override
	public void onPause() {
        // Removes queued badge updates so none run while the fragment is paused.
        imChangeBadgeHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onStop() {
        // Any exception from these calls is swallowed so super.onStop always runs.
        try {
            resolver.unregisterContentObserver(orderTableContentObserver);
            resolver.unregisterContentObserver(imTableContentObserver);
            AmstUtils.close_soft_keyboard(context);
        } catch (Exception ex) {
        }
		super.onStop();
	}

	@Override
	public void onDestroy() {
        // Dropping the cached view makes the next onCreateView inflate and initialise again.
        contentView = null;
        if (dataEngine != null) {
            dataEngine.mNowSearchCondition.strSearch = "";
            dataEngine.mNowSearchCondition.strDate = "";
        }
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is picked by the parsed resultCode, not the requestCode; every branch except
		// the default leaves the drawer as it is.
		EnumActivityResultCode ePick = EnumActivityResultCode.parse(resultCode);
		switch (ePick) {
		case NONE:
			break;
		case CHOOSE_CALENDAR:
        {
            Bundle b = data.getExtras();
            String strDate = b.getString(STR_DATE, "");
            // Choosing a different day resets the status filter to ALL; choosing the same day
            // keeps it. Day strings are compared case-insensitively.
            if (!dataEngine.mNowSearchCondition.strDate.equalsIgnoreCase(strDate)) {
                dataEngine.mNowSearchCondition.eBookingStatusFilter = EnumBookingStatusFilter.ALL;
            }
            dataEngine.mNowSearchCondition.strDate = strDate;
            // cDate is parsed from the new string in the store time zone, so it matches what
            // mNowSearchCondition now holds.
            cDate.setTimeInMillis(StoreAppUtils.getCalendarFromStr(dataEngine.mNowSearchCondition.strDate, dataEngine.mStoreAppCustomInfo.timeZone).getTimeInMillis());

            // Children that are not added, such as ones being removed, are skipped, so only live
            // lists get the new date.
            List<Fragment> fragmentList = childFragmentManager.getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment != null) {
                        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "CHOOSE_CALENDAR onActivityResult. fragments=" + fragment.getClass().getName());
                        if (fragment.isAdded()) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }

            // Posted after the children have been updated, so the booking list is built from the
            // new date.
            toBookingListHandler.sendEmptyMessage(0);

            break;
        }
		case CHOOSE_FILTER:
        {
            if (data != null) {
                try {
                    // The extra is an index into EnumBookingStatusFilter.values(). A missing extra
                    // gives 0, the first constant, and an index out of range throws, which the
                    // catch absorbs, leaving the filter unchanged.
                    int filterType = data.getIntExtra(EnumActivityResultCode.CHOOSE_FILTER.name(), 0);
                    dataEngine.mNowSearchCondition.eBookingStatusFilter = EnumBookingStatusFilter.values()[filterType];
                } catch (Exception ex) {
                }
            }

            List<Fragment> fragmentList = childFragmentManager.getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment != null) {
                        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "CHOOSE_FILTER onActivityResult. fragments=" + fragment.getClass().getName());
                        if (fragment.isAdded()) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }

            toBookingListHandler.sendEmptyMessage(0);
            break;
        }

        // Only the value 1 switches to seat status. Any other value, including a missing extra
        // (0), switches to the booking list, and null data does nothing.
        case CHOOSE_LIST_MODE:
        {
            if (data != null) {
                try {
                    int listMode = data.getIntExtra(EnumActivityResultCode.CHOOSE_LIST_MODE.name(), 0);
                    // 1 selects the seat status view
                    if (listMode == 1) {
                        toSeatStatusHandler.sendEmptyMessage(0);
                    } else {
                        toBookingListHandler.sendEmptyMessage(0);
                    }
                } catch (Exception ex) {

                }
            }
            break;
        }
        default:
			// Any result code other than the three handled above, and other than NONE, just closes
			// the drawer.
			closeLeftDrawer();
			break;
		}
	}

	@Override
	public boolean fragmentOnBackPressed() {
		boolean res = false;
        // An open drawer takes the back press and closes it; only a closed drawer lets back pop
        // the parent's back stack.
        if (mDrawerLayout.isDrawerOpen(sm_booking_main_drawer)) {
			closeLeftDrawer();
			res = true;
		}
        if (res == false) {
            try {
				// Returns whether an entry was popped, so false lets the host handle back itself.
				// If the pop throws, true is returned and the back press is consumed.
				return getParentFragmentManager().popBackStackImmediate();
            } catch (Exception ex) {
				ex.printStackTrace();
				return true;
            }
        }
        return res;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Most cases only post a Handler message, so the guard covers posting the switch, not the
		// fragment swap that runs later.
		synchronized (bRunningLastclick) {
			if (bRunningLastclick == true) {
				return;
			}
			bRunningLastclick = true;
		}
		switch (id) {
        // The frame around the search icon has the click listener, and both ids lead to the same
        // search step.
        case R.id.fl_nv_right_function:
		case R.id.nv_right_function: {
			boolean bUseIntentToSearch = false;
			if (bUseIntentToSearch == true) {
				Intent intent = new Intent(context, StoreAppFragmentActivity.class);
				intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
				intent.putExtra(TITLE, getString(R.string.smblf_search_title));
				intent.putExtra("enablenavibar", true);
				intent.putExtra(StoreManagerBookingListFragment.EOpMode.class.getName(), StoreManagerBookingListFragment.EOpMode.SEARCH.ordinal());
				startActivity(intent);
			} else {
				pageToSearch();
			}
		}
			break;
		case R.id.nv_left_function: {
			openLeftDrawer();
		}
			break;
		// The drawer's radio button and the seat status text both switch through the same Handler,
		// so either one closes the drawer after swapping.
		case R.id.rb_tonowtableview:
        case R.id.tv_toseatstatus:
		{
			toSeatStatusHandler.sendEmptyMessage(0);
        }
			break;
		case R.id.rb_tobookinglistview:
		case R.id.tv_tobookinglist:
		{

			toBookingListHandler.sendEmptyMessage(0);
        }
			break;
		case R.id.rb_tograndinterface:
        {
			toGrandInterfaceHandler.sendEmptyMessage(0);
        }
			break;
		default:
			break;
		}
		synchronized (bRunningLastclick) {
			bRunningLastclick = false;
		}
	}


    private void initUI() {
		// The fragment's own navigation bar is hidden. The title, menu and search views are still
		// wired up because the same ids are looked up inside the layout.
		contentView.findViewById(R.id.navigationbar).setVisibility(View.GONE);

		nv_title = (TextView) contentView.findViewById(R.id.nv_title);
		nv_title.setBackgroundResource(R.drawable.ring_white);
		nv_title.setCompoundDrawables(null, null, ContextCompat.getDrawable(context, R.drawable.storeapp_category_sort_downarrow), null);
		nv_title.setText(strTitle);
		nv_title.setOnClickListener(this);

		nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
		nv_left_function.setBackgroundResource(R.drawable.icon_menu);
		nv_left_function.setVisibility(View.INVISIBLE);
		nv_left_function.setOnClickListener(this);

		nv_right_function = (TextView) contentView.findViewById(R.id.nv_right_function);
		nv_right_function.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_oinsearch));
		nv_right_function.setVisibility(View.VISIBLE);

        fl_nv_right_function = (FrameLayout) contentView.findViewById(R.id.fl_nv_right_function);
		fl_nv_right_function.setOnClickListener(this);

		{
			Bundle extras = new Bundle();
			extras.putBoolean("enablenavibar", true);
            // The first child is the booking list, which matches isInSeatStatus starting false.
            AmstUtils.FragmentTran(StoreManagerBookingListFragment.class, childFragmentManager, R.id.fl_root, extras);
		}
        mDrawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawer_layout);
        // Half the screen width is passed as the edge size, e.g. 540 px on a 1080 px wide screen.
        AmstUtils.setDrawerEdgeSize(mDrawerLayout, context.getResources().getDisplayMetrics().widthPixels / 2);
		// Set the drawer toggle as the DrawerListener
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(context, mDrawerLayout, null, // no toolbar
				R.string.emptystring, // nav drawer open - description for accessibility
				R.string.emptystring // nav drawer close - description for accessibility
		) {
			// On every close, the day list is asked to scroll back to its first entry if it
			// registered a handler, and the screen is refreshed.
			public void onDrawerClosed(View view) {
				if (dayListScrollToFirstHandler != null) {
					dayListScrollToFirstHandler.sendEmptyMessage(0);
				}
				refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
			}

			public void onDrawerOpened(View drawerView) {
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		sm_booking_main_drawer = (RelativeLayout) contentView.findViewById(R.id.sm_booking_main_drawer);
		{
			// The day list goes into the drawer here; refreshUI later looks for the trash slot
			// inside this container.
			AmstUtils.FragmentTran(StoreManagerDayListFragment.class, childFragmentManager, R.id.fl_left_drawer, null);
		}

		rb_tonowtableview = (RadioButton)sm_booking_main_drawer.findViewById(R.id.rb_tonowtableview);
		rb_tobookinglistview = (RadioButton)sm_booking_main_drawer.findViewById(R.id.rb_tobookinglistview);
		rb_tograndinterface = (RadioButton)sm_booking_main_drawer.findViewById(R.id.rb_tograndinterface);
        View ll_main_drawer_bottom = sm_booking_main_drawer.findViewById(R.id.ll_main_drawer_bottom);
        ll_main_drawer_bottom.setVisibility(View.GONE);

		rb_tonowtableview.setOnClickListener(this);
		rb_tobookinglistview.setOnClickListener(this);
		rb_tograndinterface.setOnClickListener(this);

		tv_statusbar = (TextView)contentView.findViewById(R.id.tv_statusbar);
		tv_statusbar.setVisibility(View.GONE);
        tv_toseatstatus = (TextView)contentView.findViewById(R.id.tv_toseatstatus);
		tv_toseatstatus.setOnClickListener(this);
        TextView tv_tobookinglist = (TextView)contentView.findViewById(R.id.tv_tobookinglist);
		tv_tobookinglist.setOnClickListener(this);

        FrameLayout fl_ld_home = (FrameLayout)contentView.findViewById(R.id.fl_ld_home);
        fl_ld_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmstUtils.ForceReturnToHomeActivity(context);
                context.finish();
            }
        });
        FrameLayout fl_ld_calendar = (FrameLayout)contentView.findViewById(R.id.fl_ld_calendar);
        // Receives the cDate reference, which onActivityResult updates in place.
        fl_ld_calendar.setOnClickListener(new ToCalendarOnClickListener(this.context, cDate));
        fl_ld_trash = (FrameLayout)contentView.findViewById(R.id.fl_ld_trash);
        // Initial action for the trash slot; refreshUI replaces the listener depending on
        // eAsoMode.
        fl_ld_trash.setOnClickListener(new ToCancelListOnClickListener(context));

        FrameLayout fl_ld_msg = (FrameLayout)contentView.findViewById(R.id.fl_ld_msg);
        ImageView iv_ld_msg = (ImageView) contentView.findViewById(R.id.iv_ld_msg);
        fl_ld_msg.setOnClickListener(new ToStoreManagerIMOnClickListener(context));

        inputWindowsSwitchHandler = new InputWindowsSwitchHandler(context);

        // The badge, its handler and the message table observer are built together once; the store
        // id is set only when store info exists.
        if (imChangeBadgeHandler == null) {
            BadgeView newMessages_eventsIoniconBadgeView = new BadgeView(context, iv_ld_msg, true);
            newMessages_eventsIoniconBadgeView.setBadgePosition(2);
            imChangeBadgeHandler = new ImChangeBadgeHandler(this.context, newMessages_eventsIoniconBadgeView);
            if (dataEngine != null && dataEngine.mStoreAppCustomInfo != null) imChangeBadgeHandler.changeStoreId(dataEngine.mStoreAppCustomInfo.getStoreId());
            imTableContentObserver = new DBContentObserver(imChangeBadgeHandler);
        }
	}

	@Override
	public void refreshUI(EnumUICommand command, Object object) {
        // Returns early when detached, because the posted refresh can arrive after the fragment
        // has been removed.
        if (!isAdded()) return;

		// The two view-switch buttons appear only when the store has the table view feature.
		if (dataEngine.mStoreAppCustomInfo.hasSystemFeatureTableView()) {
			rb_tonowtableview.setVisibility(View.VISIBLE);
			rb_tobookinglistview.setVisibility(View.VISIBLE);
		} else {
			rb_tonowtableview.setVisibility(View.GONE);
			rb_tobookinglistview.setVisibility(View.GONE);
		}

        if (isInSeatStatus) {
            rb_tonowtableview.setChecked(true);
            rb_tobookinglistview.setChecked(false);
        } else {
            rb_tonowtableview.setChecked(false);
            rb_tobookinglistview.setChecked(true);
        }

        // The trash slot a user sees is the day list's, in the drawer (this fragment's own bar is hidden).
        View vShownTrash = contentView.findViewById(R.id.fl_left_drawer).findViewById(R.id.fl_ld_trash);
        // The lookup returns null until the day list has built its view; the previous fl_ld_trash
        // is kept in that case.
        if (vShownTrash != null)
            fl_ld_trash = (FrameLayout) vShownTrash;
        ImageView iv_ld_trash = (ImageView) fl_ld_trash.findViewById(R.id.iv_ld_trash);
        int iconWidthHeight = AmstUtils.dipToPixels(context, 28.0F);
        StoreAppGeneralUserInfo mUserInfo = StoreAppUtils.getMyUserInfo(context);
        // With eAsoMode YES the trash slot becomes an operator badge drawn as a 28 dp square: the
        // first character of the signed-in operator's name on that operator's colour, e.g. a name
        // "Staff1" shows "S".
        if (mUserInfo.eAsoMode == EnumYesNo.YES) {
            if (mUserInfo.strSignInOpUid.length() > 0) {
                StoreAppGeneralUserInfo mOpUserInfo = mUserInfo.ilhmOps.get(mUserInfo.strSignInOpUid);
                if (mOpUserInfo != null) {
                    // An empty operator name shows "?".
                    iv_ld_trash.setImageBitmap(AmstUtils.generateRoundRectMaskedTextBitmap(iconWidthHeight, iconWidthHeight, 12, Color.BLACK, mOpUserInfo.iAsoBgColor, Typeface.DEFAULT_BOLD, mOpUserInfo.strName.isEmpty() ? "?" : mOpUserInfo.strName.substring(0, 1)));
                } else {
                    // The stored uid points to no known operator, so it is cleared and saved, and
                    // the neutral "?" badge is drawn.
                    mUserInfo.strSignInOpUid = "";
                    StoreAppUtils.updateMyInfo(context, mUserInfo);
                    iv_ld_trash.setImageBitmap(AmstUtils.generateRoundRectMaskedTextBitmap(iconWidthHeight, iconWidthHeight, 12, Color.BLACK, Color.WHITE, Typeface.DEFAULT_BOLD, "?"));
                }
            } else {
                iv_ld_trash.setImageBitmap(AmstUtils.generateRoundRectMaskedTextBitmap(iconWidthHeight, iconWidthHeight, 12, Color.BLACK, Color.WHITE, Typeface.DEFAULT_BOLD, "?"));
            }
            // The listener is replaced on every refresh, so a change of eAsoMode takes effect at
            // the next refresh.
            fl_ld_trash.setOnClickListener(new ToAsoOnClickListener(context));
        } else {
            iv_ld_trash.setImageResource(R.drawable.icon_daylist_3_def);
            fl_ld_trash.setOnClickListener(new ToCancelListOnClickListener(context));
        }

        if (imChangeBadgeHandler != null) imChangeBadgeHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
	}

	/**
	 * Runs on the main looper, so any message, whatever its what value, swaps fragments on the UI
	 * thread.
	 */
	private class ToBookingListHandler extends Handler {
		public ToBookingListHandler() {
			super(Looper.getMainLooper());
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            toBookingListOnClick();
		}
	}

	/**
	 * Public entry used by other screens; it goes through the Handler like a click does.
	 */
	public void toBookingList() {
		toBookingListHandler.sendEmptyMessage(0);
	}

	/**
	 * Replaces fl_root with a new booking list, clears the seat status flag and closes the drawer.
	 */
	private void toBookingListOnClick() {
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "childFragmentManager.getBackStackEntryCount()=" + childFragmentManager.getBackStackEntryCount());
		Bundle extras = new Bundle();
		extras.putBoolean("enablenavibar", true);
        AmstUtils.FragmentTran(StoreManagerBookingListFragment.class, childFragmentManager, R.id.fl_root, extras);
        isInSeatStatus = false;
		closeLeftDrawer();
	}

	/**
	 * Main-looper Handler whose messages always switch fl_root to seat status.
	 */
	private class ToSeatStatusHandler extends Handler {
		public ToSeatStatusHandler() {
			super(Looper.getMainLooper());
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            toSeatStatusOnClick();
		}
	}

	public void toSeatStatus() {
		toSeatStatusHandler.sendEmptyMessage(0);
	}

	private void toSeatStatusOnClick() {
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "childFragmentManager.getBackStackEntryCount()=" + childFragmentManager.getBackStackEntryCount());
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "childFragmentManager.getBackStackEntryCount()=" + childFragmentManager.getBackStackEntryCount());
        Bundle extras = new Bundle();
        extras.putBoolean("enablenavibar", true);
        extras.putBoolean("resetsabm", true);
        // Besides the navigation bar flag, the seat status fragment gets resetsabm set to true.
        AmstUtils.FragmentTran(StoreManagerSeatStatusFragment.class, childFragmentManager, R.id.fl_root, extras);
		// Unlike the booking list switch, this one also sets the title to the seat status text.
		nv_title.setText(getString(R.string.sb_seatstatus_title));
        isInSeatStatus = true;
		closeLeftDrawer();
	}

	/**
	 * Main-looper Handler whose messages always start the grand interface screen.
	 */
	private class ToGrandInterfaceHandler extends Handler {
		public ToGrandInterfaceHandler() {
			super(Looper.getMainLooper());
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            toGrandInterfaceOnClick();
		}
	}

	/**
	 * How the screen is launched depends on the host class: StoreAppFragmentActivity launches it
	 * through its own method, StoreManagerBookingFragmentActivity uses its static launcher, and
	 * any other host only shows a toast. The drawer is closed in every case.
	 */
	private void toGrandInterfaceOnClick() {
		Intent intent01 = new Intent(context, StoreAppGrandInterfaceFragmentActivity.class);
		if (context instanceof StoreAppFragmentActivity) {
			((StoreAppFragmentActivity)context).launchForActivityResult(intent01);
		} else if (context instanceof StoreManagerBookingFragmentActivity) {
			StoreManagerBookingFragmentActivity.activityResultLauncher.launch(intent01);
		} else {
			StoreAppUtils.showToast(context, "Not allowed for normal activity...");
		}
		closeLeftDrawer();
	}

	/**
	 * Lets the day list register the Handler that the drawer's close callback messages.
	 */
	public void setDayListScrollToFirstHandler(Handler dayListScrollToFirstHandler) {
		this.dayListScrollToFirstHandler = dayListScrollToFirstHandler;
	}

	/** Opens the left drawer */
	public void openLeftDrawer() {
        // Needs initUI to have run, since mDrawerLayout and the drawer view are assigned there.
        mDrawerLayout.openDrawer(sm_booking_main_drawer);
	}

	/** Closes the left drawer */
	public void closeLeftDrawer() {
        mDrawerLayout.closeDrawer(sm_booking_main_drawer);
	}

	public TextView getNavTitleBar_notused() {
		return nv_title;
	}

	public TextView getStatusBar_notused() {
		return tv_statusbar;
	}

	public boolean setPagerToMainPage() {
		return false;
	}


	public static int DEFAULT_PAGE = 0;
	/**
	 * SEARCH_PAGE is derived as 0 + 1 = 1, the first search page in BookingPagerAdapter.
	 */
	public static int SEARCH_PAGE = DEFAULT_PAGE + 1;
	/**
	 * Extra key holding the chosen day string in CHOOSE_CALENDAR results.
	 */
	public static String STR_DATE = "str_date";
	private BookingPagerAdapter bookingPagerAdapter;
	private ViewPager2 viewPager;

	public void pageNext() {

	}

	public void pageToSearch() {

	}

	/**
	 * Builds three pages and records each created fragment by position in registeredFragments.
	 * Entries are never removed, so recreating a page overwrites its slot.
	 */
	public class BookingPagerAdapter extends FragmentStateAdapter {

		SparseArray<Fragment> registeredFragments = new SparseArray<>();

		public BookingPagerAdapter(FragmentActivity fa) {
			super(fa);
		}

		public Fragment getRegisteredFragment(int position) {
			return registeredFragments.get(position);
		}

		@Override
		public Fragment createFragment(int position) {
			Bundle args = new Bundle();
			switch (position) {
				case 1: {
					// The day is formatted with the device's default time zone and locale in
					// yyyy-MM-dd form.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					args.putInt(StoreManagerBookingListFragment.EOpMode.class.getName(), StoreManagerBookingListFragment.EOpMode.SEARCH.ordinal());
					args.putBoolean("enablenavibar", false);
					args.putBoolean("inputnumberonly", true);
					args.putString("locatedate", simpleDateFormat.format(cDate.getTime()));
					Fragment tmpFragment = new StoreManagerBookingListFragment();
					tmpFragment.setArguments(args);
					registeredFragments.put(position, tmpFragment);
					return tmpFragment;
				}
				case 2: {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					args.putInt(StoreManagerBookingListFragment.EOpMode.class.getName(), StoreManagerBookingListFragment.EOpMode.SEARCH.ordinal());
					args.putBoolean("enablenavibar", false);
					args.putBoolean("inputnumberonly", false);
					args.putString("locatedate", simpleDateFormat.format(cDate.getTime()));
					Fragment tmpFragment = new StoreManagerBookingListFragment();
					tmpFragment.setArguments(args);
					registeredFragments.put(position, tmpFragment);
					return tmpFragment;
				}
				default:
					Fragment tmp = null;
					// The hosted class is fixed when the page is created, so changing
					// isInSeatStatus later does not change an existing default page.
					if (isInSeatStatus) {
						args.putString(StoreManagerEmptyFragment.FRAGMENTCLASSNAME, StoreManagerSeatStatusFragment.class.getName());
					} else {
						args.putString(StoreManagerEmptyFragment.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
					}
					args.putBoolean("enablenavibar", true);
					tmp = new StoreManagerEmptyFragment(args);
					registeredFragments.put(position, tmp);
					return tmp;
			}
		}

		@Override
		public int getItemCount() {
			return 3; // default page + two search pages
		}
	}

}
