/*
 * Builds one day cell of the date strip by hand: a rounded LinearLayout holding two centred
 * TextViews and a small dot view. The three state flags are stored by their setters and drawn by
 * refreshUI(), which every setter calls, so the cell always shows its last state. The date is kept
 * for the caller only and is not drawn.
 */
package com.fendevan.storeapp.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.R;

import java.util.Calendar;

/**
 * One day cell of the date strip of the booking screen. Not a View itself: it builds the cell view
 * (getContentView(), whose tag is this object, so a click listener finds the cell from the view)
 * with the day description on top (tv_datedesc: weekday, event name or closed), the day of the
 * month below it (tv_date) and a dot under them for a day with an event. The caller sets the texts
 * and the states and adds the content view to the strip; refreshUI() draws the states: checked,
 * grayed out (closed day), with event.
 */
public class SMCellDayView {

	/**
	 * Public so the caller sets the texts directly; refreshUI() sets only their colours.
	 */
	public TextView tv_date;
	public TextView tv_datedesc;

	/**
	 * Used for resources and colour lookups in refreshUI().
	 */
	private Activity context;
	private LinearLayout contentView;
	private View v_event;
	/**
	 * Kept so that refreshUI() recolours the same rounded background instead of making a new one.
	 */
	private GradientDrawable gdBackground;

	/**
	 * Null until setDate; the cell never reads it.
	 */
	private Calendar date = null;
	private boolean bChecked = false;
	private boolean bGrayOut = false;
	private boolean bHasEvent = false;

	/**
	 * @param parent the strip the cell is made for; the caller adds getContentView() to it
	 * @param iWidth cell width in pixels
	 * @param iHeight cell height in pixels
	 */
	public SMCellDayView(Activity context, LinearLayout parent, int iWidth, int iHeight) {
		this.context = context;
		// Converts dp sizes to pixels below.
		float density = context.getResources().getDisplayMetrics().density;

		contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setGravity(Gravity.CENTER);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		int iMargin = (int) (2 * density);
		((LinearLayout.LayoutParams) contentView.getLayoutParams()).setMargins(iMargin, iMargin, iMargin, iMargin);
		// Clickable from the start, so the cell takes the press even before a listener is set.
		contentView.setClickable(true);
		contentView.setTag(this);

		gdBackground = new GradientDrawable();
		// A 6 dp corner radius, 18 px at density 3.
		gdBackground.setCornerRadius(6 * density);
		contentView.setBackground(gdBackground);

		tv_datedesc = new TextView(context);
		tv_datedesc.setGravity(Gravity.CENTER);
		tv_datedesc.setMaxLines(1);
		// Sizes in sp follow the user's font scale; the cell's fixed pixel height does not, and
		// setMaxLines(1) keeps each text to one line.
		tv_datedesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		contentView.addView(tv_datedesc, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		tv_date = new TextView(context);
		tv_date.setGravity(Gravity.CENTER);
		tv_date.setMaxLines(1);
		tv_date.setTypeface(Typeface.DEFAULT_BOLD);
		tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		contentView.addView(tv_date, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Example: at density 2 the dot is 12 px square with a 6 px gap above it.
		int iDot = (int) (6 * density);
		v_event = new View(context);
		GradientDrawable gdDot = new GradientDrawable();
		gdDot.setShape(GradientDrawable.OVAL);
		gdDot.setColor(ContextCompat.getColor(context, R.color.sm_red_text));
		v_event.setBackground(gdDot);
		LinearLayout.LayoutParams lpDot = new LinearLayout.LayoutParams(iDot, iDot);
		lpDot.topMargin = iDot / 2;
		contentView.addView(v_event, lpDot);

		// The first draw: not checked, not grayed out, no event, so the cell is white with black
		// text and the dot hidden.
		refreshUI();
	}

	public View getContentView() {
		return contentView;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public void setChecked(boolean bChecked) {
		// Each setter redraws at once, so setting several states calls refreshUI() once per state.
		this.bChecked = bChecked;
		refreshUI();
	}

	public void setGrayOut(boolean bGrayOut) {
		this.bGrayOut = bGrayOut;
		refreshUI();
	}

	public void setHasEvent(boolean bHasEvent) {
		this.bHasEvent = bHasEvent;
		refreshUI();
	}

	/**
	 * A disabled cell takes no taps; callOnClick still reaches its listener.
	 */
	public void setEnabled(boolean bEnabled) {
		contentView.setEnabled(bEnabled);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		contentView.setOnClickListener(listener);
	}

	/**
	 * Colours the cell from its states: a checked day in the main colour with white text, a
	 * closed day grayed out, any other day white; the event dot shows only for a day with an
	 * event.
	 */
	public void refreshUI() {
		int iBackground;
		int iText;
		if (bChecked) {
			// The checked state wins: a closed day that is checked is drawn in the main colour.
			iBackground = ContextCompat.getColor(context, R.color.sm_maincolor);
			iText = ContextCompat.getColor(context, R.color.white);
		} else if (bGrayOut) {
			iBackground = ContextCompat.getColor(context, R.color.sm_date_dis_bg);
			iText = ContextCompat.getColor(context, R.color.sm_date_dis_txt);
		} else {
			iBackground = ContextCompat.getColor(context, R.color.white);
			iText = ContextCompat.getColor(context, R.color.black);
		}
		gdBackground.setColor(iBackground);
		tv_date.setTextColor(iText);
		tv_datedesc.setTextColor(iText);
		// INVISIBLE rather than GONE keeps the dot's space, so cells with and without events keep
		// their texts at the same height.
		v_event.setVisibility(bHasEvent ? View.VISIBLE : View.INVISIBLE);
		contentView.invalidate();
	}
}
