/*
 * Keeps a single checked id across CompoundButtons that may sit at any depth below this
 * LinearLayout. Every button found when a child is added gets the shared
 * childOnCheckedChangeListener, and all checking, whether by a tap or by check(), goes through
 * setCheckedId, which turns the old button off, the new one on and tells the listener.
 * bProtectFromCheckedChange stops the buttons' own callbacks from re-entering while the group
 * changes them.
 */
package com.fendevan.storeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A RadioGroup whose buttons may be laid out in a grid: every CompoundButton (RadioButton,
 * AppCompatRadioButton, ...) anywhere below this layout, directly or inside row layouts, belongs
 * to the group (one without an id is given one), and at most one of them is checked. Checking one, by a tap or by
 * check(id), unchecks the others and tells the OnCheckedChangeListener once with the new id.
 */
public class RadioGridGroup extends LinearLayout {

	/**
	 * Told when the checked button of the group changes; checkedId is -1 when none is checked.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioGridGroup group, int checkedId);
	}

	/**
	 * -1 means none is checked, the same value as View.NO_ID.
	 */
	private int iCheckedId = -1;
	private OnCheckedChangeListener onCheckedChangeListener;
	/** Set while the group itself changes the buttons, so their own callbacks are ignored. */
	private boolean bProtectFromCheckedChange = false;

	/**
	 * One listener shared by every registered button; it replaces any listener a button had
	 * before.
	 */
	private CompoundButton.OnCheckedChangeListener childOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (bProtectFromCheckedChange) return;
			if (isChecked) {
				// Example: A is checked and B is tapped. B reports true, setCheckedId(B) unchecks
				// A (its callback is ignored), and the group listener is told B once.
				setCheckedId(buttonView.getId());
			} else if (buttonView.getId() == iCheckedId) {
				// A checked button stays checked when tapped again, as in a RadioGroup.
				bProtectFromCheckedChange = true;
				buttonView.setChecked(true);
				bProtectFromCheckedChange = false;
			}
		}
	};

	public RadioGridGroup(Context context) {
		super(context);
	}

	public RadioGridGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Inflation adds a row only after its own buttons, so the whole subtree is here now.
		registerButtons(child);
	}

	/**
	 * Walks the whole subtree, so buttons in nested row layouts join the group.
	 */
	private void registerButtons(View v) {
		if (v instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) v;
			if (button.getId() == View.NO_ID) {
				// The group tracks buttons and finds them with findViewById by id, so each one
				// needs a unique id.
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(childOnCheckedChangeListener);
			// A button checked in the layout becomes the group's checked one.
			if (button.isChecked()) {
				// If two buttons are checked in the layout, the later one wins and setCheckedId
				// unchecks the earlier one. The listener is usually still null during inflation,
				// so no one is told.
				setCheckedId(button.getId());
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				registerButtons(vg.getChildAt(i));
			}
		}
	}

	/**
	 * Checks the button with this id and unchecks the others; -1 unchecks all. Checking the id
	 * that is already checked changes nothing and tells no one.
	 */
	public void check(int id) {
		// check(-1) when none is checked reaches setCheckedId, which returns at once because the
		// ids are equal.
		if (id != -1 && id == iCheckedId) return;
		setCheckedId(id);
	}

	private void setCheckedId(int id) {
		if (id == iCheckedId) return;
		// Raised before the setChecked calls below, so the button callbacks they fire do not call
		// back into setCheckedId.
		bProtectFromCheckedChange = true;
		if (iCheckedId != -1) {
			// findViewById searches the whole subtree, so a button inside a row is found. An id
			// that names no CompoundButton is skipped, but it is still stored below.
			View last = findViewById(iCheckedId);
			if (last instanceof CompoundButton) ((CompoundButton) last).setChecked(false);
		}
		if (id != -1) {
			View now = findViewById(id);
			if (now instanceof CompoundButton) ((CompoundButton) now).setChecked(true);
		}
		bProtectFromCheckedChange = false;
		// The id is stored only after both buttons have changed, and the listener then reads the
		// final state.
		iCheckedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, iCheckedId);
		}
	}

	/**
	 * Id of the checked button, -1 when none is checked.
	 */
	public int getCheckedCheckableImageButtonId() {
		return iCheckedId;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}
}
