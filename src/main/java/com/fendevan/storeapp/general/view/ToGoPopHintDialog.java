/*
 * Shows a styled message dialog in one of two layouts, chosen by constructor. The Activity
 * constructor inflates a hint layout with a single OK button; that button goes to this class's
 * onClick, which calls HintDialogEvent.doConfirm. The Context constructor inflates an alert
 * layout; its OK and cancel buttons go to an inner listener, which calls IDialogEvent.doRightEvent
 * or doLeftEvent. Both button paths dismiss the dialog after calling back. show() copies the host
 * activity's system UI visibility onto the dialog window.
 */
package com.fendevan.storeapp.general.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendevan.storeapp.general.R;

/**
 * 彈出視窗提醒
 */
public class ToGoPopHintDialog extends Dialog implements View.OnClickListener {
	/**
	 * Two-button callback, set only by the Context constructor, so it stays null for the hint
	 * layout.
	 */
	private IDialogEvent iDailogEvent;
	/**
	 * Single-button callback, set only by the Activity constructor.
	 */
	private HintDialogEvent event;
	private TextView tvCancel, tvOk, hint1, hint2;
	/**
	 * Host activity whose system UI flags show() mirrors; stays null when the Context constructor
	 * gets a non-Activity context, and show() then skips the copy.
	 */
	private Activity context;

	/**
	 * 
	 * @param act
	 * @param title
	 *            介面title
	 * @param contentMsg
	 *            內容主要訊息
	 * @param okMsg
	 *            確認訊息
	 * @param event
	 */
	public ToGoPopHintDialog(Activity act, String title, String contentMsg, String okMsg,
			HintDialogEvent event) {
		super(act, R.style.ToGo_Dialog);
		this.setContentView(R.layout.popup_message_hint_dialog);
		context = act;
		this.event = event;
		// The back key can't close this variant, so the OK button is the only way out.
		this.setCancelable(false);
		tvOk = (TextView) this.findViewById(R.id.btnOk);
		tvOk.setOnClickListener(this);
		hint1 = (TextView) this.findViewById(R.id.title_hint1);
		hint2 = (TextView) this.findViewById(R.id.title_hint2);
		// A null or empty title hides the heading instead of leaving a blank row.
		if (title == null || "".equals(title)) {
			hint1.setVisibility(View.GONE);
		} else {
			hint1.setText(title);
		}
		hint2.setText(contentMsg);
		// A null or empty okMsg keeps the layout's default button label.
		if (okMsg != null && okMsg.length() > 0) {
			tvOk.setText(okMsg);
		}

	}

	/**
	 * Handles the alert layout's buttons; any other view id is ignored and the dialog stays open.
	 */
	private View.OnClickListener listiner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int rsID = v.getId();
			if (rsID == R.id.btnOk) {
				if (iDailogEvent != null) {
					iDailogEvent.doRightEvent();
				}
				dismiss();
			} else if (rsID == R.id.btnCancel) {
				if (iDailogEvent != null) {
					iDailogEvent.doLeftEvent();
				}
				dismiss();
			}
		}
	};

	public ToGoPopHintDialog(Context context, String title, String massage, String continuText,
			String cancel, IDialogEvent iDailogEvent) {
		super(context, R.style.ToGo_Dialog);
		this.setContentView(R.layout.popup_alert_dialog);
		this.iDailogEvent = iDailogEvent;
		// Only an Activity can supply the system UI flags that show() copies.
		if (context instanceof Activity) {
			this.context = (Activity) context;
		}
		tvOk = (TextView) this.findViewById(R.id.btnOk);
		tvOk.setOnClickListener(listiner);

		hint1 = (TextView) this.findViewById(R.id.tv_title);
		hint2 = (TextView) this.findViewById(R.id.tvMessage);
		if (title == null || "".equals(title)) {
			hint1.setVisibility(View.GONE);
		} else {
			hint1.setText(title);
		}
		hint2.setText(massage);
		if (continuText != null && continuText.length() > 0) {
			tvOk.setText(continuText);
		}

		tvCancel = (TextView) this.findViewById(R.id.btnCancel);
		// The cancel button is wired only when the layout lookup finds it.
		if (tvCancel != null) {
			tvCancel.setOnClickListener(listiner);
			if (cancel != null && cancel.length() > 0) {
				tvCancel.setText(cancel);
			}
		}

	}

	/**
	 * Reached only from the hint layout's OK button.
	 */
	@Override
	public void onClick(View v) {
		int rsID = v.getId();
		if (rsID == R.id.btnOk) {
			if (event != null) {
				event.doConfirm();
			}
			this.dismiss();
		}
	}

	@Override
	public void show() {
		// The window is shown while FLAG_NOT_FOCUSABLE is set, takes on the activity's system UI
		// visibility, and only then has the flag cleared, so it adopts the activity's system UI
		// state before it can take focus.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		if (context != null) {
			getWindow().getDecorView().setSystemUiVisibility(
					context.getWindow().getDecorView().getSystemUiVisibility());
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

}
