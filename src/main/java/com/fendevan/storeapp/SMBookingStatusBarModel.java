/*
 * Drives a booking status bar: refresh() starts a background BookingStatusTask through TaskRunner,
 * which queries seat and order counts for the reference date and posts the results as Messages to
 * a main-looper StatusMessageHandler. That handler writes a coloured summary into the status
 * TextView, keeps the filtered counts, and calls refreshUI to fill the title and date views.
 * Tapping the title opens a filter screen, and the chosen filter comes back through
 * BookingListFilterDialogHandler, which switches the fragment and notifies registered outer
 * handlers. The fields date, eBSFIndex, isRunning and both IntHolders are shared between the
 * worker thread and the main thread.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumActivityResultCode;
import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public class SMBookingStatusBarModel {
    private static final String TAG = SMBookingStatusBarModel.class.getSimpleName();

    /**
     * Source of store settings used by the task: the time zone, the default booking lot time and
     * the workday filter that turns a date into a query window.
     */
    private StoreAppCustomInfoProcessEngine dataEngine;

    /**
     * Starts as an empty holder, so getBookingStatus never returns null before the first query;
     * each task run replaces it on the worker thread.
     */
    private IntHolder iIBookingStatus = new IntHolder();

    /**
     * Stays null until the first REFRESHFILTEREDSTATUS message is handled. While null, refreshUI
     * shows only the filter name, and the title click does nothing.
     */
    private IntHolder iIFilteredBookingStatus;

    private Activity context;

    /**
     * Reference day for the bar. It is null until setReferenceDate is called, and it is read on
     * the main thread by refreshUI and the click listener.
     */
    private Calendar date;

    /**
     * Set to true inside the task's call() and cleared on failure or in setDataAfterLoading.
     * refresh() skips starting a new task while it is true.
     */
    private boolean isRunning = false;

    /**
     * Selected status filter. It picks which pair of counts refreshUI shows, and its ordinal is
     * sent to the filter screen.
     */
    private EnumBookingStatusFilter eBSFIndex = EnumBookingStatusFilter.ALL;

    /**
     * HashSet, so adding the same handler twice still sends it only one ACTION1 per filter change.
     */
    private HashSet<Handler> hsOuterHandler = new HashSet<>();

    /**
     * Ordinals travel as Message.what and are decoded with values()[what], so reordering constants
     * changes what each sent code means.
     */
    public enum EStatusRefreshCmd {
        LOADING_DATA,
        REFRESHSTATUS,
        REFRESHFILTEREDSTATUS,
    }

    /**
     * Per-refresh bundle of the three views and the dialog mode; building one replaces the title's
     * click listener with one bound to these views.
     */
    private class BarHolder {
        public Activity context;
        private TextView tv_navTitle;
        private TextView tv_navDate;
        private TextView tv_statusBar;
        private StoreManagerBookingListFilterModel.EnumFilterDialogMode2 eMode;

        public BarHolder(Activity context, TextView tv_navTitle, TextView tv_navDate, TextView tv_statusBar, StoreManagerBookingListFilterModel.EnumFilterDialogMode2 eMode) {
            this.context = context;
            this.tv_navTitle = tv_navTitle;
            this.tv_navDate = tv_navDate;
            this.tv_statusBar = tv_statusBar;
            tv_navTitle.setOnClickListener(new TvHeaderFilterOnClickListener(this));
            this.eMode = eMode;
        }
    }

    /**
     * Runs on the main looper, so the view updates made by the task happen on the UI thread while
     * the queries stay on the worker.
     */
    private class StatusMessageHandler extends Handler {
        private BarHolder holder;
        public StatusMessageHandler(BarHolder holder) {
            super(Looper.getMainLooper());
            this.holder = holder;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages once the activity is finishing or destroyed, so views of a dead
            // activity are never touched.
            if(context.isFinishing() || context.isDestroyed()) {
                return;
            }

            // msg.what must be a valid EStatusRefreshCmd ordinal; any other value makes the array
            // lookup throw.
            EStatusRefreshCmd eCmd = EStatusRefreshCmd.values()[msg.what];
            switch(eCmd) {
                // Sent at the start of each task run but has no UI effect here.
                case LOADING_DATA:
                    break;
                case REFRESHSTATUS:
                    SpannableStringBuilder spannableStringBuilder = msg.obj instanceof SpannableStringBuilder ? (SpannableStringBuilder)msg.obj : null;
                    if(spannableStringBuilder != null) {
                        holder.tv_statusBar.setText(spannableStringBuilder);
                    }
                    break;
                case REFRESHFILTEREDSTATUS: {
                    // When obj is not an IntHolder, the previous filtered status is kept, but the
                    // title and date are still redrawn from it.
                    if(msg.obj instanceof IntHolder){
                        IntHolder intHolder = (IntHolder)msg.obj;
                        iIFilteredBookingStatus = intHolder;
                    }

                    refreshUI(holder);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public SMBookingStatusBarModel(Activity context, StoreAppCustomInfoProcessEngine dataEngine){
        this.context = context;
        this.dataEngine = dataEngine;
    }

    /**
     * The context argument goes only into BarHolder; the model's own context field, set in the
     * constructor, stays the one used for queries and lifecycle checks.
     */
    public void refresh(Activity context, TextView tv_navTitle, TextView tv_navDate, TextView tv_statusBar, StoreManagerBookingListFilterModel.EnumFilterDialogMode2 eMode) {
        if(!isRunning ) {
            TaskRunner taskRunner = new TaskRunner();
            BarHolder holder = new BarHolder(context, tv_navTitle, tv_navDate, tv_statusBar, eMode);
            taskRunner.executeAsync(new BookingStatusTask(holder, date));
        } else {
            if(!BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "isRunning = "+isRunning + ", no run refresh()");
            }
        }
    }

    /**
     * One run queries the counts for one day and posts up to three messages in order:
     * LOADING_DATA, REFRESHSTATUS, then REFRESHFILTEREDSTATUS.
     */
    public class BookingStatusTask extends BaseTask<Integer> {
        private BarHolder holder;
        /**
         * This field belongs to the task, so the rounding done in call() changes only this copy
         * and leaves the model's reference date unchanged.
         */
        private Calendar date;

        private StatusMessageHandler statusMessageHandler;

        public BookingStatusTask(BarHolder holder, Calendar date) {
            this.holder = holder;
            this.date = date;
            statusMessageHandler = new StatusMessageHandler(holder);
        }

        @Override
        public void setUiForLoading() {
        }

        @Override
        public Integer call() throws Exception {
            try {
                Calendar now = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                // Short weekday names are indexed by Calendar.DAY_OF_WEEK (SUNDAY is 1), so index
                // 0 is never read below.
                final String weekdayNames[] = DateFormatSymbols
                        .getInstance(Locale.getDefault()).getShortWeekdays();
                isRunning = true;
                StartEndDateTime oss = null;

                // With no reference date set, the task works on today as given by the
                // server-corrected clock in the store's time zone.
                if (date == null) {
                    date = (Calendar) now.clone();
                }

                Message msg = Message.obtain();
                msg.what = EStatusRefreshCmd.LOADING_DATA.ordinal();
                statusMessageHandler.sendMessage(msg);

                // Today gets a look-ahead window starting from a rounded future time; any other
                // day gets a whole-day summary with weekday-based text.
                if (StoreAppUtils.isSameDate(date, now)) {
                    date = (Calendar) now.clone();

                    // last moment of the current day
                    Calendar ut = (Calendar) date.clone();
                    ut.set(Calendar.HOUR_OF_DAY, ut.getActualMaximum(Calendar.HOUR_OF_DAY));
                    ut.set(Calendar.MINUTE, ut.getActualMaximum(Calendar.MINUTE));
                    ut.set(Calendar.SECOND, ut.getActualMaximum(Calendar.SECOND));
                    ut.set(Calendar.MILLISECOND, ut.getActualMaximum(Calendar.MILLISECOND));
                    // Forces the Calendar to recompute its time from the fields set above, so ut
                    // is a settled end-of-day instant before it is compared.
                    ut.getTimeInMillis();

                    // Outside the 23:00 hour, the start moves ahead by twice the store's default
                    // lot time. For example, 14:10 with a 30-minute lot becomes 15:10.
                    if (date.get(Calendar.HOUR_OF_DAY) != 23) {
                        date.add(Calendar.MINUTE,
                                dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(date) * 2);
                    }
                    // round up to the next half hour
                    int minute_u = date.get(Calendar.MINUTE);
                    // Continuing the example, 15:10 becomes 15:30, and 15:40 would become 16:00;
                    // minute 0 is left as it is.
                    if (minute_u > 30) {
                        date.add(Calendar.MINUTE, 60 - minute_u);
                    } else if (minute_u > 0) {
                        date.add(Calendar.MINUTE, 30 - minute_u);
                    }

                    // Rounding can pass midnight (for example 22:50 plus a 60-minute lot), so the
                    // time is clamped to the last moment of the current day.
                    if (date.after(ut)) {
                        date = ut;
                    }

                    oss = dataEngine.mStoreAppCustomInfo.workdayFilter.getOrderQueryDuration(date, true);

                    // Slots 6 and 7 of the result feed today's text; the other branch reads slots
                    // 8, 9 and 12 to 15.
                    iIBookingStatus = StoreAppDBUtils.queryDailySeatStatus(context, oss.dtStartDateTime,
                            oss.dtEndDateTime, dataEngine.mStoreAppCustomInfo);

                    StoreAppUtils.formattedEricStyleDate(date, false);

                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(StoreAppUtils.formattedEricStyleDate(date, false));
                    spannableStringBuilder.append(" ").append(holder.context.getString(R.string.smblf_msg111));
                    spannableStringBuilder.append(" ");
                    // Each count is appended after recording its start offset, so the white span
                    // covers exactly its digits. For example, a start of 14 and the count "12"
                    // give a span from 14 to 16.
                    int iStart = spannableStringBuilder.length();
                    String iCount = String.valueOf(iIBookingStatus.arInteger[6]);
                    spannableStringBuilder.append(iCount).setSpan(new ForegroundColorSpan(Color.WHITE), iStart, iCount.length()+iStart, 0);
                    spannableStringBuilder.append(" ").append(holder.context.getString(R.string.smblf_msg112));
                    spannableStringBuilder.append(" ");
                    iStart = spannableStringBuilder.length();
                    iCount = String.valueOf(iIBookingStatus.arInteger[7]);
                    spannableStringBuilder.append(iCount).setSpan(new ForegroundColorSpan(Color.WHITE), iStart, iCount.length()+iStart, 0);
                    spannableStringBuilder.append(" ").append(holder.context.getString(R.string.smblf_msg113));
                    Message msg2 = Message.obtain();
                    msg2.what = EStatusRefreshCmd.REFRESHSTATUS.ordinal();
                    msg2.obj = spannableStringBuilder;

                    statusMessageHandler.sendMessage(msg2);

                } else {
                    // Uses the one-argument form of the workday window for a whole day other than
                    // today, without the time rounding above.
                    oss = dataEngine.mStoreAppCustomInfo.workdayFilter.getOrderQueryDuration(date);

                    iIBookingStatus = StoreAppDBUtils.queryDailySeatStatus(context, oss.dtStartDateTime,
                            oss.dtEndDateTime, dataEngine.mStoreAppCustomInfo);
                    // Weekday of the reference date, such as the short name for Monday when
                    // DAY_OF_WEEK is 2.
                    String dayOfWeek = weekdayNames[date.get(Calendar.DAY_OF_WEEK)];

                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(dayOfWeek).append(" ");
                    spannableStringBuilder.append(holder.context.getString(R.string.smblf_msg211)).append(" ");

                    int iStart = spannableStringBuilder.length();
                    String iCount = String.valueOf(iIBookingStatus.arInteger[8]);
                    spannableStringBuilder.append(iCount).setSpan(new ForegroundColorSpan(Color.WHITE), iStart, iCount.length()+iStart, 0);
                    spannableStringBuilder.append(" ").append(holder.context.getString(R.string.smblf_msg212)).append(" ");

                    iStart = spannableStringBuilder.length();
                    iCount = String.valueOf(iIBookingStatus.arInteger[9]);
                    spannableStringBuilder.append(iCount).setSpan(new ForegroundColorSpan(Color.WHITE), iStart, iCount.length()+iStart, 0);
                    spannableStringBuilder.append(" ").append(holder.context.getString(R.string.smblf_msg213));

                    // Starts a second line in the status bar with four more highlighted counts.
                    spannableStringBuilder.append("\n");

                    spannableStringBuilder.append(holder.context.getString(R.string.smblf_msg321)).append(" ");
                    iStart = spannableStringBuilder.length();
                    iCount = String.valueOf(iIBookingStatus.arInteger[14]);
                    spannableStringBuilder.append(iCount).setSpan(new ForegroundColorSpan(Color.WHITE), iStart, iCount.length()+iStart, 0);
                    spannableStringBuilder.append(" ").append(holder.context.getString(R.string.smblf_msg322)).append(" ");

                    iStart = spannableStringBuilder.length();
                    iCount = String.valueOf(iIBookingStatus.arInteger[15]);
                    spannableStringBuilder.append(iCount).setSpan(new ForegroundColorSpan(Color.WHITE), iStart, iCount.length()+iStart, 0);
                    spannableStringBuilder.append(" ").append(holder.context.getString(R.string.smblf_msg323)).append(" ");

                    iStart = spannableStringBuilder.length();
                    iCount = String.valueOf(iIBookingStatus.arInteger[12]);
                    spannableStringBuilder.append(iCount).setSpan(new ForegroundColorSpan(Color.WHITE), iStart, iCount.length()+iStart, 0);
                    spannableStringBuilder.append(" ").append(holder.context.getString(R.string.smblf_msg322)).append(" ");

                    iStart = spannableStringBuilder.length();
                    iCount = String.valueOf(iIBookingStatus.arInteger[13]);
                    spannableStringBuilder.append(iCount).setSpan(new ForegroundColorSpan(Color.WHITE), iStart, iCount.length()+iStart, 0);
                    spannableStringBuilder.append(" ").append(holder.context.getString(R.string.smblf_msg325));

                    Message msg2 = Message.obtain();
                    msg2.what = EStatusRefreshCmd.REFRESHSTATUS.ordinal();
                    msg2.obj = spannableStringBuilder;

                    statusMessageHandler.sendMessage(msg2);
                }

                // In both branches the filtered counts use the one-argument window of the possibly
                // rounded task date.
                oss = dataEngine.mStoreAppCustomInfo.workdayFilter.getOrderQueryDuration(date);
                // The local shadows the field on purpose: the field is assigned only on the main
                // thread when the message below is handled.
                IntHolder iIFilteredBookingStatus = StoreAppDBUtils.queryFilteredOrderStatus(context, oss.dtStartDateTime,
                        oss.dtEndDateTime, dataEngine.mStoreAppCustomInfo);

                Message msg3 = Message.obtain();
                msg3.what = EStatusRefreshCmd.REFRESHFILTEREDSTATUS.ordinal();
                msg3.obj = iIFilteredBookingStatus;
                statusMessageHandler.sendMessage(msg3);

            } catch (Exception e) {
                isRunning = false;
            }

            return 0;
        }

        @Override
        public void setDataAfterLoading(Integer param_) {
            // Completion callback from BaseTask; clearing the flag lets the next refresh() start a
            // new task.
            isRunning = false;
        }
    }

    /**
     * Called only from StatusMessageHandler, so it runs on the main thread. It reads the model's
     * date field, not the task's rounded copy.
     */
    private void refreshUI(BarHolder holder) {
        StringBuilder sb = new StringBuilder();
        String EDITAPPEND_STATUS = holder.context.getString(R.string.smblf_msg112);
        String msg101 = holder.context.getString(R.string.people_unit);
        sb.setLength(0);
        // The title always starts with the localized filter name, even when no filtered counts
        // have arrived yet.
        sb.append(eBSFIndex.getLocalizedString(context)).append(" ");

        if(iIFilteredBookingStatus != null) {
            // Each filter shows two slots of the filtered result as "first, separator, second,
            // people unit"; filters without a case fall back to the ALL pair in slots 1 and 2.
            switch(eBSFIndex) {
                case ALL:
                    sb.append(iIFilteredBookingStatus.arInteger[1])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[2])
                            .append(" ").append(msg101);
                    break;
                // EMPTY reads slots 12 and 14, not a consecutive pair like the other cases.
                case EMPTY:
                    sb.append(iIFilteredBookingStatus.arInteger[12])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[14])
                            .append(" ").append(msg101);
                    break;
                case ALMOSTDONE:
                    sb.append(iIFilteredBookingStatus.arInteger[4])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[5])
                            .append(" ").append(msg101);
                    break;
                case CHECKIN:
                    sb.append(iIFilteredBookingStatus.arInteger[46])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[47])
                            .append(" ").append(msg101);
                    break;
                case NOTASSIGNED:
                    sb.append(iIFilteredBookingStatus.arInteger[25])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[26])
                            .append(" ").append(msg101);
                    break;
                case ASSIGNED:
                    sb.append(iIFilteredBookingStatus.arInteger[7])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[8])
                            .append(" ").append(msg101);
                    break;
                case RATED:
                    sb.append(iIFilteredBookingStatus.arInteger[34])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[35])
                            .append(" ").append(msg101);
                    break;
                case ACCEPTED:
                    sb.append(iIFilteredBookingStatus.arInteger[10])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[11])
                            .append(" ").append(msg101);
                    break;
                case NOTRATED:
                    sb.append(iIFilteredBookingStatus.arInteger[31])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[32])
                            .append(" ").append(msg101);
                    break;
                case NOTMEORGAO:
                    sb.append(iIFilteredBookingStatus.arInteger[55])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[56])
                            .append(" ").append(msg101);
                    break;
                case WARNING:
                    sb.append(iIFilteredBookingStatus.arInteger[19])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[20])
                            .append(" ").append(msg101);
                    break;
                case BADRATED:
                    sb.append(iIFilteredBookingStatus.arInteger[40])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[41])
                            .append(" ").append(msg101);
                    break;
                case NOTBINDACCEPTING:
                    sb.append(iIFilteredBookingStatus.arInteger[58])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[59])
                            .append(" ").append(msg101);
                    break;
                case WAITING:
                    sb.append(iIFilteredBookingStatus.arInteger[22])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[23])
                            .append(" ").append(msg101);
                    break;
                case GOODRATED:
                    sb.append(iIFilteredBookingStatus.arInteger[37])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[38])
                            .append(" ").append(msg101);
                    break;
                case PRIVATEROOM:
                    sb.append(iIFilteredBookingStatus.arInteger[43])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[44])
                            .append(" ").append(msg101);
                    break;
                case REQUESTED:
                    sb.append(iIFilteredBookingStatus.arInteger[52])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[53])
                            .append(" ").append(msg101);
                    break;
                case TODAYDONE:
                    sb.append(iIFilteredBookingStatus.arInteger[28])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[29])
                            .append(" ").append(msg101);
                    break;
                case DELAYED:
                    sb.append(iIFilteredBookingStatus.arInteger[49])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[50])
                            .append(" ").append(msg101);
                    break;
                default:
                    sb.append(iIFilteredBookingStatus.arInteger[1])
                            .append(" ").append(EDITAPPEND_STATUS).append(" ")
                            .append(iIFilteredBookingStatus.arInteger[2])
                            .append(" ").append(msg101);
                    break;
            }
        }

        holder.tv_navTitle.setText(sb);

        // Pattern without an explicit locale, so the default locale is used; for example 5 March
        // shows as 03/05.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd");
        Calendar oNow =StoreAppUtils.getSIPServerCorrectedNow(date.getTimeZone());

        // Compares against the server-corrected now in the reference date's own time zone, so the
        // label says "today" for the store's current day.
        if(StoreAppUtils.isSameDate(date, oNow)) {
            String msg30 = context.getString(R.string.today);
            holder.tv_navDate.setText(msg30);
        } else {
            holder.tv_navDate.setText(df.format(date.getTime()));
        }
    }

    /**
     * Registered handlers receive ACTION1 after each filter choice other than TOSEATSTATUS.
     */
    public void addRefreshHandler(Handler outerHandler) {
        hsOuterHandler.add(outerHandler);
    }

    public void removeRefreshHandler(Handler outerHandler) {
        hsOuterHandler.remove(outerHandler);
    }

    /**
     * Receives the filter screen's choice as msg.what, updates eBSFIndex, then moves the current
     * booking fragment to match.
     */
    public class BookingListFilterDialogHandler extends Handler {
        public BookingListFilterDialogHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            StoreManagerBookingFragment fragment = null;

            // An out-of-range value keeps the previous filter, but the fragment switch and
            // notifications below still run with it.
            if (msg.what >= 0 && msg.what < EnumBookingStatusFilter.values().length) {
                eBSFIndex = EnumBookingStatusFilter.values()[msg.what];
            }

            if (context instanceof StoreManagerBookingFragmentActivity) {
                StoreManagerBookingFragmentActivity activity = (StoreManagerBookingFragmentActivity) context;
                // Only a StoreManagerBookingFragment shown in a
                // StoreManagerBookingFragmentActivity is switched; otherwise only the outer
                // handlers are told.
                if (activity.findCurrentFragmet() instanceof StoreManagerBookingFragment) {
                    fragment = (StoreManagerBookingFragment) (activity.findCurrentFragmet());
                }
            }

            // TOSEATSTATUS only opens the seat-status view and does not notify outer handlers.
            if (eBSFIndex == EnumBookingStatusFilter.TOSEATSTATUS) {

                if(fragment != null) {
                    fragment.toSeatStatus();
                }

            } else {
                if(fragment != null) {
                    fragment.toBookingList();
                }

                for(Handler handler : hsOuterHandler) {
                    // Each handler gets ACTION1 after a 200 ms delay instead of at once.
                    handler.sendEmptyMessageDelayed(EnumProcessMessages.ACTION1.ordinal(), 200);
                }
            }
        }
    }

    private class TvHeaderFilterOnClickListener implements View.OnClickListener {
        private BarHolder holder;

        public TvHeaderFilterOnClickListener(BarHolder oHolder) {
            holder = oHolder;
        }

        @Override
        public void onClick(View v) {

            final StoreManagerBookingListFilterModel.EnumFilterDialogMode eMode;

            // The filter screen opens only after filtered counts have arrived at least once, which
            // also ensures a refresh has run.
            if (iIFilteredBookingStatus != null) {
                Calendar now = StoreAppUtils.getSIPServerCorrectedNow(date.getTimeZone());

                // Mode is TODAY on the same calendar day, otherwise PAST or FUTURE compared
                // against the current instant.
                if (StoreAppUtils.isSameDate(date, now)) {
                    eMode = StoreManagerBookingListFilterModel.EnumFilterDialogMode.TODAY;
                } else {
                    if (date.before(now)) {
                        eMode = StoreManagerBookingListFilterModel.EnumFilterDialogMode.PAST;
                    } else {
                        eMode = StoreManagerBookingListFilterModel.EnumFilterDialogMode.FUTURE;
                    }
                }


                Intent intentPopUp = new Intent(context,
                        StoreAppFragmentActivity.class);
                intentPopUp.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME,
                        StoreManagerBookingListFilterFragment.class.getName());
                // Both dialog modes and the current filter are passed as ordinals, so the
                // receiving screen must decode them with the same enum order.
                intentPopUp.putExtra(StoreManagerBookingListFilterModel.EnumFilterDialogMode.class.getName(),
                        eMode.ordinal());
                intentPopUp.putExtra(StoreManagerBookingListFilterModel.EnumFilterDialogMode2.class.getName(),
                        holder.eMode.ordinal());
                intentPopUp.putExtra("longdate", date.getTimeInMillis());
                intentPopUp.putExtra(EnumBookingStatusFilter.class.getName(), eBSFIndex.ordinal());

                // Uses the activity's shared result launcher when one is set; otherwise it falls
                // back to startActivityForResult with the CHOOSE_FILTER ordinal as request code.
                if(StoreManagerBookingFragmentActivity.activityResultLauncher!=null) {
                    StoreManagerBookingFragmentActivity.activityResultLauncher.launch(intentPopUp);
                } else {
                    context.startActivityForResult(intentPopUp, EnumActivityResultCode.CHOOSE_FILTER.ordinal());
                }
            }
        }
    }

    /**
     * Changes only the stored filter; the title shows it after the next REFRESHFILTEREDSTATUS
     * message is handled.
     */
    public void setFilter(EnumBookingStatusFilter eFilter) {
        eBSFIndex = eFilter;
    }

    public EnumBookingStatusFilter getFilter() {
        return eBSFIndex;
    }

    public void setReferenceDate(Calendar date){
        // Stores a copy, so later changes to the caller's Calendar do not move the bar's date.
        this.date = (Calendar) date.clone();
    }

    /**
     * Returns slot 0 of the filtered counts only when the reference date is today in the store's
     * time zone, and 0 for any other day.
     */
    public int getEmptyTables() {
        int retval = 0;
        Calendar now = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);

        if(StoreAppUtils.isSameDate(date, now)) {
            // Read without a null check, so when the date is today, call this only after a refresh
            // has delivered filtered counts.
            retval = iIFilteredBookingStatus.arInteger[0];
        }

        return retval;
    }

    /**
     * Returns the live holder, which the next task run replaces with a new one rather than
     * updating it in place.
     */
    public final IntHolder getBookingStatus(){
        return iIBookingStatus;
    }
}
