/*
 * Pages a list of orders four at a time for a ViewPager. Each page is a FrameLayout holding a
 * vertical LinearLayout filled with one GanttOrderView per order in that page's slice of the list.
 * changeData swaps the list, and because getItemPosition always returns POSITION_NONE, pages that
 * were already built are rebuilt from the new list.
 */
package com.fendevan.storeapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.view.GanttOrderView;

import java.util.ArrayList;

//==================================================================================================
public class GanttOrderPagerAdapter extends PagerAdapter
//==================================================================================================
{
	private Context context;
	private ArrayList<StoreAppOrder> alOrders;
	/**
	 * The page size, used both to count pages and to slice the list into pages.
	 */
	private int iOrdersPerPage = 4;
	
	//==============================================================================================
	public GanttOrderPagerAdapter(Context context, ArrayList<StoreAppOrder> alOrders)
	//==============================================================================================
	{
		this.context = context;
		this.alOrders = alOrders;
	}

	//==============================================================================================
	@Override
	public int getCount()
	//==============================================================================================
	{
		// a partly filled last page counts too
		return (alOrders.size() + iOrdersPerPage - 1) / iOrdersPerPage;
	}

	//==============================================================================================
	@Override
	public boolean isViewFromObject(View view, Object object)
	//==============================================================================================
	{
		// Each page object is the page's own FrameLayout, as returned by instantiateItem.
		return view == object;
	}

	//==============================================================================================
	@Override
	public int getItemPosition(Object object)
	//==============================================================================================
	{
		// POSITION_NONE means pages already built are rebuilt after
		// changeData.
		return POSITION_NONE;
	}
	
	//==============================================================================================
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	//==============================================================================================
	{
		// Removes the page's frame; nothing else is held per page.
		container.removeView((View) object);
	}

	//==============================================================================================
	public void changeData(ArrayList<StoreAppOrder> alOrders)
	//==============================================================================================
	{
		// Keeps the reference passed in; notifyDataSetChanged makes the pager recount pages and
		// rebuild them.
		this.alOrders = alOrders;
		notifyDataSetChanged();
	}
	
	//==============================================================================================
	@Override
	public CharSequence getPageTitle(int position)
	//==============================================================================================
	{
		// Pages have no titles.
		return "";
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		FrameLayout fvHolder = new FrameLayout(context);
		fvHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout llHolder = new LinearLayout(context);
		llHolder.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// These margins are raw pixels, not density-independent units.
		layoutParam.setMargins(10, 10, 10, 10);
		llHolder.setLayoutParams(layoutParam);
		fvHolder.addView(llHolder);
		
		// With 9 orders, page 2 covers indices 8 to 11; the end is clipped to 9, so that page
		// shows only index 8.
		int iStartIndex = position * iOrdersPerPage;
		int iEndIndex = iStartIndex + iOrdersPerPage;
		if(iEndIndex > alOrders.size())
			iEndIndex = alOrders.size(); 

		for(int iIndex = iStartIndex; iIndex < iEndIndex; iIndex++)
		{
			StoreAppOrder soOrder = alOrders.get(iIndex);
			GanttOrderView cpdvOrder = new GanttOrderView(context, soOrder);
			llHolder.addView(cpdvOrder);
		}

		container.addView(fvHolder);
		
		return fvHolder;
	}
}
