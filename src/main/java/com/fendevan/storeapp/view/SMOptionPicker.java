/*
 * Shows the option strings in a ListView inside an AlertDialog with a cancel button. The title,
 * options and handler must be set before the dialog is created, since createPickerView reads them
 * once in onCreateDialog. A tap looks up the string by position, sends it as a Message and
 * dismisses.
 */
package com.fendevan.storeapp.view;

import android.app.AlertDialog;
import android.app.Dialog;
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

import java.util.ArrayList;

/**
 * Lists the given strings under a title, like SMTimePicker; tapping one sends it to the outer
 * handler as msg.obj (a String) and closes the dialog. Cancel closes it and sends nothing.
 */
public class SMOptionPicker extends DialogFragment implements AdapterView.OnItemClickListener {

	private View contentView;

	/**
	 * Created once and then only cleared and refilled, so the list object never changes.
	 */
	private ArrayList<String> alOptions;

	private Handler onOptionSetHandler;
	/**
	 * The dialog shows an empty title until setTitle is called.
	 */
	private String strTitle="";

	public SMOptionPicker() {
		alOptions=new ArrayList<String>();
	}
	public void setTitle(String title)
	{
		this.strTitle=title;
	}

	public void setData(ArrayList<String> options)
	{
		// A null argument leaves the list empty.
		alOptions.clear();
		if (options!=null)
			alOptions.addAll(options);
	}
	public void setOuterHandler(Handler handler)
	{
		onOptionSetHandler=handler;
	}

	private View createPickerView()
	{
		// Inflated with no parent; the AlertDialog puts it in its own frame.
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.sm_df_picker,null);
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_pickertitle);
		tvTitle.setText(strTitle);
		ListView lvOptions = (ListView) contentView.findViewById(R.id.lv_options);
		// Each row inflates sm_timepicker_cell and shows the string in its tv1. The adapter is
		// given alOptions itself, so the row order matches the list.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.sm_timepicker_cell, R.id.tv1, alOptions);
		lvOptions.setAdapter(arrayAdapter);
		lvOptions.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(createPickerView());
		// A null listener still closes the dialog, since an AlertDialog button dismisses by
		// itself; nothing is sent.
		builder.setNegativeButton(R.string.cancel, null);
		// Back and a tap outside also close it without sending.
		builder.setCancelable(true);
		return builder.create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The list has no header, so the adapter position is the index into alOptions.
		String strSelected=alOptions.get(position);
		// The message's what stays 0, so the handler can tell the choice only by its obj.
		Message msg=Message.obtain();
		msg.obj=strSelected;
		// With no handler the choice is dropped, yet the dialog still closes.
		if (onOptionSetHandler!=null)
			onOptionSetHandler.sendMessage(msg);

		dismiss();
	}
}
