/*
 * Fits a QR code into BaseTask's steps. setUiForLoading clears the image and the tag, call renders
 * strContent as a 512x512 drawable with StoreAppUtils.GenQRCode, and setDataAfterLoading shows the
 * result and stores it in the tag.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

/**
 * Renders the QR code of a link in the background and shows it in the ImageView. The drawable is
 * also kept as the view's R.integer.DRAWABLE tag, which is how StoreManagerOrderListFunctionDialog
 * knows the code is ready to be shown enlarged.
 */
public class QRCodeGenTask extends BaseTask<Drawable> {
    /**
     * Edge of the generated code in pixels; the ImageView scales it to its own size.
     */
    private static final int QRCODE_SIZE = 512;

    /**
     * The activity is used only to check whether the result still has a screen to go to.
     */
    private Activity context;
    private ImageView iv;
    private String strContent;

    public QRCodeGenTask(Activity context, ImageView iv, String strContent) {
        this.context = context;
        this.iv = iv;
        this.strContent = strContent;
    }

    @Override
    public Drawable call() throws Exception {
        return StoreAppUtils.GenQRCode(strContent, QRCODE_SIZE, QRCODE_SIZE);
    }

    @Override
    public void setDataAfterLoading(Drawable drawable) {
        // A finishing or destroyed activity leaves the ImageView untouched.
        if (context.isFinishing() || context.isDestroyed()) return;
        // A failed render keeps the cleared image and the null tag, so nothing can be opened
        // enlarged.
        if (drawable == null) return;

        iv.setImageDrawable(drawable);
        iv.setTag(R.integer.DRAWABLE, drawable);
    }

    @Override
    public void setUiForLoading() {
        // Until the new code is ready the view shows nothing, and no stale code can be opened.
        iv.setImageDrawable(null);
        iv.setTag(R.integer.DRAWABLE, null);
    }
}
