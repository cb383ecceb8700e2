/*
 * Shows, for each hour of the day, four per-quarter counts and their total, taken from one of two
 * IntHolders: order counts or people counts, toggled with tv1. The constructor builds 24 table
 * rows of six cells once, hidden at first, keeping the rows in alTr and the cells in alTv in
 * row-major order. refresh() fills those cells from the active holder and shows only hours whose
 * total is positive. It runs once at construction and again after every toggle.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.datastructure.IntHolder;

import java.util.ArrayList;

public class StoreManagerOrderVsHourDialog extends Dialog implements
		View.OnClickListener {

	private Activity context;
	private int layoutresource;
	private boolean bCancelable = true;
	private FrameLayout flRoot;
	private ImageView ivCancel;
	private TextView tv1, tv2, tvTitle;
	/**
	 * refresh() reads arInteger at index hour*perhour + quarter, so each holder needs at least
	 * 24*4 = 96 entries; a null holder leaves the cells untouched.
	 */
	private IntHolder iHOrder, iHpeople;

	private ArrayList<TableRow> alTr = new ArrayList<TableRow>();
	private ArrayList<TextView> alTv = new ArrayList<TextView>();

	boolean bPeopleMode = false;
	/**
	 * rightshift is the number of leading non-data cells per row (total at 0, hour label at 1),
	 * and perhour is the number of data cells; both index alTv and arInteger, so they must match
	 * the holder layout.
	 */
	int rightshift = 2;
	int perhour = 4;

	public StoreManagerOrderVsHourDialog(Activity activity, IntHolder ihOrder, IntHolder ihPeople) {
		super(activity, R.style.StoreManagerNewBookingDialog);
		this.context = activity;
		this.iHOrder = ihOrder;
		this.iHpeople = ihPeople;
		layoutresource = R.layout.sm_ordervshourdialog;

		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();

		View mContent = View.inflate(activity, layoutresource, null);
		// Width is 90% of the screen in portrait and 50% in landscape; height wraps the table.
		int supposeWidth = (int) (dm.widthPixels * 0.9);
		if (dm.widthPixels > dm.heightPixels) {// landscape
			supposeWidth = (int) (dm.widthPixels * 0.5);
		}
		setContentView(mContent, new ViewGroup.LayoutParams(supposeWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setCancelable(bCancelable);
		setCanceledOnTouchOutside(bCancelable);

		flRoot = (FrameLayout) mContent.findViewById(R.id.flRoot);
		if (flRoot != null && bCancelable) {
			flRoot.setOnClickListener(this);
		}
		ivCancel = (ImageView) mContent.findViewById(R.id.ivCancel);
		if (ivCancel != null) {
			ivCancel.setOnClickListener(this);
			if (!bCancelable) {
				ivCancel.setVisibility(View.GONE);
			}
		}

		tvTitle = (TextView) mContent.findViewById(R.id.tvTitle);
		tvTitle.setText(this.context.getString(R.string.smblf_ovsh_title_o));

		tv1 = (TextView) mContent.findViewById(R.id.tv1);
		tv2 = (TextView) mContent.findViewById(R.id.tv2);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);

		TableLayout tl_hourstatus = (TableLayout) mContent
				.findViewById(R.id.tl_hourlystatus);

		for (int i = 0; i < 24; i++) {// one row per hour
			TableRow tr = new TableRow(this.context);
			tr.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Rows start hidden; refresh() decides which hours appear.
			tr.setVisibility(View.GONE);
			tl_hourstatus.addView(tr);
			alTr.add(tr);

			// Per row, cell 0 gets the total, cell 1 the grey hour label, and cells 2 to 5 the
			// four quarters, giving six cells per row.
			for (int j = 0; j < perhour + rightshift; j++) {// sum, hour label, then one cell per quarter
				TextView tv = new TextView(this.context);
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				if (j == 1) {
					tv.setBackgroundColor(ContextCompat.getColor(this.context, R.color.light_gray3));
				}
				tv.setLayoutParams(params);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tr.addView(tv);

				// Cells are appended row by row, so hour i, column j sits at alTv index i*6 + j;
				// for example, hour 3, column 4 is index 22.
				alTv.add(tv);
			}

		}

		refresh();
	}

	@Override
	public void onClick(View v) {
		// tv2 acts as a close button like ivCancel, while tv1 switches data sets and redraws in
		// place; other ids do nothing.
		switch (v.getId()) {
		case R.id.flRoot:
		case R.id.ivCancel:
		case R.id.tv2:
			dismiss();
			break;
		case R.id.tv1:
			bPeopleMode = !bPeopleMode;
			refresh();
			break;
		}
	}

	@Override
	public void show() {
		// The window is kept non-focusable while it is added, so the activity's system UI
		// visibility can be copied onto the dialog's decor view before the dialog takes focus;
		// clearing the flag afterwards makes it focusable again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		getWindow().getDecorView()
				.setSystemUiVisibility(
						context.getWindow().getDecorView().getSystemUiVisibility());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	private void refresh() {
		// The button label and the title switch together with bPeopleMode, before the null check,
		// so they change even when the chosen holder is null.
		tv1.setText(bPeopleMode ? "組數" : "人數");
		tvTitle.setText(bPeopleMode ? context
                .getString(R.string.smblf_ovsh_title_p) : context
                .getString(R.string.smblf_ovsh_title_o));

		IntHolder iHUsed = bPeopleMode ? iHpeople : iHOrder;
		if (iHUsed == null) {
			// With no data the cells keep whatever an earlier refresh wrote.
			return;
		}

		for (int i = 0; i < 24; i++) {// hours
			int sum = 0;
			for (int j = 0; j < perhour + rightshift; j++) {// quarters
				TextView tv = alTv.get(i * (perhour + rightshift) + j);

				if (j >= rightshift) {// integer content
					// For hour 13 and j=3, this shows arInteger[13*4 + 1] = arInteger[53], the
					// second quarter.
					tv.setText(String.valueOf(iHUsed.arInteger[i
							* perhour + (j - rightshift)]));
				} else {// hour
					if (j == 1) {
						tv.setText(String.format("%02d", i));
					}
				}

				if (j >= rightshift) {
					sum += iHUsed.arInteger[i
							* perhour + j - rightshift];
				}

				// The total goes into cell 0 only after the last quarter has been added, so it
				// covers all four quarters.
				if (j == perhour + rightshift - 1) {// last one,show sum
					alTv.get(i * (perhour + rightshift)).setText(
							String.valueOf(sum));
				}
			}
			// Hours with a total of 0 or less are hidden, so data that is all zero leaves the
			// table empty.
			alTr.get(i).setVisibility(sum > 0 ? View.VISIBLE : View.GONE);
		}

	}
}
