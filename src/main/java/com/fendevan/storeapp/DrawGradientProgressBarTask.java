/*
 * Renders a gradient progress bar into a Bitmap and shows it in an ImageView. Unlike the
 * booking-bar task, the size is read from the view in call() rather than fixed in the constructor,
 * so the view must already be laid out. setDataAfterLoading() shows the new bitmap and then
 * recycles whatever bitmap the view displayed before.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fendevan.storeapp.general.utils.BaseTask;

public class DrawGradientProgressBarTask extends BaseTask<Bitmap> {
    Activity context;
    ImageView iv;
    int startColor, endColor, bgColor;
    double colorBarPercent;

    public DrawGradientProgressBarTask(Activity context, ImageView iv, int startColor, int endColor, int bgColor, double colorBarPercent){
        //Note: The width of the ImageView must have already been measured before calling this class.
        this.context = context;
        this.iv = iv;
        this.startColor = startColor;
        this.endColor = endColor;
        this.bgColor = bgColor;
        this.colorBarPercent = colorBarPercent;
    }

    @Override
    public Bitmap call() throws Exception {
        // The four colour and percent values pass straight through; only the dimensions come from
        // the view's current state.
        return AmstUtils.genGradientProgressBar(this.iv.getWidth(), this.iv.getHeight(), this.startColor, this.endColor, this.bgColor, this.colorBarPercent);
    }

    @Override
    public void setDataAfterLoading(Bitmap bitmap) {
        if (context.isFinishing() || context.isDestroyed()) return;

        // The previous drawable is taken before setImageBitmap replaces it.
        BitmapDrawable oldBitmapDrawable = iv.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable)(iv.getDrawable()) : null;
        this.iv.setImageBitmap(bitmap);
        if (oldBitmapDrawable != null) {
            Bitmap oldBitmap = oldBitmapDrawable.getBitmap();
            // A bitmap drawable may hold no bitmap, and one already recycled is left untouched.
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
    }

    @Override
    public void setUiForLoading() {

    }

}
