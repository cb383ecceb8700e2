/*
 * Picks downsampling factors so bitmaps are decoded near a requested size rather than at full
 * resolution. The decode methods read only the bounds first, pass them to calculateInSampleSize,
 * then decode again with that factor. getBitmapOptions computes the same factor from dimensions
 * the caller already knows. An instance only stores a target width and height.
 */
package com.fendevan.storeapp.general.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;

public class ImageUtils {
    private static final String TAG = "ImageWorker";

    protected int mImageWidth;
    protected int mImageHeight;

    /**
     * The context argument is not kept.
     */
    public ImageUtils(Context context, int imageWidth, int imageHeight) {

        setImageSize(imageWidth, imageHeight);
    }

    public ImageUtils(Context context, int imageSize) {
        setImageSize(imageSize);
    }

    /**
     * Sets the size for each image.
     *
     * @param width
     * @param height
     */
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * Sets the same width and height for each image.
     *
     * @param size
     */
    public void setImageSize(int size) {
        setImageSize(size, size);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels and just fills outWidth and outHeight.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds =false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    /**
     * Static synchronized, so this method and getBitmapOptions share the class lock and run one at
     * a time, while the resource variant does not take that lock.
     */
    public static synchronized Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds =false;
        return BitmapFactory.decodeFile(filename, options);
    }


    public static synchronized BitmapFactory.Options getBitmapOptions(int reqWidth, int reqHeight, int outWidth, int outHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        // The given dimensions replace a bounds decode, so no image is read here.
        options.outHeight = outHeight;
        options.outWidth  = outWidth;

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        if (BuildConfigWrapper.inDebug()) {
           Log.d("jeff", "the option sample size is\t" + options.inSampleSize);
         }

        // Reset so that the returned options drive a full pixel decode.
        options.inJustDecodeBounds = false;
        return options;
    }


    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (BuildConfigWrapper.inDebug()) {
           Log.d("jeff", "the options h is\t" + height + "the option width is\t" + width + "the reqWidth is\t" + reqWidth + "the reqH\t" + reqHeight);
        }

        int inSampleSize = 1;

        // An image already within both requested bounds keeps a factor of 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                // The factor comes from the shorter side. For 4000x3000 requested at 400x300,
                // round(3000/300) = 10.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }


            final float totalPixels = width * height;

           // The budget is twice the requested area: 400*300*2 = 240000, and 12000000/(10*10) =
           // 120000 fits, so the factor stays 10.
           final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                // For 1000x1000 at 300x200, the factor starts at 3, and 1000000/9 = 111111 is
                // already under 120000.
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

}
