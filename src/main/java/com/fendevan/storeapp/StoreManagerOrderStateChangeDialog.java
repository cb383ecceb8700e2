/*
 * Shows a pop-up of five order-state choices next to an anchor view, and writes the chosen state
 * into the booking model sabm. The constructor inflates the layout, wires every clickable view to
 * this dialog's own onClick, and positions the window from measured sizes. Picking a state
 * dismisses the pop-up first and then updates sabm. Tapping the root area or the cancel icon only
 * dismisses. While one click is being handled, the bRunningLastclick flag makes any further click
 * return at once.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevan.storeapp.general.datastructure.OrderState;

public class StoreManagerOrderStateChangeDialog extends Dialog implements View.OnClickListener {

	private Activity context;
	private DisplayMetrics displayMetrics;
	/**
	 * The constructor reads this flag before anything could change it, so here the root tap-out
	 * listener is always set and the cancel icon always stays visible.
	 */
	private boolean bCancelable = true;
	private View contentView;
	private View anchor;

	private FrameLayout flRoot;
	private LinearLayout llContent;
	private ImageView ivCancel;
	private StoreAppBookingModel sabm;

	/**
	 * Set while onClick handles a click and cleared at its end, so a second click arriving in
	 * between is ignored.
	 */
	private Boolean bRunningLastclick = false;

	public StoreManagerOrderStateChangeDialog(Activity context, StoreAppBookingModel sabm, View anchor) {
		super(context, R.style.StoreManagerNewBookingDialog);
		this.context = context;

		contentView = View.inflate(context, R.layout.sm_newbookingfunctiondialog, null);
		setContentView(contentView);

		this.anchor = anchor;
		this.sabm = sabm;
		displayMetrics = this.context.getResources().getDisplayMetrics();

		flRoot = (FrameLayout) contentView.findViewById(R.id.flRoot);
		llContent = (LinearLayout) contentView.findViewById(R.id.llContent);
		ivCancel = (ImageView) contentView.findViewById(R.id.ivCancel);

		TextView tvBtn0 = (TextView) contentView.findViewById(R.id.tv_btn0);
		TextView tvBtn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
		TextView tvBtn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
		TextView tvBtn3 = (TextView) contentView.findViewById(R.id.tv_btn3);
		TextView tvBtn4 = (TextView) contentView.findViewById(R.id.tv_btn4);

		if (flRoot != null && bCancelable) {
			flRoot.setOnClickListener(this);
		}
		if (llContent != null) {
			// The content panel has no case in onClick and falls to default, so this listener only
			// soaks up taps inside the panel so they don't reach flRoot, which would dismiss.
			llContent.setOnClickListener(this);
		}
		if (ivCancel != null) {
			ivCancel.setOnClickListener(this);
			if (!bCancelable) {
				ivCancel.setVisibility(View.GONE);
			}
		}

		// The button order matches the onClick cases: btn0 Reserved, btn1 Done, btn2 Canceled
		// (shown with the staff-cancel label), btn3 NoShow, btn4 Requested.
		tvBtn0.setText(AmstUtils.getOrderStateDisplayString(context, OrderState.Reserved));
		tvBtn1.setText(AmstUtils.getOrderStateDisplayString(context, OrderState.Done));
		tvBtn2.setText(context.getString(R.string.canceledbystaff));
		tvBtn3.setText(AmstUtils.getOrderStateDisplayString(context, OrderState.NoShow));
		tvBtn4.setText(AmstUtils.getOrderStateDisplayString(context, OrderState.Requested));

		tvBtn0.setOnClickListener(this);
		tvBtn1.setOnClickListener(this);
		tvBtn2.setOnClickListener(this);
		tvBtn3.setOnClickListener(this);
		tvBtn4.setOnClickListener(this);

		this.setCancelable(bCancelable);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		// Starts from the window's current attributes, then overrides only gravity and position;
		// with TOP|LEFT gravity, x and y are offsets from the top-left corner.
		params.copyFrom(window.getAttributes());
		params.gravity = Gravity.TOP | Gravity.LEFT;

		// place above the anchor, or below it when there is no room above
		if (anchor != null) {
			int[] intarr = new int[2];
			anchor.getLocationInWindow(intarr);
			// A 0 spec means UNSPECIFIED, so this gives the content's natural height before the
			// window is laid out.
			contentView.measure(0, 0);
			int height = contentView.getMeasuredHeight();
			int vspace = AmstUtils.dipToPixels(this.context, 20f);

			// A 10% left offset plus an 80% width centres the pop-up horizontally, e.g. 1080 px
			// wide gives x=108 and width=864.
			int x = (int) (displayMetrics.widthPixels * 0.1);
			// The measurement is from the anchor's top edge: with anchor top 500, height 400 and
			// vspace 60, y=40 and the pop-up stays above; with anchor top 300, y=-160 < 10, so y
			// becomes 360, which is vspace below the anchor's top rather than its bottom.
			int y = intarr[1] - height - vspace;
			if (y < 10) {
				y = intarr[1] + vspace;
			}
			params.x = x;
			params.y = y;
			params.width = (int) (displayMetrics.widthPixels * 0.8);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			contentView.measure(0, 0);
			// Without an anchor the pop-up is centred on the screen by its measured size, and the
			// width keeps the value copied from the window attributes.
			params.x = (displayMetrics.widthPixels - contentView.getMeasuredWidth()) / 2;
			params.y = (displayMetrics.heightPixels - contentView.getMeasuredHeight()) / 2;
		}
		window.setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		synchronized (bRunningLastclick) {
			if (bRunningLastclick) {
				return;
			} else {
				bRunningLastclick = true;
			}
		}

		switch (v.getId()) {
		case R.id.flRoot:
		case R.id.ivCancel:
			dismiss();
			break;
		case R.id.tv_btn0:
			dismiss();
			sabm.setOrderState(OrderState.Reserved);
			break;
		case R.id.tv_btn1:
			dismiss();
			sabm.setOrderState(OrderState.Done);
			break;
		case R.id.tv_btn2:
			dismiss();
			// Before the state changes to Canceled, records the order's mOrderFrom.iServerDbId as
			// the canceller.
			sabm.getOrder().iOrderCanceledByOPId = sabm.getOrder().mOrderFrom.iServerDbId;
			sabm.setOrderState(OrderState.Canceled);
			break;
		case R.id.tv_btn3:
			dismiss();
			sabm.setOrderState(OrderState.NoShow);
			break;
		case R.id.tv_btn4:
			dismiss();
			sabm.setOrderState(OrderState.Requested);
			break;
		default:
			break;
		}

		synchronized (bRunningLastclick) {
			// Reopens clicks after the handler finishes, including the dismiss-only and default
			// paths.
			bRunningLastclick = false;
		}
	}
}
