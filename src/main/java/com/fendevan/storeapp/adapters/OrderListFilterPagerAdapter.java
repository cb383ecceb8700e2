/*
 * Supplies a ViewPager with three fixed pages, each inflated from its own layout: position 0 shows
 * the past layout, 1 the now layout and 2 the future layout. Pages are added to the container when
 * created and removed when destroyed. Because getItemPosition returns the default
 * POSITION_UNCHANGED, pages already built are not rebuilt when the adapter is notified.
 */
package com.fendevan.storeapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fendevan.storeapp.R;

//==================================================================================================
public class OrderListFilterPagerAdapter extends PagerAdapter
//==================================================================================================
{
	private Context context;

	//==============================================================================================
	public OrderListFilterPagerAdapter(Context context)
	//==============================================================================================
	{
		this.context = context;
	}

	//==============================================================================================
	@Override
	public int getCount()
	//==============================================================================================
	{
		// Fixed at three, matching the three layouts chosen in instantiateItem.
		return 3;
	}

	//==============================================================================================
	@Override
	public boolean isViewFromObject(View view, Object object)
	//==============================================================================================
	{
		// The page object is the inflated view itself.
		return view == object;
	}

	//==============================================================================================
	@Override
	public int getItemPosition(Object object)
	//==============================================================================================
	{
		return super.getItemPosition(object);
	}

	//==============================================================================================
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	//==============================================================================================
	{
		// Removes the page's view; no other state is held per page.
		container.removeView((View) object);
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
		View view;

		// Positions 1 and 2 pick the now and future layouts; position 0, and any other position,
		// falls through to the past layout.
		if(position == 1)
		{
			view = View.inflate(context, R.layout.orderlistsort_now, null);
		}
		else if(position == 2)
		{
			view = View.inflate(context, R.layout.orderlistsort_future, null);
		}
		else
		{
			view = View.inflate(context, R.layout.orderlistsort_past, null);
		}

		// The inflated view is added to the container and returned as the page's key, which
		// isViewFromObject compares against.
		container.addView(view);
		return view;
	}
}
