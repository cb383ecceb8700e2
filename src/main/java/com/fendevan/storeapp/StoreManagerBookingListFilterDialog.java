/*
 * Builds a popup dialog that holds a paged filter picker for the manager booking list. The
 * constructor inflates the layout and hands the ViewPager, the shared filter index holder, both
 * modes and the start date to StoreManagerBookingListFilterModel, along with an inner main-looper
 * handler. It then ties a page indicator to the pager and positions and sizes the window. When the
 * model sends a message to that handler, its what code is forwarded to the caller's handler and
 * the dialog closes, so the caller learns of a choice only through outerHandler.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.IntHolder;

import java.util.Calendar;

public class StoreManagerBookingListFilterDialog extends Dialog {
    private Activity context;
    private IntHolder filterIndexHolder;
    private View anchor;
    private View contentView;
    private Handler outerHandler;
    private DisplayMetrics displayMetrics;
    StoreManagerBookingListFilterModel model;
    public class BookingListFilterDialogHandler extends Handler
    {
        public BookingListFilterDialogHandler()
        {
            // Bound to the main looper, so handleMessage, and with it dismiss, runs on the UI
            // thread whichever thread the model sends from.
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the what code is forwarded; any arguments or object carried by the incoming
            // message are dropped.
            outerHandler.sendEmptyMessage(msg.what);
            dismiss();
        }
    }

    public StoreManagerBookingListFilterDialog(Activity context, StoreManagerBookingListFilterModel.EnumFilterDialogMode dialogMode,
                                               StoreManagerBookingListFilterModel.EnumFilterDialogMode2 dialogMode2,
                                               IntHolder filterIndexHolder, Calendar selectedDateFrom, Handler outerHandler, View anchor) {
        super(context,R.style.StoreManagerNewBookingDialog);
        this.context = context;
        this.filterIndexHolder = filterIndexHolder;
        this.anchor = anchor;
        this.outerHandler = outerHandler;

        contentView = View.inflate(context, R.layout.sm_bookinglistfilterdialog, null);
        displayMetrics = this.context.getResources().getDisplayMetrics();
        this.setContentView(contentView);
        ViewPager vp = (ViewPager) contentView.findViewById(R.id.vp);
        BookingListFilterDialogHandler bookingListFilterDialogHandler=new BookingListFilterDialogHandler();
        model = new StoreManagerBookingListFilterModel(context, dialogMode,dialogMode2, filterIndexHolder, bookingListFilterDialogHandler,
                                                        vp, EnumBookingStatusFilter.ALL, selectedDateFrom);
        CirclePageIndicator cpi = (CirclePageIndicator) contentView.findViewById(R.id.cpi);
        cpi.setViewPager(vp);
        // Closing with Back dismisses the dialog without sending anything to outerHandler.
        setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        lp.copyFrom(window.getAttributes());
        // LEFT|TOP gravity makes lp.x and lp.y offsets from the screen's top-left corner rather
        // than from its center.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        if (anchor != null) {
            int[] location = new int[2];
            // With an anchor, the window is 80% of the screen width starting at 10%, so it is
            // centered horizontally. It is 60% of the height, and its top sits 40dp below the
            // anchor's top in window coordinates. For example, on a 1080x1920 screen at density 3
            // with the anchor at y=300, this gives x=108, y=420, width 864 and height 1152.
            anchor.getLocationInWindow(location);
            int left=0,bottom=0;
            contentView.measure(0,0);
            float spacing = AmstUtils.dipToPixels(this.context, 40f);
            left= (int)(displayMetrics.widthPixels*0.1) ;
            bottom = location[1] + Float.valueOf(spacing).intValue();
            lp.x = left;
            lp.y = bottom;
            lp.width=(int)(displayMetrics.widthPixels*0.8);
            lp.height=(int)(displayMetrics.heightPixels*0.6);
        } else {
            // Without an anchor, the dialog is centered from the content's unconstrained measured
            // size while keeping the window's existing width and height. For example,
            // 600-pixel-wide content on a 1080-pixel screen gives x=240.
            contentView.measure(0,0);
            lp.x = (displayMetrics.widthPixels - contentView.getMeasuredWidth()) / 2;
            lp.y = (displayMetrics.heightPixels - contentView.getMeasuredHeight()) / 2;
        }
        window.setAttributes(lp);
    }
}
