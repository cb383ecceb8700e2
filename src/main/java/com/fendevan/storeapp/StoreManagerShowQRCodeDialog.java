/*
 * Shows a QR code drawable for an order and lets the user change the order's seat lock in the same
 * dialog. The constructor loads a StoreAppBookingModel by the order's id, so radio choices edit
 * sabm's order rather than the order object passed in. The seat-lock group is shown only for
 * Requested or Reserved orders. Its starting selection is kept in iLastCheckedId, and the dismiss
 * listener calls ProcessUpdateOrder only if the selection differs when the dialog closes.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.view.RadioGridGroup;

public class StoreManagerShowQRCodeDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private boolean bCancelable = true;
    private int layoutresource;
    /**
     * Loaded from order.orderId; the radio listener writes iSeatLock and ilhmTables on this
     * model's order.
     */
    StoreAppBookingModel sabm;

    private FrameLayout flRoot;
    private ConstraintLayout clContent;
    private ImageView ivCancel;
    private ImageView iv_qrcode;
    private RadioGridGroup rggSeatLock;
    private AppCompatRadioButton rbSeatUnlock;
    private AppCompatRadioButton rbSeatLock;
    private AppCompatRadioButton rbRemoveSeats;

    public StoreManagerShowQRCodeDialog(Activity context, StoreAppOrder order, Drawable d) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        layoutresource = R.layout.sm_showqrcodedialog;

        DisplayMetrics _displayMetrics = this.context.getResources().getDisplayMetrics();

        View mView = View.inflate(context, layoutresource, null);
        int windowWidth = (int) (_displayMetrics.widthPixels*0.9);
        if(_displayMetrics.widthPixels > _displayMetrics.heightPixels)
            windowWidth = (int) (_displayMetrics.widthPixels*0.5);

        this.setContentView(mView, new ViewGroup.LayoutParams(
                windowWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        this.setCancelable(bCancelable);
        // Unlike the other dialogs, a touch outside the window also cancels.
        this.setCanceledOnTouchOutside(bCancelable);

        sabm = new StoreAppBookingModel(this.context);
        // Must run before any radio change, since the listener and ProcessUpdateOrder act on
        // getOrder().
        sabm.initFromOrderId(order.orderId);

        flRoot = (FrameLayout)mView.findViewById(R.id.flRoot);
        clContent = (ConstraintLayout)mView.findViewById(R.id.clContent);
        ivCancel = (ImageView) mView.findViewById(R.id.ivCancel);
        iv_qrcode = (ImageView) mView.findViewById(R.id.iv_qrcode);

        if(flRoot != null && bCancelable) flRoot.setOnClickListener(this);
        if(clContent != null) clContent.setOnClickListener(this);
        if(ivCancel != null) {
            ivCancel.setOnClickListener(this);
            if(!bCancelable) {
                ivCancel.setVisibility(View.GONE);
            }
        }

        iv_qrcode.setImageDrawable(d);

        rggSeatLock = mView.findViewById(R.id.rggSeatLock);
        rbSeatUnlock = mView.findViewById(R.id.rbSeatUnlock);
        rbSeatLock = mView.findViewById(R.id.rbSeatLock);
        rbRemoveSeats = mView.findViewById(R.id.rbRemoveSeats);

        // With tables assigned, the lock or unlock button is checked by iSeatLock (any value above
        // 0 means locked); e.g. Reserved with two tables and iSeatLock 1 checks rbSeatLock. With
        // no tables only rbRemoveSeats stays usable and is pre-checked. Other states hide the
        // group.
        if(order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved) {
            if(order.ilhmTables.size() > 0) {
                if (order.iSeatLock > 0) rggSeatLock.check(R.id.rbSeatLock);
                else rggSeatLock.check(R.id.rbSeatUnlock);
            } else {
                rbSeatUnlock.setEnabled(false);
                rbSeatLock.setEnabled(false);
                rggSeatLock.check(R.id.rbRemoveSeats);
            }
        } else {
            rggSeatLock.setVisibility(View.GONE);
        }

        // Read after the initial check() calls and before the listener is attached, so the setup
        // selection neither edits the order nor counts as a change.
        iLastCheckedId = rggSeatLock.getCheckedCheckableImageButtonId();
        rggSeatLock.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGridGroup group, int checkedId) {
                // Removing seats zeroes the lock and empties the table list; choosing lock or
                // unlock afterwards changes only iSeatLock and does not bring the tables back.
                switch (checkedId) {
                    case R.id.rbRemoveSeats:
                        sabm.getOrder().iSeatLock = 0;
                        sabm.getOrder().ilhmTables.clear();
                        break;
                    case R.id.rbSeatLock:
                        sabm.getOrder().iSeatLock = 1;
                        break;
                    case R.id.rbSeatUnlock:
                        sabm.getOrder().iSeatLock = 0;
                        break;
                    default:
                        break;
                }
            }
        });

        // Save the order only if the seat lock choice changed
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the final choice is compared, e.g. lock to unlock and back to lock leaves
                // the id equal and no update is sent, even though the in-memory order was edited.
                if(iLastCheckedId != rggSeatLock.getCheckedCheckableImageButtonId()) {
                    sabm.ProcessUpdateOrder(true);
                }
            }
        });
    }

    /**
     * The initializer runs before the constructor body, so the value stored during construction is
     * not overwritten.
     */
    private int iLastCheckedId = 0;

    @Override
    public void onClick(View v) {
        // Only the root frame and close icon dismiss; taps on the content card are consumed here
        // with no effect.
        switch (v.getId()) {
            case R.id.flRoot:
            case R.id.ivCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // Same focus sequence as the other dialogs: show non-focusable, copy the activity's system
        // UI flags, then allow focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
