/*
 * Renders a gradient bar image sized to a TextView and installs it as that view's background. The
 * constructor fixes the pixel size once, call() builds the bitmap from that size and the fill
 * percentage, and setDataAfterLoading() swaps it in and recycles the previous bitmap background.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.fendevan.storeapp.general.utils.BaseTask;

public class DrawGradientBookingLotTimeBarTask extends BaseTask<Drawable> {
    Activity context;
    TextView tv;
    int width, height;
    double colorBarPercent;

    public DrawGradientBookingLotTimeBarTask(Activity context, TextView tv, double colorBarPercent){
        this.context = context;
        this.tv = tv;
        // Passing 0,0 gives unspecified measure specs, so the measured size is the text's natural
        // size; it is used only while the view has no laid-out size yet.
        this.tv.measure(0,0);
        if (tv.getWidth() == 0 || tv.getHeight() == 0){
            this.width = tv.getMeasuredWidth();
            this.height = tv.getMeasuredHeight();
        } else {
            this.width = tv.getWidth();
            this.height = tv.getHeight();
        }
        this.colorBarPercent = colorBarPercent;
    }

    @Override
    public Drawable call() throws Exception {
        return new BitmapDrawable(context.getResources(),AmstUtils.genGradientBookingLotTimeBar(context, this.width, this.height, this.colorBarPercent));
    }

    @Override
    public void setDataAfterLoading(Drawable drawable) {
        // The new drawable is dropped if the activity is finishing or destroyed.
        if (context.isFinishing() || context.isDestroyed()) return;

        // The old background is captured before replacing it, so its bitmap is recycled only once
        // the view no longer draws it.
        BitmapDrawable oldBitmapDrawable = (tv.getBackground()) instanceof BitmapDrawable ? (BitmapDrawable)(tv.getBackground()) : null;
        tv.setBackground(drawable);
        if (oldBitmapDrawable != null){
            oldBitmapDrawable.getBitmap().recycle();
        }
    }

    @Override
    public void setUiForLoading() {

    }

}
