package com.fendevan.storeapp.view;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SpecialDateCellViewHolder extends  RecyclerView.ViewHolder{
		public LinearLayout ll_root;
		public TextView tv_cell_date;
		public ImageView iv_edit;
		public TextView tv_cell_delete;
		public TextView tv_cell_desc;
		public TextView tv_cell_closed;
		private String[] arWeekDays;		
		
		private WDDayFilter workday;
		
		public SpecialDateCellViewHolder(ViewGroup itemView) {
			super(itemView);
			ll_root=(LinearLayout) itemView.findViewById(R.id.ll_root);
			tv_cell_date=(TextView) itemView.findViewById(R.id.tv_cell_date);
			iv_edit=(ImageView) itemView.findViewById(R.id.iv_edit);
			tv_cell_delete=(TextView) itemView.findViewById(R.id.tv_cell_delete);
			tv_cell_desc=(TextView) itemView.findViewById(R.id.tv_cell_desc);
			tv_cell_closed=(TextView) itemView.findViewById(R.id.tv_cell_closed);
			arWeekDays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
		}		
		
		public void setWorkday(WDDayFilter workday) {
			this.workday = workday;
		}
		
		public void refresh()
		{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			sdf.setTimeZone(workday.getTimeZone());
			int iStartRunDay = workday.getStartDate().get(Calendar.DAY_OF_WEEK);
			int iEndRunDay = workday.getEndDate().get(Calendar.DAY_OF_WEEK);			
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(sdf.format(workday.getStartDate().getTime()));
			if (iStartRunDay>0 && iStartRunDay<8)
				ssb.append(" ").append(arWeekDays[iStartRunDay]);
			ssb.append(" 〜 ");
			ssb.append(sdf.format(workday.getEndDate().getTime()));
			if (iEndRunDay>0 && iEndRunDay<8)
				ssb.append(" ").append(arWeekDays[iEndRunDay]);
			tv_cell_date.setText(ssb);
			tv_cell_delete.setVisibility(View.GONE);
			tv_cell_desc.setText(workday.getDisplayName());
			if (workday.getIsOpen())
				tv_cell_closed.setVisibility(View.GONE);
			else
				tv_cell_closed.setVisibility(View.VISIBLE);
		}	
		
}
