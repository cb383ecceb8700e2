package com.fendevan.storeapp.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SMTimePicker extends DialogFragment implements AdapterView.OnItemClickListener {

	private View contentView;
	
	private ArrayList<String> alOptions;
	
	private Handler onTimeSetHandler;
	private int iStart=0;
	private int iEnd=15;
	private int iStep=10;
	private int type=0;
	private String strTitle="";
	private String strSelected="";
	private Calendar cStart;
	private Calendar cEnd;
	private TimeZone timeZone;
	
	
	public SMTimePicker() {
		alOptions=new ArrayList<String>();
	}	
	public void setTitle(String title)
	{
		this.strTitle=title;
	}
	
	public void setData(int start, int end, int step)
	{
		iStart=start;
		iEnd=end;		
		iStep=step;
		type=3;
	}
	public void setData(int whichType, Calendar start, Calendar end, int step)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		type=whichType;
		if (start!=null)
		{
			sdf.setTimeZone(start.getTimeZone());
			cStart=(Calendar) start.clone();
			timeZone= start.getTimeZone();
		}
		else
			cStart= StoreAppUtils.getCalendarFromStr("00:00");
		if (end!=null)
		{
			sdf.setTimeZone(end.getTimeZone());
			cEnd=(Calendar) end.clone();
			timeZone= end.getTimeZone();			
		}
		else
			cEnd= StoreAppUtils.getCalendarFromStr("23:59");
		
		iStep=step;
	}
	public void setOuterHandler(Handler handler)
	{
		onTimeSetHandler=handler;
	}
	
	
	private View createPickerView() 
	{
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.sm_df_picker,null);	
		if (cStart!=null || cEnd!=null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			sdf.setTimeZone(timeZone!=null ? timeZone : cStart.getTimeZone());
			
			alOptions.clear();
			Calendar tmpCal=(Calendar) cStart.clone();
			while (tmpCal.before(cEnd) || tmpCal.equals(cEnd))
			{
				alOptions.add(sdf.format(tmpCal.getTime()));
				tmpCal.add(Calendar.MINUTE, iStep);
			}
		}
		else
		if (iStart<=iEnd)
		{
			alOptions.clear();
			for(int i=iStart; i<=iEnd; i++)
				alOptions.add(String.valueOf(i));
		}
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_pickertitle);
		tvTitle.setText(strTitle);
		ListView lvOptions = (ListView) contentView.findViewById(R.id.lv_options);
		ArrayAdapter<String> arrayAdapter;
		arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.sm_timepicker_cell, R.id.tv1, alOptions);
		lvOptions.setAdapter(arrayAdapter);
		lvOptions.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(createPickerView());
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			                @Override
			                public void onClick(DialogInterface dialog, int which) 
							{							
								// A list tap sends its choice and closes the dialog, so OK with nothing chosen sends nothing
								if (strSelected.length() == 0)
									return;
								Message msg=Message.obtain();
								msg.what=type;
								msg.obj=strSelected;
								
								onTimeSetHandler.sendMessage(msg);
			                }
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(true);
		return builder.create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		strSelected=alOptions.get(position);
		if (strSelected.length() > 0) 
		{		
			Message msg=Message.obtain();
			msg.what=type;
			msg.obj=strSelected;
			if (onTimeSetHandler!=null)
				onTimeSetHandler.sendMessage(msg);				
			
			dismiss();
		}
	}
}
