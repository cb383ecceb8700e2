/*
 * Shows each string in a list as one row inflated from a layout, with its text set in a TextView.
 * A row view's TextView is kept as the view's tag, so recycled rows skip findViewById.
 */
package com.fendevan.storeapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevan.storeapp.R;

import java.util.ArrayList;

//==================================================================================================
public class GenderListAdapter extends BaseAdapter 
//==================================================================================================
{
	private ArrayList<String> alCategories;
	private Context context;

	//==============================================================================================
	public GenderListAdapter(Context context, ArrayList<String> alFilters)
	//==============================================================================================
	{
		this.alCategories = alFilters;
		this.context = context;
	}

	//==============================================================================================
	@Override
	public int getCount()
	//==============================================================================================
	{
		return alCategories.size();
	}

	//==============================================================================================
	@Override
	public Object getItem(int position) 
	//==============================================================================================
	{
		// Returns the position, not the string; a caller that needs the text must index the list
		// itself.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		TextView tv_item;
		
		if(view == null)
		{
			// Inflated only when no recycled view is given; the TextView is kept as the tag for
			// reuse.
			view = View.inflate(context, R.layout.storeapp_cell_gender, null);
			tv_item	= (TextView) view.findViewById(R.id.tv_item);
			tv_item.setText(alCategories.get(position));

			view.setTag(tv_item);
		}
		else
		{
			tv_item = (TextView) view.getTag();
		}
		
		// The text is set on every call, which covers both new and recycled views.
		tv_item.setText(alCategories.get(position));
		
		return view;
	}
}
