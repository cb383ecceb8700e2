/*
 * A general dialog with a title, a description and up to two buttons, plus an optional tap-outside
 * area and cancel icon. The many convenience constructors turn Strings and nulls into
 * SpannableStringBuilders and all end in the first constructor. Each then attaches one kind of
 * callback: a HintDialogEvent for a single confirm, or an IDialogEvent for left and right actions.
 * onClick runs exactly one callback per button, chosen by a fixed priority, and then dismisses.
 * show() copies the activity's system UI visibility the same way as the other dialogs.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;

/**
 * 選擇對話框，左右按鈕，キャンセル可有可無
 */
public class StoreManagerSelectDialog extends Dialog implements
		View.OnClickListener {

	private Activity context;
	private View.OnClickListener leftBtnOnClickListener;
	private View.OnClickListener rightBtnOnClickListener;
	/**
	 * When set, this confirm callback takes priority over iTwoEvent and the listener for the right
	 * button only.
	 */
	private HintDialogEvent iEvent = null;
	boolean bRightBtnLongClickAsClick = false;

	private IDialogEvent iTwoEvent;
	private int layoutresource;

	private FrameLayout flRoot;
	private ConstraintLayout clContent;
	private ImageView ivCancel;
	private TextView tv1, tv2, tvTitle, tvDesc;
	private LinearLayout ll_title;

	/**
	 * leftText and rightText must be non-null whenever tv1 and tv2 exist, since their length is
	 * read; empty text hides that button. A null or empty title hides the whole title bar, and a
	 * null desc shows as empty text.
	 */
	public StoreManagerSelectDialog(Activity activity, SpannableStringBuilder title,
									SpannableStringBuilder desc, SpannableStringBuilder leftText, SpannableStringBuilder rightText, boolean cancelable) {
		super(activity, R.style.StoreManagerNewBookingDialog);

		this.context = activity;

		layoutresource = R.layout.sm_selectdialog;

		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();

		View mContent = View.inflate(activity, layoutresource, null);
		int supposeWidth = (int) (dm.widthPixels * 0.9);
		if (dm.widthPixels > dm.heightPixels) {// landscape
			supposeWidth = (int) (dm.widthPixels * 0.5);
		}
		setContentView(mContent, new ViewGroup.LayoutParams(supposeWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The back key can always cancel, whatever the cancelable argument; cancelable only
		// controls outside touches, the root listener and the cancel icon's visibility.
		setCancelable(true);
		setCanceledOnTouchOutside(cancelable);

		flRoot = (FrameLayout) mContent.findViewById(R.id.flRoot);
		clContent = (ConstraintLayout) mContent.findViewById(R.id.clContent);
		ivCancel = (ImageView) mContent.findViewById(R.id.ivCancel);
		ll_title = (LinearLayout) mContent.findViewById(R.id.ll_title);
		tv1 = (TextView) mContent.findViewById(R.id.tv1);
		tv2 = (TextView) mContent.findViewById(R.id.tv2);
		tvTitle = (TextView) mContent.findViewById(R.id.tvTitle);
		tvDesc = (TextView) mContent.findViewById(R.id.tvDesc);

		if (flRoot != null && cancelable) {
			flRoot.setOnClickListener(this);
		}
		if (clContent != null) {
			// Clicks on the content panel hit no case in onClick, so they are consumed here and
			// never reach flRoot's dismiss.
			clContent.setOnClickListener(this);
		}
		if (ivCancel != null) {
			ivCancel.setOnClickListener(this);
			if (!cancelable) {
				ivCancel.setVisibility(View.GONE);
			}
		}
		if (tv1 != null) {
			tv1.setOnClickListener(this);
			if (leftText.length() == 0) {
				this.tv1.setVisibility(View.GONE);
			} else {
				this.tv1.setText(leftText);
			}
		}
		if (tv2 != null) {
			tv2.setOnClickListener(this);
			if (rightText.length() == 0) {
				this.tv2.setVisibility(View.GONE);
			} else {
				tv2.setText(rightText);
			}
		}
		if (title != null && title.length() > 0) {
			tvTitle.setText(title);
		} else {
			ll_title.setVisibility(View.GONE);
		}
		if (desc != null) {
			tvDesc.setText(desc);
		} else {
			tvDesc.setText("");
		}
	}

	public StoreManagerSelectDialog(Activity context, String desc) {
		// Builds a single-button notice: the empty title hides the title bar, the empty left text
		// hides tv1, and only the fixed right label shows.
		this(context, "", desc, "", "確定", true);
	}

	public StoreManagerSelectDialog(Activity context, String desc, boolean cancelable,
									HintDialogEvent ihde) {
		this(context, "", desc, "", "確定", cancelable);
		iEvent = ihde;
	}

	public StoreManagerSelectDialog(Activity context, String desc, String rightText, boolean cancelable,
									HintDialogEvent ihde) {
		this(context, "", desc, "", rightText, cancelable);
		iEvent = ihde;
	}

	public StoreManagerSelectDialog(Activity context, String title, String desc, String rightText, boolean cancelable,
									HintDialogEvent ihde) {
		// The null left text, paired with a String right text, goes to the constructor that turns
		// null into an empty builder, so tv1 ends up hidden.
		this(context, title != null ? new SpannableStringBuilder(title)
						: new SpannableStringBuilder(),
				desc != null ? new SpannableStringBuilder(desc)
						: new SpannableStringBuilder(), null, rightText, cancelable);
		iEvent = ihde;
	}

	public StoreManagerSelectDialog(Activity context, SpannableStringBuilder title, SpannableStringBuilder desc,
									String rightText, boolean cancelable,
									HintDialogEvent ihde) {
		// The empty left text hides tv1, leaving a single right button that reports to ihde.
		this(context, title, desc, "", rightText, cancelable);
		iEvent = ihde;
	}

	public StoreManagerSelectDialog(Activity context, String title, SpannableStringBuilder desc,
									String rightText, boolean cancelable,
									HintDialogEvent ihde) {
		this(context, title != null ? new SpannableStringBuilder(title)
				: new SpannableStringBuilder(), desc, "", rightText, cancelable);
		iEvent = ihde;
	}

	public StoreManagerSelectDialog(Activity context, String title, SpannableStringBuilder desc, String leftText, String rightText,
									boolean cancelable, IDialogEvent ide) {
		this(context, title != null ? new SpannableStringBuilder(title)
				: new SpannableStringBuilder(), desc, leftText, rightText, cancelable);
		iTwoEvent = ide;
	}

	public StoreManagerSelectDialog(Activity context, SpannableStringBuilder title, SpannableStringBuilder desc,
									String leftText, String rightText,
									boolean cancelable, IDialogEvent ide) {
		this(context, title, desc, leftText, rightText, cancelable);
		iTwoEvent = ide;
	}

	public StoreManagerSelectDialog(Activity context, String title, String desc, String leftText, String rightText,
									boolean cancelable, IDialogEvent ide) {
		// Goes through the all-String constructor below, which turns null title and desc into
		// empty builders.
		this(context, title, desc, leftText, rightText, cancelable);
		iTwoEvent = ide;
	}

	public StoreManagerSelectDialog(Activity context, String title, String desc,
									String leftText, String rightText,
									boolean cancelable) {
		this(context, title != null ? new SpannableStringBuilder(title)
						: new SpannableStringBuilder(),
				desc != null ? new SpannableStringBuilder(desc)
						: new SpannableStringBuilder(),
				leftText, rightText, cancelable);
	}

	public StoreManagerSelectDialog(Activity context, SpannableStringBuilder title,
									SpannableStringBuilder desc, String leftText, String rightText,
									boolean cancelable) {
		// Turns null button texts into empty builders, so the length checks in the main
		// constructor hide those buttons instead of failing.
		this(context, title, desc, leftText != null ? new SpannableStringBuilder(leftText)
					: new SpannableStringBuilder(),
					rightText != null ? new SpannableStringBuilder(rightText)
					: new SpannableStringBuilder(), cancelable);
	}

	public StoreManagerSelectDialog(Activity context, SpannableStringBuilder title,
									SpannableStringBuilder desc, SpannableStringBuilder leftText,
									SpannableStringBuilder rightText, boolean cancelable, IDialogEvent ide) {
		this(context, title, desc, leftText, rightText, cancelable);
		iTwoEvent = ide;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.flRoot:
			case R.id.ivCancel:
				// cancel() runs any cancel listener set on this dialog; no HintDialogEvent or
				// IDialogEvent callback runs on this path.
				this.cancel();
				dismiss();
				break;
			case R.id.tv1: {
				// For the left button iTwoEvent comes first and the plain listener is used only
				// without it; iEvent is never used here.
				if (iTwoEvent != null) {
					iTwoEvent.doLeftEvent();
				} else if (leftBtnOnClickListener != null) {
					leftBtnOnClickListener.onClick(tv1);
				}
				dismiss();
				break;
			}
			case R.id.tv2: {
				// Only the first one present runs: iEvent, then iTwoEvent, then the plain
				// listener; the dialog closes whether or not any callback ran.
				if (iEvent != null) {
					iEvent.doConfirm();
				} else if (iTwoEvent != null) {
					iTwoEvent.doRightEvent();
				} else if (rightBtnOnClickListener != null) {
					rightBtnOnClickListener.onClick(tv2);
				}
				dismiss();
				break;
			}
		}
	}

	public TextView getTv1() {
		return tv1;
	}

	public void setTv1Visibility(int visibility) {
		// tv1 has to exist in the layout, since unlike other setters this one has no null check.
		this.tv1.setVisibility(visibility);
	}

	public void setDesc1TextGravity(int gravity) {
		this.tvDesc.setGravity(gravity);
	}

	public void setLeftBtnOnClickListener(View.OnClickListener leftBtnOnClickListener) {
		this.leftBtnOnClickListener = leftBtnOnClickListener;
	}

	public void setRightBtnEnabled(boolean enable) {
		if (tv2 != null) {
			this.tv2.setEnabled(enable);
		}
	}

	public void setRightBtnOnClickListener(View.OnClickListener rightBtnOnClickListener) {
		this.rightBtnOnClickListener = rightBtnOnClickListener;
	}

	/**
	 * When on, the normal click is removed and only a long press fires the same right-button
	 * callback order and dismiss, returning true to consume the press; turning it off restores
	 * this dialog as the click handler and drops the long press.
	 */
	public void setRightBtnOnLongClickAsClick(boolean isLongClickAsClick) {
		this.bRightBtnLongClickAsClick = isLongClickAsClick;
		if (tv2 != null) {
			if (isLongClickAsClick) {
				tv2.setOnClickListener(null);
				tv2.setOnLongClickListener(v -> {
					if (iEvent != null) {
						iEvent.doConfirm();
					} else if (iTwoEvent != null) {
						iTwoEvent.doRightEvent();
					} else if (rightBtnOnClickListener != null) {
						rightBtnOnClickListener.onClick(tv2);
					}
					dismiss();
					return true;
				});
			} else {
				tv2.setOnClickListener(this);
				tv2.setOnLongClickListener(null);
			}
		}
	}

	public void setRightBtnBackgroundDrawable(Drawable backgroundDrawable) {
		if (tv2 != null) {
			tv2.setBackground(backgroundDrawable);
		}
	}

	@Override
	public void show() {
		// Same focus sequence as the other dialogs: added while non-focusable, given the
		// activity's system UI flags, then made focusable.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		getWindow().getDecorView()
				.setSystemUiVisibility(
						context.getWindow().getDecorView().getSystemUiVisibility());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
