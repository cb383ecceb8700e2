/*
 * Shows a given bitmap in a dialog with no title and a transparent window background. Tapping the
 * back image dismisses it, and finalization clears the image view before recycling the bitmap.
 */
package com.fendevan.storeapp.general.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fendevan.storeapp.general.R;

/**
 * 此類別是設定自訂Dialog
 */
public class ImageDialog extends Dialog {
    Context context;
    ImageView iv_image;
    Bitmap bitmap;

    /**
     * 此函式是自訂Dialog的初始化設定
     *
     * @param context
     * @param bitmapp
     */
    public ImageDialog(Context context, Bitmap bitmapp) {
        super(context);
        this.context = context;
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imagedialoglayout);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Kept so that finalize can recycle the same bitmap shown here.
        bitmap = bitmapp;
        this.iv_image = (ImageView) findViewById(R.id.iv_image);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        iv_image.setImageBitmap(bitmap);
    }

    @Override
    protected void finalize() throws Throwable {
        // Detaches the bitmap from the view first, so nothing draws it after recycle.
        iv_image.setImageDrawable(null);
        bitmap.recycle();
        super.finalize();
    }
}
