/*
 * Hosts a ViewPager of category pages with a horizontally scrolling row of title tabs, and keeps
 * the highlighted tab and the row's scroll position in step with the selected page. onCreate reads
 * the category argument and the two tab text colors. onCreateView looks up the pager, the title
 * row, its scroll view and a delete label. onPageSelected then drives setCurrentTab and the scroll
 * view. Tapping a tab moves the pager to the page whose index equals the tab's view id, and
 * outside callers can jump by category name or watch page changes through a single stored
 * listener.
 */
package com.fendevan.storeapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CategoryViewPagerFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener
{

	/**
	 * Argument key under which onCreate reads the category string.
	 */
	public static String BUNDLE_PARAMETERCATEGORY = "category";
	public TextView tv_delete;
	public int iBgcolor;
	public enum eCategoryViewPagerMessages
	{
		refreshview, deleteitems
	}

	private String strCategory;
	private StoreAppCustomInfoProcessEngine dataEngine;
	/**
	 * Reassigned from getActivity() in onCreate before the tab colors are looked up with it.
	 */
	private Activity context = getActivity();
	protected ArrayList<String> alCategories = new ArrayList<>();
	private int iCurrentTab;
	/**
	 * Starts one past iCurrentTab, so the first setCurrentTab(0) sees a different old tab and
	 * resets tab 1 to the normal look if that tab exists.
	 */
	private int iOldTab;
	private HorizontalScrollView hsv;
	private LinearLayout ll_categorytitles;
	/**
	 * Tab title views indexed by page position; onClick and setCurrentTab index into it directly,
	 * so tab i must belong to page i.
	 */
	private ArrayList<TextView> alTabs = new ArrayList<>();
	private int textColorInvert;
	private int textColorNormal;
	/**
	 * Builds one ListView per supplied BaseAdapter; every page shares the same background color
	 * and item click listener.
	 */
	private class CategoryPagerAdapter extends PagerAdapter
	{
		private Context context;
		private ArrayList<? extends BaseAdapter> alAdapters;
		private AdapterView.OnItemClickListener evOnItemClickListener;
		private int iBgcolor = 0;

		public CategoryPagerAdapter(Context context, ArrayList<? extends BaseAdapter> alAdaptersInput, int iBgcolorInput, AdapterView.OnItemClickListener evOnItemClickListenerInput)
		{
			this.context = context;
			this.evOnItemClickListener = evOnItemClickListenerInput;
			this.alAdapters = alAdaptersInput;
			this.iBgcolor = iBgcolorInput;
		}

		@Override
		public int getCount()
		{
			return alAdapters.size();
		}

		@SuppressLint({ "ResourceAsColor", "InflateParams" })
		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			// The page view itself is returned as the key object, which is why isViewFromObject
			// can compare by identity and destroyItem can remove the object directly as a View.
			ListView lv_page = new ListView(context);
			LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lv_page.setLayoutParams(flp);
			lv_page.setAdapter(alAdapters.get(position));
			lv_page.setBackgroundColor(iBgcolor);
			lv_page.setOnItemClickListener(evOnItemClickListener);
			// Each ListView's id equals its page position.
			lv_page.setId(position);

			container.addView(lv_page);
			return lv_page;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

	}// end of class

	private ViewPager viewPager = null;

	// 用于记录哪个item的颜色为浅灰色的标志
	private int iItemColorPage = 0;
	/**
	 * Holds only the most recent listener passed to addOnPageChangeListener; an earlier one is
	 * overwritten.
	 */
	private ViewPager.OnPageChangeListener nowusedOnPageChangeListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = getActivity();
		iCurrentTab = 0;
		iOldTab = (iCurrentTab + 1);
		// The selected tab gets red text and the other tabs white.
		textColorInvert = ContextCompat.getColor(context, R.color.red);
		textColorNormal = ContextCompat.getColor(context, R.color.white);
		Bundle bundlegetbundle = this.getArguments();
        if (null != bundlegetbundle)
        {
        	strCategory = bundlegetbundle.getString(CategoryViewPagerFragment.BUNDLE_PARAMETERCATEGORY);
        }
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View viewRoot = inflater.inflate(R.layout.storeapp_categoryviewpagerlayout, container, false);
		viewPager = viewRoot.findViewById(R.id.categoryviewpager);
		ll_categorytitles = viewRoot.findViewById(R.id.ll_categorytitles);
		hsv = viewRoot.findViewById(R.id.hsv);
		tv_delete = viewRoot.findViewById(R.id.tv_delete);


		viewRoot.setFocusableInTouchMode(true); 
		viewRoot.requestFocus();

		return viewRoot;

	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public void onClick(View v)
	{
		// Tab views carry their page index as their view id; ids at or beyond alTabs.size() are
		// ignored.
		int i = v.getId();
		if (i < alTabs.size())
		{
		viewPager.setCurrentItem(i);
		}
		
	}

	/**
	 * 设置当前tab按钮的颜色
	 */
	private void setCurrentTab(int iCurrentTabInput)
	{
		iCurrentTab = iCurrentTabInput;

		// The new tab gets the light gray background and red text. The previous tab has its
		// background cleared and its text set back to white, but only when it differs and is still
		// a valid index. The new tab then becomes the old tab for the next call.
		alTabs.get(iCurrentTab).setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray2));
		alTabs.get(iCurrentTab).setTextColor(textColorInvert);
		
		if ((iOldTab != iCurrentTab))
		{
			if (iOldTab >= 0 && iOldTab < alTabs.size())
			{
				alTabs.get(iOldTab).setBackgroundResource(0);
				alTabs.get(iOldTab).setTextColor(textColorNormal);
			}
		}

		iOldTab = iCurrentTab;

	}
	public int getCurrentCategoryIndex()
	{	
		return iCurrentTab;
	}
	/**
	 * Returns the first case-insensitive match, or 0 when the name is absent, null or the list is
	 * empty, so movetoCategory falls back to the first page.
	 */
	public int getCategoryIndex(String strCategoryInput)
	{
		int iReturn = 0;
		for (int i = 0;i < alCategories.size();i++)
		{
			if (alCategories.get(i).equalsIgnoreCase(strCategoryInput))
			{
				iReturn = i ;
				break;
			}
		}
		return iReturn;
		
	}
	public void movetoCategory(String strCategory)
	{
		viewPager.setCurrentItem(getCategoryIndex(strCategory));
	}
	/**
	 * If the pager is not created yet, the listener is stored but not attached by this call.
	 */
	public void addOnPageChangeListener(ViewPager.OnPageChangeListener evInput)
	{

		nowusedOnPageChangeListener = evInput;
		if (null != viewPager)
			viewPager.addOnPageChangeListener(nowusedOnPageChangeListener);
	}
	/**
	 * Removes the listener stored by addOnPageChangeListener, whatever evInput is; with no pager
	 * or no stored listener it does nothing.
	 */
	public void removeOnPageChangeListener(ViewPager.OnPageChangeListener evInput)
	{
		if (null != viewPager && null != nowusedOnPageChangeListener)
			viewPager.removeOnPageChangeListener(nowusedOnPageChangeListener);
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		/**
		 * 回调，表示状态的改变，有三个状态，正在滚动、滚动结束、滚动开始 1、arg0为0，表示滚动结束（SCROLL_STATE_IDLE） 2、arg0为1，表示正在滚动（SCROLL_STATE_DRAGGING） 3、arg0为2，表示滚动开始（SCROLL_STATE_SETTLING）
		 */
	}

	@Override
	public void onPageScrolled(int iPosition, float iPositionOffset, int iPositionOffsetPixels)
	{
		/**
		 * (管理滑动时的事件) 1、iPosition代表当前的position 2、iPositionOffset代表的是偏移的百分比 3、iPositionOffsetPixels代表的是偏移的位置
		 */

	}

	@Override
	public void onPageSelected(int postition)
	{

		setCurrentTab(postition);
		
		/**
		 * 4个文件夹item为一组，滑动时使每组的第一个item位于HorizontalScrollView的最左侧
		 */
		int iNewItemColorPage = postition / 4;

		if (iItemColorPage < iNewItemColorPage)
		{
			iItemColorPage++;
			hsv.pageScroll(HorizontalScrollView.FOCUS_RIGHT);

		}
		else if (iItemColorPage > iNewItemColorPage)
		{
			if (iItemColorPage > 0)
			{
				iItemColorPage--;
				hsv.pageScroll(HorizontalScrollView.FOCUS_LEFT);
			}
		}
		/**
		 * 滚到最后一个时，使最后一项完全显示出来
		 */
		if (postition == alTabs.size() - 1)
		{
			// This runs after the group paging, so for the last tab the full scroll to the right
			// end decides the final position.
			hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		}
		else if (postition == 0)
		{
			// The first tab likewise always ends with the row scrolled fully left.
			hsv.fullScroll(HorizontalScrollView.FOCUS_LEFT);
		}

	}

}
