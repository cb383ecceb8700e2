/*
 * Builds the pages of a booking-status filter pager for one day. Each page shows rows of buttons
 * labelled with counts from a shared IntHolder, and a click sends the chosen
 * EnumBookingStatusFilter ordinal to an outside Handler. The constructor compares the date with
 * StoreAppUtils' current time, builds a shared date caption and installs one of two inner
 * PagerAdapters. Each adapter inflates a page, stores its views in a PaHolder tag, wires
 * listeners, then calls a refresh method that fills the texts and activates the button matching
 * eDefault. changeData swaps in new counts and, through POSITION_NONE, makes the pager rebuild
 * every page.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the inputs that every page shares (counts, handler, default filter, date caption), so the
 * inner adapters and refresh methods read them as fields rather than parameters. It only sets the
 * adapter on the ViewPager it is given and keeps no reference to the pager itself.
 */
public class StoreManagerBookingListFilterModel {
	/**
	 * One per inflated page, kept as the page view's tag. Row n of a page pairs button btnN with a
	 * label view tv_N_0 and a count view tv_N_1. Which fields are filled depends on the
	 * instantiateItem branch, so each refresh method may only touch fields its branch looked up;
	 * the rest stay null and would throw on use.
	 */
	public class PaHolder
	{
		/**
		 * Header and footer lines. Only refreshNowPage writes both, and refreshTodayPastPage
		 * writes just the footer; other pages leave them as the layout has them.
		 */
		public TextView tv_head_desc,tv_foot_desc;
		/**
		 * Clickable rows. Their activated state marks the filter chosen through eDefault, and
		 * their enabled state is turned off on rows that only display counts.
		 */
		public View btn0,btn1,btn2,btn3,btn4,btn5,btn6;
		/**
		 * Row containers, looked up only by the list adapter, which hides or shows ll_line1.
		 */
		public LinearLayout ll_line0,ll_line1,ll_line2,ll_line3;
		/**
		 * tv_date receives the shared ssbDate caption on every page; the other views follow the
		 * row numbering of the buttons.
		 */
		public TextView tv_0_0,tv_0_1, tv_1_0,tv_1_1, tv_2_0,tv_2_1, tv_3_0,tv_3_1, tv_4_0,tv_4_1, tv_5_0,tv_5_1,tv_6_0,tv_6_1, tv_date;
	}
	/**
	 * Picks the page set the seat-status adapter builds: PAST and FUTURE give one page, TODAY
	 * three. The constructor replaces the caller's value with FUTURE when the date lies ahead.
	 */
	public static enum EnumFilterDialogMode
	{
		PAST,TODAY,FUTURE
	}
	/**
	 * Picks the adapter: LIST installs BookingListFilterPagerAdapter, and any other value installs
	 * SeatStatusFilterPagerAdapter.
	 */
	public static enum EnumFilterDialogMode2
	{
		SEATSTATUS,LIST
	}
	/**
	 * Set once in the constructor; changeData notifies it so that pages are rebuilt.
	 */
	private PagerAdapter adapter;
	/**
	 * Read by the refresh methods at fixed slot indices, so the array must be long enough for the
	 * highest slot the active pages read. The TODAY seat-status pages reach slot 59 and need at
	 * least 60 entries; the future list page reaches 56 and needs at least 57. A shorter array
	 * throws ArrayIndexOutOfBoundsException while a page is built.
	 */
	private IntHolder counts;
	/**
	 * Static cache of short weekday names indexed directly by Calendar.DAY_OF_WEEK, which runs
	 * from 1 to 7; entry 0 of the getShortWeekdays array goes unused. It is filled on the first
	 * construction only, so it keeps the default locale in effect at that moment for the life of
	 * the process.
	 */
	private static String[] arWeekDays;
	/**
	 * The day being filtered. It is only read in the constructor, to build ssbDate and to choose
	 * the mode.
	 */
	private Calendar date;
	private Activity context;
	/**
	 * Receives one empty message per accepted click, with what set to the ordinal of the selected
	 * filter.
	 */
	private Handler outerHandler;
	/**
	 * 24-hour hour:minute pattern for the time stamp in the footer of the TODAY pages.
	 */
	private SimpleDateFormat sdfTimeMin=new SimpleDateFormat("HH:mm");
	/**
	 * Caption of the form day label, full-width colon, MM-dd and the short weekday in full-width
	 * parentheses. It is built once in the constructor and set on every page, so later changes to
	 * the Calendar passed in are not reflected.
	 */
	private SpannableStringBuilder ssbDate=new SpannableStringBuilder();
	/**
	 * Flag and lock object shared by every BLFOnClickListener of this instance.
	 */
	private Boolean bRunningLastclick=false;
	/**
	 * The filter to show as activated. It is fixed at construction, so changeData keeps the same
	 * highlight.
	 */
	private EnumBookingStatusFilter eDefault;
	/**
	 * Order matters: the fields and ssbDate must all be ready before setAdapter, because the pager
	 * can instantiate pages right away and their refresh methods read context, counts, eDefault
	 * and ssbDate.
	 */
	public StoreManagerBookingListFilterModel(Activity context,EnumFilterDialogMode eMode,EnumFilterDialogMode2 eMode2,
											  IntHolder counts,Handler outerHandler,ViewPager pager,
											  EnumBookingStatusFilter eDefault,Calendar date)
	{
		this.context=context;
		this.counts=counts;
		this.outerHandler=outerHandler;
		this.eDefault=eDefault;
		this.date=date;
		// Fills the weekday table lazily. It is static, so later instances reuse it.
		if(arWeekDays==null)
			arWeekDays= DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
		// Zero-padded two-digit month and day joined by a hyphen; no year is shown.
		SimpleDateFormat sdfDate=new SimpleDateFormat("MM-dd");
		// The current time comes from StoreAppUtils.getSIPServerCorrectedNow rather than the
		// device Calendar. The same-date test runs first, so a later hour of the current day still
		// counts as today and not as future.
		Calendar now= StoreAppUtils.getSIPServerCorrectedNow();
		if(StoreAppUtils.isSameDate(date,now))
		{
			ssbDate.append(this.context.getString(R.string.today)).append("：");
		}
		else if(date.after(now))
		{
			ssbDate.append(this.context.getString(R.string.futureday)).append("：");
			// Only the future case overrides the caller's mode. A same-day or past date keeps
			// whatever eMode was passed, so a caller showing a past date must pass PAST itself.
			eMode=EnumFilterDialogMode.FUTURE;
		}
		else
		{
			ssbDate.append(this.context.getString(R.string.pastday)).append("：");
		}
		// The short weekday is looked up by DAY_OF_WEEK with no offset; for example,
		// Calendar.TUESDAY is 3 and selects entry 3 of the table.
		ssbDate.append(sdfDate.format(date.getTime())).append("（").append(arWeekDays[date.get(Calendar.DAY_OF_WEEK)]).append("）");
		if(eMode2==EnumFilterDialogMode2.LIST)
		{
			adapter=new BookingListFilterPagerAdapter(eMode);
			pager.setAdapter(adapter);
		}
		else
		{
			adapter=new SeatStatusFilterPagerAdapter(eMode);
			pager.setAdapter(adapter);
			// Opens on page 1, the refreshNowPage page when TODAY gives three pages. When there is
			// a single page, ViewPager clamps the index to 0.
			pager.setCurrentItem(1);
		}
	}
	/**
	 * Replaces the count source and refreshes the pager. Because both adapters return
	 * POSITION_NONE from getItemPosition, every live page is destroyed and instantiated again,
	 * which reruns its refresh method against the new counts. eDefault, the mode and the date
	 * caption are not recomputed.
	 */
	public void changeData(IntHolder countArray)
	{
		// Only the reference changes; the old IntHolder is left as it was.
		counts=countArray;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Seat-status pages. PAST and FUTURE each give one five-row page. TODAY gives three pages,
	 * filled in position order by refreshTodayPastPage, refreshNowPage and refreshTodayFuturePage.
	 * Listeners are attached here in instantiateItem before the refresh method sets texts and
	 * activation.
	 */
	public class SeatStatusFilterPagerAdapter extends PagerAdapter {
		
		/**
		 * The TODAY initial value is always replaced by the constructor argument.
		 */
		private EnumFilterDialogMode eMode=EnumFilterDialogMode.TODAY;
		
		public SeatStatusFilterPagerAdapter(EnumFilterDialogMode eMode)
		{
			this.eMode=eMode;
		}
		
		@Override
		public int getCount() {
			// A switch on a null eMode throws NullPointerException, so the caller must pass a mode
			// unless the date is in the future; the default branch is reached by none of the three
			// constants.
			switch (eMode)
			{
				case PAST:
					return 1;
				case TODAY:
					return 3;
				case FUTURE:
					return 1;
				default:
					return 0;
			}
		}

		/**
		 * The key object returned by instantiateItem is the page view itself, so an identity
		 * comparison is enough.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		/**
		 * Pairs with container.addView in instantiateItem, because the key object is the view that
		 * was added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}	
			
		
		/**
		 * Inflates the layout for the mode and position, records its views in a PaHolder tag,
		 * gives each button a BLFOnClickListener carrying its filter ordinal, then fills the page
		 * through the matching refresh method. For TODAY only positions 0 to 2 build a view, which
		 * getCount guarantees; any other position would leave view null for addView.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view=null;
			switch (eMode)
			{
				case PAST:
				{
					// PAST shares this layout with FUTURE and the list adapter, but does not look
					// up tv_head_desc, tv_foot_desc or the row containers, so refreshPastPage must
					// not use them.
					view = View.inflate(context, R.layout.sm_blfa_page0, null);
					PaHolder holder=new PaHolder();
					holder.btn0=view.findViewById(R.id.btn0);
					
					holder.tv_date=view.findViewById(R.id.tv_date);
					
					holder.tv_0_0=view.findViewById(R.id.tv_0_0);
					holder.tv_0_1=view.findViewById(R.id.tv_0_1);
					
					holder.btn1=view.findViewById(R.id.btn1);
					holder.tv_1_0=view.findViewById(R.id.tv_1_0);
					holder.tv_1_1=view.findViewById(R.id.tv_1_1);
					
					holder.btn2=view.findViewById(R.id.btn2);
					holder.tv_2_0=view.findViewById(R.id.tv_2_0);
					holder.tv_2_1=view.findViewById(R.id.tv_2_1);
					
					holder.btn3=view.findViewById(R.id.btn3);
					holder.tv_3_0=view.findViewById(R.id.tv_3_0);
					holder.tv_3_1=view.findViewById(R.id.tv_3_1);
					
					holder.btn4=view.findViewById(R.id.btn4);
					holder.tv_4_0=view.findViewById(R.id.tv_4_0);
					holder.tv_4_1=view.findViewById(R.id.tv_4_1);
	
					// Past-page button order: all, not rated, rated, good rated, bad rated.
					// refreshPastPage labels rows 3 and 4 in the same order.
					holder.btn0.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ALL.ordinal()));
					holder.btn1.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.NOTRATED.ordinal()));
					holder.btn2.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.RATED.ordinal()));
					holder.btn3.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.GOODRATED.ordinal()));
					holder.btn4.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.BADRATED.ordinal()));
	
					// The tag lets any code holding the page view get its PaHolder back.
					view.setTag(holder);
					refreshPastPage(holder);
					break;
				}
				case TODAY:
				{
					switch(position)
					{
						case 0:
						{
							// TODAY page 0. Here btn3 and btn4 send BADRATED and GOODRATED, the
							// reverse of the PAST page, and refreshTodayPastPage labels its rows
							// and picks its slots in that same reversed order.
							view = View.inflate(context, R.layout.sm_blf_page0, null);
							PaHolder holder=new PaHolder();
							holder.tv_head_desc=view.findViewById(R.id.tv_head_desc);
							holder.tv_foot_desc=view.findViewById(R.id.tv_foot_desc);
							holder.btn0=view.findViewById(R.id.btn0);
							
							holder.tv_date=view.findViewById(R.id.tv_date);
							
							holder.tv_0_0=view.findViewById(R.id.tv_0_0);
							holder.tv_0_1=view.findViewById(R.id.tv_0_1);
							
							holder.btn1=view.findViewById(R.id.btn1);
							holder.tv_1_0=view.findViewById(R.id.tv_1_0);
							holder.tv_1_1=view.findViewById(R.id.tv_1_1);
							
							holder.btn2=view.findViewById(R.id.btn2);
							holder.tv_2_0=view.findViewById(R.id.tv_2_0);
							holder.tv_2_1=view.findViewById(R.id.tv_2_1);
							
							holder.btn3=view.findViewById(R.id.btn3);
							holder.tv_3_0=view.findViewById(R.id.tv_3_0);
							holder.tv_3_1=view.findViewById(R.id.tv_3_1);
							
							holder.btn4=view.findViewById(R.id.btn4);
							holder.tv_4_0=view.findViewById(R.id.tv_4_0);
							holder.tv_4_1=view.findViewById(R.id.tv_4_1);
		
							holder.btn0.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.TODAYDONE.ordinal()));
							holder.btn1.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.NOTRATED.ordinal()));
							holder.btn2.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.RATED.ordinal()));
							holder.btn3.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.BADRATED.ordinal()));
							holder.btn4.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.GOODRATED.ordinal()));
		
							view.setTag(holder);
							// refreshTodayPastPage disables all five buttons, so the listeners
							// stay attached but receive no clicks.
							refreshTodayPastPage(holder);
							break;
						}
						case 1:
						{
							view = View.inflate(context, R.layout.sm_blf_page1, null);
							PaHolder holder=new PaHolder();
							holder.tv_head_desc=view.findViewById(R.id.tv_head_desc);
							holder.tv_foot_desc=view.findViewById(R.id.tv_foot_desc);
							holder.btn0=view.findViewById(R.id.btn0);
							
							holder.tv_date=view.findViewById(R.id.tv_date);
							
							holder.tv_0_0=view.findViewById(R.id.tv_0_0);
							holder.tv_0_1=view.findViewById(R.id.tv_0_1);
							
							holder.btn1=view.findViewById(R.id.btn1);
							holder.tv_1_0=view.findViewById(R.id.tv_1_0);
							holder.tv_1_1=view.findViewById(R.id.tv_1_1);
							
							holder.btn2=view.findViewById(R.id.btn2);
							holder.tv_2_0=view.findViewById(R.id.tv_2_0);
							holder.tv_2_1=view.findViewById(R.id.tv_2_1);
							
							holder.btn3=view.findViewById(R.id.btn3);
							holder.tv_3_0=view.findViewById(R.id.tv_3_0);
							holder.tv_3_1=view.findViewById(R.id.tv_3_1);
							
							holder.btn4=view.findViewById(R.id.btn4);
							holder.tv_4_0=view.findViewById(R.id.tv_4_0);
							holder.tv_4_1=view.findViewById(R.id.tv_4_1);
		
							// btn3 gets no listener on this page; refreshNowPage highlights it
							// only when eDefault is TOSEATSTATUS.
							holder.btn0.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ALMOSTDONE.ordinal()));
							holder.btn1.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ASSIGNED.ordinal()));
							holder.btn2.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ACCEPTED.ordinal()));
							holder.btn4.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ALL.ordinal()));
		
							view.setTag(holder);
							refreshNowPage(holder);
							break;
						}
						case 2:
						{
							// TODAY page 2 has only three rows, so btn3, btn4 and their texts are
							// not looked up.
							view = View.inflate(context, R.layout.sm_blf_page2, null);
							PaHolder holder=new PaHolder();
							
							holder.tv_head_desc=view.findViewById(R.id.tv_head_desc);
							
							holder.tv_foot_desc=view.findViewById(R.id.tv_foot_desc);
							
							holder.btn0=view.findViewById(R.id.btn0);
							holder.tv_date=view.findViewById(R.id.tv_date);
							
							holder.tv_0_0=view.findViewById(R.id.tv_0_0);
							holder.tv_0_1=view.findViewById(R.id.tv_0_1);
							
							holder.btn1=view.findViewById(R.id.btn1);
							holder.tv_1_0=view.findViewById(R.id.tv_1_0);
							holder.tv_1_1=view.findViewById(R.id.tv_1_1);
							
							holder.btn2=view.findViewById(R.id.btn2);
							holder.tv_2_0=view.findViewById(R.id.tv_2_0);
							holder.tv_2_1=view.findViewById(R.id.tv_2_1);
		
							holder.btn0.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.WARNING.ordinal()));
							holder.btn1.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.WAITING.ordinal()));
							holder.btn2.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.NOTBINDACCEPTING.ordinal()));
							view.setTag(holder);
							// refreshTodayFuturePage disables btn0 and btn1, which leaves btn2 as
							// the only clickable row.
							refreshTodayFuturePage(holder);
							break;
						}
					}
					break;
				}
				case FUTURE:
				{
					// FUTURE shares the sm_blfa_page0 layout with PAST and the list adapter, but
					// also looks up the header and footer views.
					view = View.inflate(context, R.layout.sm_blfa_page0, null);
					PaHolder holder=new PaHolder();
					holder.tv_head_desc=view.findViewById(R.id.tv_head_desc);
					holder.tv_foot_desc=view.findViewById(R.id.tv_foot_desc);
					holder.btn0=view.findViewById(R.id.btn0);
					
					holder.tv_date=view.findViewById(R.id.tv_date);
					
					holder.tv_0_0=view.findViewById(R.id.tv_0_0);
					holder.tv_0_1=view.findViewById(R.id.tv_0_1);
					
					holder.btn1=view.findViewById(R.id.btn1);
					holder.tv_1_0=view.findViewById(R.id.tv_1_0);
					holder.tv_1_1=view.findViewById(R.id.tv_1_1);
					
					holder.btn2=view.findViewById(R.id.btn2);
					holder.tv_2_0=view.findViewById(R.id.tv_2_0);
					holder.tv_2_1=view.findViewById(R.id.tv_2_1);
					
					holder.btn3=view.findViewById(R.id.btn3);
					holder.tv_3_0=view.findViewById(R.id.tv_3_0);
					holder.tv_3_1=view.findViewById(R.id.tv_3_1);
					
					holder.btn4=view.findViewById(R.id.btn4);
					holder.tv_4_0=view.findViewById(R.id.tv_4_0);
					holder.tv_4_1=view.findViewById(R.id.tv_4_1);
					
					holder.btn0.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ALL.ordinal()));
					holder.btn1.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.WARNING.ordinal()));
					holder.btn2.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.PRIVATEROOM.ordinal()));
					holder.btn3.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.NOTASSIGNED.ordinal()));
					holder.btn4.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ASSIGNED.ordinal()));
					
					view.setTag(holder);
					refreshFuturePage(holder);
					break;
				}
			}
			// The page must be added to the container before its key object is returned to the
			// pager.
			container.addView(view);
			return view;
		}
		/**
		 * POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which is how
		 * changeData gets fresh counts onto the screen.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		/**
		 * The title depends only on position and not on mode: position 1 gets the all string, and
		 * every other position gets the today string.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			switch(position)
			{
				case 1:
					return context.getString(R.string.smtla_all);
				default:
					return context.getString(R.string.today);
			}
		}
	}
	/**
	 * List-mode filter. It always has a single page from the sm_blfa_page0 layout, with seven rows
	 * in four row containers. The mode only decides whether the future or the today order-list
	 * refresh fills it, and which title it shows.
	 */
	public class BookingListFilterPagerAdapter extends PagerAdapter {
		
		private EnumFilterDialogMode eMode=EnumFilterDialogMode.TODAY;
		
		public BookingListFilterPagerAdapter(EnumFilterDialogMode eMode)
		{
			this.eMode=eMode;
		}
		
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}	
			
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Unlike the seat-status adapter, this one looks up all seven rows and the four row
			// containers, because the order-list refresh methods toggle ll_line1 and use rows 5
			// and 6.
			View view = View.inflate(context, R.layout.sm_blfa_page0, null);
			PaHolder holder=new PaHolder();
			holder.tv_head_desc=view.findViewById(R.id.tv_head_desc);
			holder.tv_foot_desc=view.findViewById(R.id.tv_foot_desc);
			holder.ll_line0=view.findViewById(R.id.ll_line0);
			holder.btn0=view.findViewById(R.id.btn0);
			
			holder.tv_date=view.findViewById(R.id.tv_date);
			
			holder.tv_0_0=view.findViewById(R.id.tv_0_0);
			holder.tv_0_1=view.findViewById(R.id.tv_0_1);
			
			holder.ll_line1=view.findViewById(R.id.ll_line1);
			holder.btn1=view.findViewById(R.id.btn1);
			holder.tv_1_0=view.findViewById(R.id.tv_1_0);
			holder.tv_1_1=view.findViewById(R.id.tv_1_1);
			
			holder.btn2=view.findViewById(R.id.btn2);
			holder.tv_2_0=view.findViewById(R.id.tv_2_0);
			holder.tv_2_1=view.findViewById(R.id.tv_2_1);
			
			holder.ll_line2=view.findViewById(R.id.ll_line2);
			holder.btn3=view.findViewById(R.id.btn3);
			holder.tv_3_0=view.findViewById(R.id.tv_3_0);
			holder.tv_3_1=view.findViewById(R.id.tv_3_1);
			
			holder.btn4=view.findViewById(R.id.btn4);
			holder.tv_4_0=view.findViewById(R.id.tv_4_0);
			holder.tv_4_1=view.findViewById(R.id.tv_4_1);
			
			holder.ll_line3=view.findViewById(R.id.ll_line3);
			holder.btn5=view.findViewById(R.id.btn5);
			holder.tv_5_0=view.findViewById(R.id.tv_5_0);
			holder.tv_5_1=view.findViewById(R.id.tv_5_1);
			
			holder.btn6=view.findViewById(R.id.btn6);
			holder.tv_6_0=view.findViewById(R.id.tv_6_0);
			holder.tv_6_1=view.findViewById(R.id.tv_6_1);
			
			// Rows 1 and 2 start hidden. orderListRefreshTodayPage may show them again, while
			// orderListRefreshFuturePage keeps them hidden.
			holder.ll_line1.setVisibility(View.GONE);
			// Puts a top drawable on the all label. This call replaces all four compound
			// drawables, so any left, right or bottom drawable from the layout is cleared.
			holder.tv_0_0.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context,R.drawable.oin_listfilter_all), null, null);
			
