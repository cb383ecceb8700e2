/*
 * A month-calendar date picker shown as a fragment: a ViewPager of 200 month pages whose middle
 * page is the current month, each page a 6x7 grid of day cells. onCreate reads the title, id and
 * preselected date from the arguments, initUI builds the adapter and scrolls to the preselected
 * date's month, and onResume posts a refresh message that sets the title. Tapping a day cell or
 * the right navigation button puts a yyyy-MM-dd date (in the store's time zone) and the caller's
 * id into a result Intent and finishes the host activity; the left button finishes it without a
 * result. Day cells are coloured and underlined from the engine's workday filter and holiday list.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.general.datastructure.EnumActivityResultCode;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StoreAppCalendarFragment extends Fragment implements Refreshable, View.OnClickListener {
    /**
     * Keys shared with the caller: STR_DATE carries the preselected date in the arguments and the
     * chosen date in the result, STR_ID is read from the arguments and returned unchanged, and
     * TITLE sets the navigation bar text.
     */
    public final static String STR_DATE = "str_date";
    public final static String STR_ID = "str_id";
    public final static String TITLE = "title";

    /**
     * Cached across onCreateView calls so the layout and adapter are built only once; cleared in
     * onDestroy.
     */
    private View contentView = null;

    private Activity context;
    private RefreshUIHandler refreshUIHandler;

    /**
     * Click guard: while set, onClick returns at once; cleared at the end of onClick and again in
     * onResume.
     */
    private Boolean bRunningLastclick = false;

    /**
     * Preselected day from the arguments, or now in the store's time zone when parsing yields
     * null; it is highlighted and picks the first page shown.
     */
    private Calendar date;
    private ViewPager vp;
    private StoreAppCustomInfoProcessEngine dataEngine;
    /**
     * Month names in the default locale, indexed by Calendar.MONTH, which starts at 0 for the
     * first month.
     */
    private String[] arMonths;

    private boolean bEnableNavibar = true;
    private TextView nv_title;
    private String strTitle = "";

    private MyPagerAdapter pa = null;
    private String strId = "";

    /**
     * One day cell's views plus its date; stored as the cell view's tag so the click listener can
     * recover the date.
     */
    private class DateHolder {
        public LinearLayout ll_datebg;
        public TextView tv_date;
        public TextView tv_underline;

        public Calendar cDate;
    }

    /**
     * Views of one month page: year and month labels, six week-row containers, seven dot views
     * (one per weekday column) and the 42 day cells.
     */
    private class CalendarHolder {
        public TextView tv_year;
        public TextView tv_month;

        public ArrayList<DateHolder> alDateView = new ArrayList<>();

        public ArrayList<LinearLayout> alLLDate = new ArrayList<>();
        public ArrayList<TextView> alDot = new ArrayList<>();
    }

    private class MyPagerAdapter extends PagerAdapter {
        private SparseArray<CalendarHolder> spHolder = new SparseArray<>();
        /**
         * Month shown on the middle page; each page offsets from this by whole months.
         */
        private Calendar now = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        /**
         * Day to highlight; replaced through setCurrentDate with the fragment's date before the
         * adapter is attached.
         */
        private Calendar currentDate = StoreAppUtils.getSIPServerCorrectedNow();

        /**
         * 得到所有的页面个数< br />
         */
        @Override
        public int getCount() {        //定义最大canlender数量
            // With 200 pages the middle page, 100, is the current month, so offsets run from -100
            // (page 0) to +99 (page 199).
            return 200;
        }

        public void setCurrentDate(Calendar current) {
            currentDate = current;
        }
        /**
         * 初始化每一个页面< br />
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds one month page: labels, the 42-cell grid starting on the Sunday on or before
            // the 1st, highlight, colours and underlines, then attaches it to the container.
            CalendarHolder holder = new CalendarHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = View.inflate(context, R.layout.sm_calendar, null);
            holder.tv_year = (TextView) view.findViewById(R.id.tv_year);
            holder.tv_month = (TextView) view.findViewById(R.id.tv_month);

            // 添加日期到CalenderHolder
            holder.alLLDate.add((LinearLayout) view.findViewById(R.id.ll_date0));
            holder.alLLDate.add((LinearLayout) view.findViewById(R.id.ll_date1));
            holder.alLLDate.add((LinearLayout) view.findViewById(R.id.ll_date2));
            holder.alLLDate.add((LinearLayout) view.findViewById(R.id.ll_date3));
            holder.alLLDate.add((LinearLayout) view.findViewById(R.id.ll_date4));
            holder.alLLDate.add((LinearLayout) view.findViewById(R.id.ll_date5));

            // 添加dot（下方的小圆点）到CalenderHolder
            holder.alDot.add((TextView) view.findViewById(R.id.tv_dot0));
            holder.alDot.add((TextView) view.findViewById(R.id.tv_dot1));
            holder.alDot.add((TextView) view.findViewById(R.id.tv_dot2));
            holder.alDot.add((TextView) view.findViewById(R.id.tv_dot3));
            holder.alDot.add((TextView) view.findViewById(R.id.tv_dot4));
            holder.alDot.add((TextView) view.findViewById(R.id.tv_dot5));
            holder.alDot.add((TextView) view.findViewById(R.id.tv_dot6));

            Calendar calendar = (Calendar) now.clone();
            // Page 103 gives now plus 3 months, page 97 now minus 3. Adding months may clamp the
            // day of month, which does not matter because the day is reset to 1 below.
            calendar.add(Calendar.MONTH, position - getCount()/2);

            // 本页月份的参考日期，用于判断是否当月
            Calendar dFirstDay = (Calendar) calendar.clone();

            // 当月第一天00:00:00.000
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
            calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
            calendar.set(Calendar.DATE, 1);
            // 强制重新计算日历字段
            calendar.getTimeInMillis();

            // Display year and month
            holder.tv_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
            // Set only after the time fields and day 1 are set and recomputed, so DAY_OF_WEEK read
            // next belongs to the 1st. If the 1st is a Wednesday (DAY_OF_WEEK 4), the grid moves
            // back 3 days to the Sunday before it.
            holder.tv_month.setText(arMonths[calendar.get(Calendar.MONTH)]);

            // 清除之前的点
            for (int i = 0; i < holder.alDot.size(); i++)
                holder.alDot.get(i).setVisibility(View.INVISIBLE);

            // 当月第一周：把calendar.set到周日
            calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));

            // Always fills a fixed 6x7 grid starting from the Sunday on or before the 1st, so every
            // day of the month has a cell; each row i/7 takes seven consecutive days.
            for (int i=0; i<42; i++)
            {
                // Each cell needs its own copy because calendar moves forward one day per pass;
                // the click listener and the filters read this copy later.
                Calendar dateCalendar = (Calendar) calendar.clone();      //  拷贝时区

                // Cells 0–6 go into row 0, 7–13 into row 1, up to 35–41 in row 5; the cell is not
                // attached here, but only after it is fully set up.
                View viewCalDate = inflater.inflate(R.layout.sm_cell_calendardate, holder.alLLDate.get(i/7), false);
                TextView tv_date = (TextView) viewCalDate.findViewById(R.id.tv_date);
                LinearLayout ll_datebg = (LinearLayout) viewCalDate.findViewById(R.id.ll_datebg);
                TextView tv_underline = (TextView) viewCalDate.findViewById(R.id.tv_underline);

                DateHolder dateHolder = new DateHolder();
                dateHolder.ll_datebg = (LinearLayout) viewCalDate.findViewById(R.id.ll_datebg);
                dateHolder.tv_date = (TextView) viewCalDate.findViewById(R.id.tv_date);
                dateHolder.tv_underline = (TextView) viewCalDate.findViewById(R.id.tv_underline);
                dateHolder.cDate = dateCalendar;
                viewCalDate.setTag(dateHolder);
                // Any cell can be picked, including greyed days from the neighbouring months; the
                // result code is the CHOOSE_CALENDAR ordinal and the host activity finishes.
                viewCalDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() instanceof  DateHolder) {
                            DateHolder holder = (DateHolder)view.getTag();
                            Calendar calendar = holder.cDate;

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            dateFormat.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(STR_DATE, dateFormat.format(calendar.getTime()));
                            returnIntent.putExtra(STR_ID, strId);
                            context.setResult(EnumActivityResultCode.CHOOSE_CALENDAR.ordinal(), returnIntent);
                            context.finish();
                        }
                    }
                });

                //  Date表示外部传进来的date
                //  checkAndSetCurrentDate
                if (currentDate != null && StoreAppUtils.isSameDate(currentDate, dateCalendar)) {
                    ll_datebg.setActivated(true);
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the dot index
                    // 0–6 under the chosen day's column. At this point calendar and dateCalendar
                    // hold the same day.
                    holder.alDot.get(calendar.get(Calendar.DAY_OF_WEEK) - 1).setVisibility(View.VISIBLE);
                } else
                    ll_datebg.setActivated(false);

                //  假日处理
                boolean bSet = false;
                // A day is black only if it is open (or has no filter) and lies in the page's own
                // month; closed days and leading or trailing days from other months are light
                // grey.
                WorkdayFilter wdf = dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(dateCalendar);
                if (wdf == null || wdf.isOpen()) {
                    // Day in current month
                    if (calendar.get(Calendar.MONTH) == dFirstDay.get(Calendar.MONTH)) {
                        tv_date.setTextColor(ContextCompat.getColor(context, R.color.black));
                        bSet = true;
                    }
                }
                if (!bSet)
                    tv_date.setTextColor(ContextCompat.getColor(context, R.color.light_gray));

                //  Display day
                tv_date.setText(String.valueOf(dateCalendar.get(Calendar.DATE)));

                //  無法判斷所以先關閉
                tv_underline.setVisibility(View.INVISIBLE);
                //  如果是休息日, 設定為激活
                if (wdf != null) {
                    // Underlined when any WDDayFilter in the day's filter covers the date; other
                    // judgement types are ignored, and the loop stops at the first match.
                    for (IWorkdayJudgement wd : wdf.getAlWorkDayFilter()) {
                        //  只關心WDDayFilter
                        if (!(wd instanceof WDDayFilter))
                            continue;

                        WDDayFilter df = (WDDayFilter) wd;
                        if (df.isInDateDuration(dateCalendar)) {
                            tv_underline.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                //  如果是holiday, 設定為激活
                for (WDDayFilter wd : dataEngine.alHoliday) {
                    // Holidays also underline the day. There is no break, so a second matching
                    // holiday just sets the underline visible again.
                    if (!wd.isInDateDuration(dateHolder.cDate))
                        continue;

                    tv_underline.setVisibility(View.VISIBLE);
                }

                holder.alDateView.add(dateHolder);
                holder.alLLDate.get(i/7).addView(viewCalDate);
                // Advance to the next grid day only after the cell is recorded and attached, so
                // the next cell gets the next date.
                calendar.add(Calendar.DATE, 1);
            }

            container.addView(view);
            // The page view itself is the key object returned to the ViewPager, which
            // isViewFromObject matches by identity.
            spHolder.put(position, holder);
            return view;
        }

        public void changeData() {
            // getItemPosition keeps the default PagerAdapter result, which reports pages as
            // unchanged, so this call does not rebuild pages already created.
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page view; the holder stored in spHolder for that position stays.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // Engine instance plus month names are needed by the adapter and the date formatting; both
        // are read before the null check below.
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        arMonths = DateFormatSymbols.getInstance(Locale.getDefault()).getMonths();
        refreshUIHandler = new RefreshUIHandler(this);
        // Without the custom info there is no time zone or workday filter to use, so the fragment
        // returns home, finishes the activity and stops setup here.
        if (dataEngine.mStoreAppCustomInfo == null)
        {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        Bundle b;
        if ((b = getArguments()) != null) {
            strTitle = b.getString(TITLE, "");
            strId = b.getString(STR_ID, "");
            // Date string is parsed in the store's time zone; an absent argument is read as an
            // empty string.
            date = StoreAppUtils.getCalendarFromStr(b.getString(STR_DATE, ""), dataEngine.mStoreAppCustomInfo.timeZone);
        }

        if (date == null)
            date = Calendar.getInstance(dataEngine.mStoreAppCustomInfo.timeZone);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // On the first call the layout is inflated and initialised. On later calls the cached view
        // is detached from its old parent, which is cast to FrameLayout, before being returned
        // again.
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.sm_calendarfragment, container, false);

            if (dataEngine.mStoreAppCustomInfo == null)
            {
                AmstUtils.ForceReturnToHomeActivity(context);
                context.finish();
                return contentView;
            }

            initUI();
        }
        else {
            if(contentView.getParent()!=null)
                ((FrameLayout)contentView.getParent()).removeAllViews();
        }

        return contentView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared here too, so a click that was still marked as running does not block clicks
        // after returning to this screen.
        bRunningLastclick = false;
        if (context instanceof StoreAppFragmentActivity)
            ((StoreAppFragmentActivity)context).requestDisallowInterceptTouchEvent(true);
        // Title refresh goes through the handler as a REFRESHALL message instead of being done
        // directly.
        refreshUIHandler.sendEmptyMessage(EnumUICommand.REFRESHALL.ordinal());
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
        contentView = null;

        super.onDestroy();
    }

    @Override
    public void refreshUI(EnumUICommand eUICmd, Object aObjData) {
        // SEND_DATA_WITH_OBJECT has no effect; every other command refreshes the title.
        switch (eUICmd)
        {
            case SEND_DATA_WITH_OBJECT:
                if (aObjData instanceof Integer) {
                }
                break;
            default:
                refreshUI();
                break;
        }

    }

    private void initUI()
    {
        RelativeLayout rvLayout = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
        // bEnableNavibar is never changed here, so the bar is shown.
        if (bEnableNavibar)
            rvLayout.setVisibility(View.VISIBLE);
        else
            rvLayout.setVisibility(View.GONE);

        nv_title = (TextView) rvLayout.findViewById(R.id.nv_title);
        nv_title.setBackground(null);

        TextView cmdve = null;
        cmdve = (TextView) rvLayout.findViewById(R.id.nv_left_function);
        cmdve.setVisibility(View.VISIBLE);
        cmdve.setOnClickListener(this);

        cmdve = (TextView) rvLayout.findViewById(R.id.nv_right_function);
        cmdve.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_calendar_today));
        cmdve.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.fl_nv_right_function).setOnClickListener(this);

        /**
         * 设置ViewPager相关属性< br />
         */
        if (pa == null) {
            // Today in the store's time zone, matching the month the adapter uses for its middle
            // page.
            Calendar calToday = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);

            vp = (ViewPager) contentView.findViewById(R.id.vp);

            pa = new MyPagerAdapter();
            pa.setCurrentDate(date);
            vp.setAdapter(pa);

            int iCurrentMonth = date.get(Calendar.MONTH);
            int iCurrentYear = date.get(Calendar.YEAR);
            // Example: date one year after today with month index 2, today's month index 0: offset
            // = 1*12 + 2 - 0 = 14, so page 100 + 14 = 114 is shown.
            int iMonthOffset = (iCurrentYear - calToday.get(Calendar.YEAR)) * 12 +
                    iCurrentMonth-calToday.get(Calendar.MONTH);

            vp.setCurrentItem(pa.getCount()/2+iMonthOffset);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Marks a click as running so a second click arriving meanwhile is ignored.
        synchronized (bRunningLastclick) {
            if (bRunningLastclick)
                return;
            bRunningLastclick = true;
        }
        switch (id) {
            case R.id.fl_nv_right_function:
            case R.id.nv_right_function: {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);
                Intent returnIntent = new Intent();
                // Returns today's date formatted in the store's time zone, whatever page is on
                // screen.
                returnIntent.putExtra(STR_DATE, dateFormat.format(StoreAppUtils.getSIPServerCorrectedNow().getTime()));
                returnIntent.putExtra(STR_ID, strId);
                context.setResult(EnumActivityResultCode.CHOOSE_CALENDAR.ordinal(), returnIntent);
                context.finish();
                break;
            }
            case R.id.nv_left_function:
                // Finishes without setting a result from this fragment.
                context.finish();
                break;
        }
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    private void refreshUI() {

        // A refresh message may be handled after the fragment is detached, and the title view or
        // getString must not be used then.
        if (!isAdded())
            return;

        refreshTitle();
    }

    private void refreshTitle()
    {
        // Uses the title from the arguments, or the default calendar title string when it is
        // empty.
        if (strTitle.length()>0)
            nv_title.setText(strTitle);
        else
            nv_title.setText(getString(R.string.smdlf_calendar_fragment_title));
    }
}
