/*
 * Holds the views of one function-button row: four button slots, each a FrameLayout with an icon
 * TextView and a label TextView, plus up and down arrow TextViews. The constructor looks each view
 * up once, so callers reach them through public fields instead of repeated findViewById calls.
 */
package com.fendevan.storeapp.view;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.R;

public class FunctionBtnViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * The parent argument is the row's own item view; it is passed to super as itemView and
	 * searched for all fourteen children, and any id missing from it leaves that field null.
	 */
	public FunctionBtnViewHolder(ViewGroup parent)	
	{
		super(parent);        
       	smh_fl_fn0 = (FrameLayout)parent.findViewById(R.id.smh_fl_fn0);
     	smh_fl_fn1 = (FrameLayout)parent.findViewById(R.id.smh_fl_fn1);
    	smh_fl_fn2 = (FrameLayout)parent.findViewById(R.id.smh_fl_fn2);
     	smh_fl_fn3 = (FrameLayout)parent.findViewById(R.id.smh_fl_fn3);
     	
     	smh_tvic_fn0 = (TextView)parent.findViewById(R.id.smh_tvic_fn0);
     	smh_tvic_fn1 = (TextView)parent.findViewById(R.id.smh_tvic_fn1);
     	smh_tvic_fn2 = (TextView)parent.findViewById(R.id.smh_tvic_fn2);
     	smh_tvic_fn3 = (TextView)parent.findViewById(R.id.smh_tvic_fn3);
     	smh_tv_fn0 = (TextView)parent.findViewById(R.id.smh_tv_fn0);
     	smh_tv_fn1 = (TextView)parent.findViewById(R.id.smh_tv_fn1);
     	smh_tv_fn2 = (TextView)parent.findViewById(R.id.smh_tv_fn2);
     	smh_tv_fn3 = (TextView)parent.findViewById(R.id.smh_tv_fn3);
     	tv_arrow_down = (TextView)parent.findViewById(R.id.tv_arrow_down);
     	tv_arrow_up = (TextView)parent.findViewById(R.id.tv_arrow_up);

  }
	public void refresh()
	{
		
	}

     /**
      * Slots 0 to 3 line up by suffix across the frame, icon and label fields.
      */
     public TextView tv_arrow_up;
     public TextView tv_arrow_down;
	 public FrameLayout smh_fl_fn0;
	 public FrameLayout smh_fl_fn1;
	 public FrameLayout smh_fl_fn2;
	 public FrameLayout smh_fl_fn3;
	 public TextView smh_tvic_fn0;
	 public TextView smh_tvic_fn1;
	 public TextView smh_tvic_fn2;
	 public TextView smh_tvic_fn3;
	 public TextView smh_tv_fn0;
	 public TextView smh_tv_fn1;
	 public TextView smh_tv_fn2;
	 public TextView smh_tv_fn3;
}