			view.setTag(holder);
			// Listeners are attached inside these refresh methods, not in instantiateItem, so
			// every rebuilt view gets its own set.
			if(eMode==EnumFilterDialogMode.FUTURE)
				orderListRefreshFuturePage(holder);
			else
				orderListRefreshTodayPage(holder);
			container.addView(view);
			return view;
		}
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		/**
		 * Every mode other than TODAY, including PAST, gets the all title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			if(eMode!=EnumFilterDialogMode.TODAY)
				return context.getString(R.string.smtla_all);
			else
				return context.getString(R.string.today);
		}
	}
	
	/**
	 * Forwards a click as an empty Handler message whose what is the ordinal of an
	 * EnumBookingStatusFilter constant. The receiver must decode it against the same enum order,
	 * so reordering the enum changes what every button sends.
	 */
	private class BLFOnClickListener implements View.OnClickListener {
		
		/**
		 * Ordinal of the filter this button selects.
		 */
		int index;
		
		public BLFOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			// ignore clicks while a previous click is still being dispatched
			synchronized (bRunningLastclick)
			{
				if(bRunningLastclick) return;
				else bRunningLastclick=true;				
			}
			// sendEmptyMessage only queues the message; the handler processes it later on its own
			// looper.
			outerHandler.sendEmptyMessage(index);			
			// The flag is cleared right after the message is queued, so the next click is
			// accepted.
			synchronized (bRunningLastclick)
			{
				bRunningLastclick=false;				
			}
		}
	}
	/**
	 * Fills the single PAST page with five rows. Each row has a label in the main colour and a
	 * gray count line built from a pair of slots: 1/2, 31/32, 34/35, 37/38 and 40/41. No header or
	 * footer is set, which matches the views its branch looked up.
	 */
	private void refreshPastPage(final PaHolder holder)
	{
		SpannableStringBuilder ssb0=new SpannableStringBuilder();
		final String strCommaBetweenNumbers=context.getString(R.string.smblf_msg112);
		final String strTable=context.getString(R.string.table_unit);
		final String strPeopleCount=context.getString(R.string.people_unit);
		holder.tv_date.setText(ssbDate);
		String aa1=context.getString(R.string.smblf_filter_all);
		// The span ends at aa1.length(), which equals the builder length here because aa1 is the
		// only text appended.
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_0_0.setText(ssb0);

		ssb0=new SpannableStringBuilder();
		// Example: with slot 1 at 5 and slot 2 at 12, the text is 5, a space, the separator
		// string, a space, 12, a space and the people unit.
		ssb0.append(String.valueOf(counts.arInteger[1])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[2])).append(" ").append(strPeopleCount);
		// The span length is taken after all appends, so it covers the whole row. A new builder
		// per row keeps spans from earlier rows out of this one.
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_0_1.setText(ssb0);

		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_notrated);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_1_0.setText(ssb0);

		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[31])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[32])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_1_1.setText(ssb0);

		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_rated);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_2_0.setText(ssb0);

		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[34])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[35])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_2_1.setText(ssb0);

		aa1=context.getString(R.string.smblf_filter_goodrated);
		ssb0=new SpannableStringBuilder();
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_3_0.setText(ssb0);

		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[37])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[38])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_3_1.setText(ssb0);

		aa1=context.getString(R.string.smblf_filter_badrated);
		ssb0=new SpannableStringBuilder();
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_4_0.setText(ssb0);

		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[40])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[41])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_4_1.setText(ssb0);

		// Clears every button first, so a rebuilt page never keeps an old highlight, then
		// activates at most one button whose filter equals eDefault. If eDefault is none of the
		// five, no button is highlighted.
		holder.btn0.setActivated(false);
		holder.btn1.setActivated(false);
		holder.btn2.setActivated(false);
		holder.btn3.setActivated(false);
		holder.btn4.setActivated(false);
		if(eDefault==EnumBookingStatusFilter.ALL)
		{
			holder.btn0.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.NOTRATED)
		{
			holder.btn1.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.RATED)
		{
			holder.btn2.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.GOODRATED)
		{
			holder.btn3.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.BADRATED)
		{
			holder.btn4.setActivated(true);
		}

	}
	/**
	 * Fills TODAY page 0 in light gray. It uses the past page's slot pairs plus slots 28/29 for
	 * the first row, and adds a footer stamped with the current time.
	 */
	private void refreshTodayPastPage(final PaHolder holder)
	{
		SpannableStringBuilder ssb0=new SpannableStringBuilder();
		final String strCommaBetweenNumbers=context.getString(R.string.smblf_msg112);
		final String strTable=context.getString(R.string.table_unit);
		final String strPeopleCount=context.getString(R.string.people_unit);
		holder.tv_date.setText(ssbDate);
		String aa1=context.getString(R.string.smblf_filter_todaydone);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, aa1.length()+0, 0);
		holder.tv_0_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		// Slots 28/29 feed the first row. Rows 3 and 4 read 40/41 and then 37/38, following the
		// bad-then-good order of the labels and listeners on this page.
		ssb0.append(String.valueOf(counts.arInteger[28])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[29])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, ssb0.length()+0, 0);
		holder.tv_0_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_notrated);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, aa1.length()+0, 0);
		holder.tv_1_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[31])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[32])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, ssb0.length()+0, 0);
		holder.tv_1_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_rated);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, aa1.length()+0, 0);
		holder.tv_2_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[34])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[35])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, ssb0.length()+0, 0);
		holder.tv_2_1.setText(ssb0);
		
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_badrated);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, aa1.length()+0, 0);
		holder.tv_3_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[40])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[41])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, ssb0.length()+0, 0);
		holder.tv_3_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_goodrated);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, aa1.length()+0, 0);
		holder.tv_4_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[37])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[38])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, ssb0.length()+0, 0);
		holder.tv_4_1.setText(ssb0);
		
		ssb0=new SpannableStringBuilder();
		// The format resource receives the time from getSIPServerCorrectedNow formatted as HH:mm,
		// so the stamp shows when the page was last built; a rebuild at a quarter past two in the
		// afternoon shows 14:15.
		ssb0.append(String.format(context.getString(R.string.smblf_filter_desc1_f),sdfTimeMin.format(StoreAppUtils.getSIPServerCorrectedNow().getTime())));
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_foot_desc.setText(ssb0);

		// Every button is deactivated and disabled, so this page only displays counts and never
		// shows eDefault as selected.
		holder.btn0.setActivated(false);
		holder.btn1.setActivated(false);
		holder.btn2.setActivated(false);
		holder.btn3.setActivated(false);
		holder.btn4.setActivated(false);

		holder.btn0.setEnabled(false);
		holder.btn1.setEnabled(false);
		holder.btn2.setEnabled(false);
		holder.btn3.setEnabled(false);
		holder.btn4.setEnabled(false);

	}
	/**
	 * Fills the TODAY page at position 1. Rows 0 to 2 start with a table count from slots 3, 6 and
	 * 9, then the table unit and a label, with people pairs from 4/5, 7/8 and 10/11. Row 3 shows
	 * table slot 12 and seat slot 14, and row 4 is the all row from 1/2. The header shows the
	 * not-assigned pair from slots 25/26.
	 */
	private void refreshNowPage(final PaHolder holder)
	{
		SpannableStringBuilder ssb0=new SpannableStringBuilder();
		final String strCommaBetweenNumbers=context.getString(R.string.smblf_msg112);
		final String strTable=context.getString(R.string.table_unit);
		final String strPeopleCount=context.getString(R.string.people_unit);
		final String strSeat=context.getString(R.string.seat_unit);
		holder.tv_date.setText(ssbDate);
		// Example: slot 3 at 4 gives 4, a space, the table unit and then the label text, with no
		// space before the label.
		ssb0.append(String.valueOf(counts.arInteger[3]))
				.append(" ")
				.append(strTable)
				.append(context.getString(R.string.smblf_filter_almostdone));
		// Appending an empty string leaves the text unchanged and returns the builder so setSpan
		// can be chained; the span covers the whole row, number included.
		ssb0.append("").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, ssb0.length()+0, 0);
		holder.tv_0_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[4])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[5])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_0_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[6]))
				.append(" ")
				.append(strTable)
				.append(context.getString(R.string.smblf_filter_assigned));
		ssb0.append("").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, ssb0.length()+0, 0);
		holder.tv_1_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[7])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[8])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_1_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[9]))
				.append(" ")
				.append(strTable)
				.append(context.getString(R.string.smblf_filter_accepted));
		ssb0.append("").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, ssb0.length()+0, 0);
		holder.tv_2_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[10])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[11])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_2_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[12]))
				.append(" ")
				.append(strTable)
				.append(context.getString(R.string.smblf_filter_empty));
		ssb0.append("").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, ssb0.length()+0, 0);
		holder.tv_3_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		// Row 3 reads slot 14 with the seat unit instead of a people pair; slot 13 is not read.
		ssb0.append(String.valueOf(counts.arInteger[14]))
				.append(" ")
				.append(strSeat);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_3_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(context.getString(R.string.smblf_filter_all));
		ssb0.append("").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, ssb0.length()+0, 0);
		holder.tv_4_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[1])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[2])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_4_1.setText(ssb0);
		
		ssb0=new SpannableStringBuilder();
		// The header is a leading message, then slots 25/26 as a count pair, then the not-assigned
		// label, all in gray.
		ssb0.append(context.getString(R.string.smblf_msg221))
				.append(" ")
				.append(String.valueOf(counts.arInteger[25]))
				.append(" ")
				.append(strCommaBetweenNumbers)
				.append(" ")
				.append(String.valueOf(counts.arInteger[26]))
				.append(" ")
				.append(strPeopleCount)
				.append(context.getString(R.string.smblf_filter_notassigned));
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);

		holder.tv_head_desc.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.format(context.getString(R.string.smblf_filter_desc1_f),sdfTimeMin.format(StoreAppUtils.getSIPServerCorrectedNow().getTime())));
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_foot_desc.setText(ssb0);

		// ALMOSTDONE, ASSIGNED, ACCEPTED, TOSEATSTATUS and ALL map to btn0 through btn4.
		// TOSEATSTATUS is the only way btn3 gets highlighted, since it has no click listener.
		holder.btn0.setActivated(false);
		holder.btn1.setActivated(false);
		holder.btn2.setActivated(false);
		holder.btn3.setActivated(false);
		holder.btn4.setActivated(false);
		if(eDefault==EnumBookingStatusFilter.ALMOSTDONE)
		{
			holder.btn0.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.ASSIGNED)
		{
			holder.btn1.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.ACCEPTED)
		{
			holder.btn2.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.TOSEATSTATUS)
		{
			holder.btn3.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.ALL)
		{
			holder.btn4.setActivated(true);
		}
	
	}
	/**
	 * Fills TODAY page 2. The first two rows show fixed zero counts in light gray and their
	 * buttons are disabled. Only row 2 carries live counts, from slots 58/59, in the normal
	 * colours.
	 */
	private void refreshTodayFuturePage(final PaHolder holder)
	{
		final String strCommaBetweenNumbers=context.getString(R.string.smblf_msg112);
		final String strTable=context.getString(R.string.table_unit);
		final String strPeopleCount=context.getString(R.string.people_unit);
		final String strSeat=context.getString(R.string.seat_unit);
		holder.tv_date.setText(ssbDate);
		SpannableStringBuilder ssb0=new SpannableStringBuilder();
		String aa1=context.getString(R.string.smblf_filter_recalc1);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, aa1.length()+0, 0);
		holder.tv_0_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		// The pair is built from literal zeros, so this row shows the same text whatever counts
		// holds.
		ssb0.append(String.valueOf(0)).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(0)).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, ssb0.length()+0, 0);
		holder.tv_0_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_needaction1);
		ssb0.append(aa1);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, ssb0.length()+0, 0);
		holder.tv_1_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(0)).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(0)).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), 0, ssb0.length()+0, 0);
		holder.tv_1_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_notbindaccepting1);
		ssb0.append(aa1);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, ssb0.length()+0, 0);
		holder.tv_2_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[58])).append(" ").append(strCommaBetweenNumbers)
				.append(" ").append(String.valueOf(counts.arInteger[59])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_2_1.setText(ssb0);

		// btn2 stays enabled. btn0 and btn1 are disabled but can still be highlighted when
		// eDefault is RECALC or NEEDACTION.
		holder.btn0.setActivated(false);
		holder.btn1.setActivated(false);
		holder.btn2.setActivated(false);

		holder.btn0.setEnabled(false);
		holder.btn1.setEnabled(false);

		if(eDefault==EnumBookingStatusFilter.RECALC)
		{
			holder.btn0.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.NEEDACTION)
		{
			holder.btn1.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.NOTBINDACCEPTING)
		{
			holder.btn2.setActivated(true);
		}

	}
	/**
	 * Fills the single FUTURE seat-status page with five rows: all from 1/2, then warning 19/20,
	 * private room 43/44, not assigned 25/26 and assigned 7/8. The texts are plain strings with no
	 * colour spans.
	 */
	private void refreshFuturePage(final PaHolder holder)
	{
		SpannableStringBuilder ssb0=new SpannableStringBuilder();
		final String strCommaBetweenNumbers=context.getString(R.string.smblf_msg112);
		final String strTable=context.getString(R.string.table_unit);
		final String strPeopleCount=context.getString(R.string.people_unit);
		holder.tv_date.setText(ssbDate);
		// One builder is reused by clearing it. This works because each setText receives
		// ssb0.toString(), a String snapshot that later clears cannot change.
		ssb0.clear();
		ssb0.append(context.getString(R.string.smblf_filter_all));
		holder.tv_0_0.setText(ssb0.toString());
		ssb0.clear();
		// Like the "all" rows on the other pages, this row reads slots 1/2.
		ssb0.append(String.valueOf(counts.arInteger[1])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[2])).append(" ").append(strPeopleCount);
		holder.tv_0_1.setText(ssb0.toString());
		//btn1
		ssb0.clear();
		ssb0.append("xx")
				.append(strTable)
				.append(context.getString(R.string.smblf_filter_warning));
		holder.tv_1_0.setText(ssb0.toString());
		ssb0.clear();
		ssb0.append(String.valueOf(counts.arInteger[19])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[20])).append(" ").append(strPeopleCount);
		holder.tv_1_1.setText(ssb0.toString());
		//btn2
		ssb0.clear();
		ssb0.append("xx")
				.append(strTable)
				.append(context.getString(R.string.smblf_filter_privateroom));
		holder.tv_2_0.setText(ssb0.toString());
		ssb0.clear();
		ssb0.append(String.valueOf(counts.arInteger[43])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[44])).append(" ").append(strPeopleCount);
		holder.tv_2_1.setText(ssb0.toString());
		//btn3
		ssb0.clear();
		ssb0.append("xx")
				.append(strTable)
				.append(context.getString(R.string.smblf_filter_notassigned));
		holder.tv_3_0.setText(ssb0.toString());
		ssb0.clear();
		ssb0.append(String.valueOf(counts.arInteger[25])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[26])).append(" ").append(strPeopleCount);
		holder.tv_3_1.setText(ssb0.toString());
		//btn4
		ssb0.clear();
		ssb0.append("xx")
				.append(strTable)
				.append(context.getString(R.string.smblf_filter_assigned));
		holder.tv_4_0.setText(ssb0.toString());
		ssb0.clear();
		ssb0.append(String.valueOf(counts.arInteger[7])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[8])).append(" ").append(strPeopleCount);
		holder.tv_4_1.setText(ssb0.toString());
		//set default active
		holder.btn0.setActivated(false);
		holder.btn1.setActivated(false);
		holder.btn2.setActivated(false);
		holder.btn3.setActivated(false);
		holder.btn4.setActivated(false);
		// Uses the same clear-then-activate rule as the other pages. ALL, WARNING, PRIVATEROOM,
		// NOTASSIGNED and ASSIGNED map to btn0 through btn4, matching the listeners set for FUTURE
		// in instantiateItem.
		if(eDefault==EnumBookingStatusFilter.ALL)
		{
			holder.btn0.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.WARNING)
		{
			holder.btn1.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.PRIVATEROOM)
		{
			holder.btn2.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.NOTASSIGNED)
		{
			holder.btn3.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.ASSIGNED)
		{
			holder.btn4.setActivated(true);
		}

	}
	/**
	 * Fills the list page when the mode is not FUTURE. The rows are all, check-in, delayed,
	 * waiting, accepted, not assigned and assigned, reading pairs 1/2, 46/47, 49/50, 22/23, 10/11,
	 * 25/26 and 7/8. The check-in and delayed labels use the warning colour.
	 */
	private void orderListRefreshTodayPage(final PaHolder holder)
	{
		final String strCommaBetweenNumbers=context.getString(R.string.smblf_msg112);
		final String strTable=context.getString(R.string.table_unit);
		final String strPeopleCount=context.getString(R.string.people_unit);
		holder.tv_date.setText(ssbDate);
		SpannableStringBuilder ssb0=new SpannableStringBuilder();
		String aa1=context.getString(R.string.smblf_filter_all);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_0_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[1])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[2])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_0_1.setText(ssb0);
		// Rows 1 and 2 show only when either first slot is positive. Slot 46 at 0 with slot 49 at
		// 2 shows both rows, and both at 0 hides them. Their texts are filled either way.
		if(counts.arInteger[46]>0||counts.arInteger[49]>0)
			holder.ll_line1.setVisibility(View.VISIBLE);
		else
			holder.ll_line1.setVisibility(View.GONE);
		//btn1
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_checkin);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), 0, aa1.length()+0, 0);
		holder.tv_1_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[46])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[47])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_1_1.setText(ssb0);
		//btn2
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_delayed);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), 0, aa1.length()+0, 0);
		holder.tv_2_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[49])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[50])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_2_1.setText(ssb0);
		//btn3
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_waiting);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_3_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[22])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[23])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_3_1.setText(ssb0);
		//btn4
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_accepted);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_4_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[10])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[11])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_4_1.setText(ssb0);
		//btn5
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_notassigned);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_5_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[25])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[26])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_5_1.setText(ssb0);
		//btn6
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_assigned);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_6_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[7])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[8])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_6_1.setText(ssb0);

		// btn1 and btn2 have listeners but no activation check, so an eDefault of CHECKIN or
		// DELAYED leaves every button unhighlighted.
		holder.btn0.setActivated(false);
		holder.btn1.setActivated(false);
		holder.btn2.setActivated(false);
		holder.btn3.setActivated(false);
		holder.btn4.setActivated(false);
		holder.btn5.setActivated(false);
		holder.btn6.setActivated(false);

		if(eDefault==EnumBookingStatusFilter.ALL)
		{
			holder.btn0.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.WAITING)
		{
			holder.btn3.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.ACCEPTED)
		{
			holder.btn4.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.NOTASSIGNED)
		{
			holder.btn5.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.ASSIGNED)
		{
			holder.btn6.setActivated(true);
		}

		// Listeners are set after the texts. Because instantiateItem calls this on every rebuild,
		// each new view gets fresh listeners that send the ordinals through BLFOnClickListener.
		holder.btn0.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ALL.ordinal()));
		holder.btn1.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.CHECKIN.ordinal()));
		holder.btn2.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.DELAYED.ordinal()));
		holder.btn3.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.WAITING.ordinal()));
		holder.btn4.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ACCEPTED.ordinal()));
		holder.btn5.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.NOTASSIGNED.ordinal()));
		holder.btn6.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ASSIGNED.ordinal()));

	}
	/**
	 * Fills the list page for a future date. ll_line1 is kept hidden, and btn1 and btn2 receive no
	 * text or listener. Rows 3 to 6 show requested 52/53, NOTMEORGAO 55/56, not assigned 25/26 and
	 * assigned 7/8, with the first two labels in the warning colour.
	 */
	private void orderListRefreshFuturePage(final PaHolder holder)
	{
		final String strCommaBetweenNumbers=context.getString(R.string.smblf_msg112);
		final String strTable=context.getString(R.string.table_unit);
		final String strPeopleCount=context.getString(R.string.people_unit);
		holder.tv_date.setText(ssbDate);
		SpannableStringBuilder ssb0=new SpannableStringBuilder();
		String aa1=context.getString(R.string.smblf_filter_all);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_0_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[1])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[2])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_0_1.setText(ssb0);
		// Always hidden here, unlike on the today list page, which shows it when slot 46 or 49 is
		// positive.
		holder.ll_line1.setVisibility(View.GONE);
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_requested);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), 0, aa1.length()+0, 0);
		holder.tv_3_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[52])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[53])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_3_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_notmeorgao);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), 0, aa1.length()+0, 0);
		holder.tv_4_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[55])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[56])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_4_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_notassigned);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_5_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[25])).append(" ").append(strCommaBetweenNumbers)
		.append(" ").append(String.valueOf(counts.arInteger[26])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_5_1.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_assigned);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_6_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[7])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[8])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_6_1.setText(ssb0);

		// Clears all seven buttons, then activates by eDefault: ALL, REQUESTED, NOTMEORGAO,
		// NOTASSIGNED and ASSIGNED map to btn0, btn3, btn4, btn5 and btn6.
		holder.btn0.setActivated(false);
		holder.btn1.setActivated(false);
		holder.btn2.setActivated(false);
		holder.btn3.setActivated(false);//requested
		holder.btn4.setActivated(false);
		holder.btn5.setActivated(false);//not assigned
		holder.btn6.setActivated(false);//assigned

		if(eDefault==EnumBookingStatusFilter.ALL)
		{
			holder.btn0.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.REQUESTED)
		{
			holder.btn3.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.NOTMEORGAO)
		{
			holder.btn4.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.NOTASSIGNED)
		{
			holder.btn5.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.ASSIGNED)
		{
			holder.btn6.setActivated(true);
		}


		// Only the five buttons that carry text get a listener; btn1 and btn2 have none in this
		// mode.
		holder.btn0.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ALL.ordinal()));
		holder.btn3.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.REQUESTED.ordinal()));
		holder.btn4.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.NOTMEORGAO.ordinal()));
		holder.btn5.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.NOTASSIGNED.ordinal()));
		holder.btn6.setOnClickListener(new BLFOnClickListener(EnumBookingStatusFilter.ASSIGNED.ordinal()));

	}
	/**
	 * Fills a five-row page in the way refreshFuturePage does, but with colour spans and a new
	 * builder per row. The rows are all 1/2, warning 19/20, private room 43/44, not assigned 25/26
	 * and assigned 7/8, followed by the usual clear-then-activate step driven by eDefault.
	 */
	private void seatStatusRefreshOtherPage(final PaHolder holder)
	{
		final String strCommaBetweenNumbers=context.getString(R.string.smblf_msg112);
		final String strTable=context.getString(R.string.table_unit);
		final String strPeopleCount=context.getString(R.string.people_unit);
		holder.tv_date.setText(ssbDate);
		SpannableStringBuilder ssb0=new SpannableStringBuilder();
		String aa1=context.getString(R.string.smblf_filter_all);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_0_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[1])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[2])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_0_1.setText(ssb0);
		//btn1
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_warning);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_1_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[19])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[20])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_1_1.setText(ssb0);
		//btn2
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_privateroom);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_2_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[43])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[44])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_2_1.setText(ssb0);
		//btn3
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_notassigned);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_3_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[25])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[26])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_3_1.setText(ssb0);
		//btn4
		ssb0=new SpannableStringBuilder();
		aa1=context.getString(R.string.smblf_filter_assigned);
		ssb0.append(aa1)
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_maincolor)), 0, aa1.length()+0, 0);
		holder.tv_4_0.setText(ssb0);
		ssb0=new SpannableStringBuilder();
		ssb0.append(String.valueOf(counts.arInteger[7])).append(" ").append(strCommaBetweenNumbers)
			.append(" ").append(String.valueOf(counts.arInteger[8])).append(" ").append(strPeopleCount);
		ssb0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), 0, ssb0.length()+0, 0);
		holder.tv_4_1.setText(ssb0);
		
		holder.btn0.setActivated(false);
		holder.btn1.setActivated(false);
		holder.btn2.setActivated(false);
		holder.btn3.setActivated(false);
		holder.btn4.setActivated(false);
		if(eDefault==EnumBookingStatusFilter.ALL)
		{
			holder.btn0.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.WARNING)
		{
			holder.btn1.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.PRIVATEROOM)
		{
			holder.btn2.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.NOTASSIGNED)
		{
			holder.btn3.setActivated(true);
		}
		if(eDefault==EnumBookingStatusFilter.ASSIGNED)
		{
			holder.btn4.setActivated(true);
		}
		
	}
}
