/*
 * Turns a loaded picture into a circular avatar for an order's main contact, in the ImageView
 * named by a LOAD_DONE message, on the main looper. The bitmap is masked into a circle with a 3 dp
 * ring whose colour follows the contact's gender; in arc mode the ring also marks the order's
 * warning count. The masked bitmap can get an overlay in one of three layouts and is wrapped in a
 * fade from transparent. With a TARGETWIDTH tag, the view and an optional ViewPager are resized to
 * its ratio. The FILEURL tag records which file is shown, so a repeated message for the same file
 * does not restart the fade.
 */
package com.fendevan.storeapp.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.datastructure.EnumOverlayStyle;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.StoreAppBitmap;
import com.fendevan.storeapp.general.datastructure.StoreAppFileInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;

/**
 * 產生使用者的圓形頭像，外框顏色依訂單主要聯絡人的性別決定，可選擇依提醒次數加上弧形標示。
 */
public class UserImageDelayLoadHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Other message codes are ignored; a null payload, a target that is not an ImageView or
        // file data that is not a StoreAppBitmap also end handling without any change.
        if (msg.what == EnumProcessMessages.LOAD_DONE.ordinal()) {
            StoreAppFileInfo sfi = (StoreAppFileInfo) msg.obj;

            if (sfi != null) {
                if (sfi.mView instanceof ImageView) {
                    ImageView iv = (ImageView) sfi.mView;

                    // A view with no drawable yet is left alone, so a placeholder must already be
                    // set for the avatar to appear.
                    if (iv.getDrawable() == null) {
                        return;
                    }

                    if (sfi.mFiledata instanceof StoreAppBitmap) {
                        StoreAppBitmap sab = (StoreAppBitmap) sfi.mFiledata;

                        if (sab == null) {
                            return;
                        }

                        if (sab.bitmap == null) {
                            return;
                        }

                        int borderColor;
                        // The order and its main contact are read when the message arrives, so
                        // both must be set by then. Male and Female pick their own ring colours,
                        // and any other gender falls back to gray.
                        switch (order.getMainContact().eGender) {
                            case Male:
                                borderColor = ContextCompat.getColor(context, R.color.sm_maincolor);
                                break;
                            case Female:
                                borderColor = ContextCompat.getColor(context, R.color.sm_ring_female);
                                break;
                            default:
                                borderColor = ContextCompat.getColor(context, R.color.gray);
                        }

                        // This colour goes beside the ring colour into both mask builders,
                        // whichever branch runs.
                        int neighborColor = ContextCompat.getColor(context, R.color.sm_ring_other_bg);

                        // 未指定目標寬度時，使用量測到的寬度
                        int targetWidth = ((ImageView) (sfi.mView)).getMeasuredWidth();
                        // A TARGETWIDTH tag overrides the measured width; without the tag, a view
                        // not yet measured gives 0 and the mask is built at that width.
                        if (iv.getTag(R.integer.TARGETWIDTH) instanceof Integer) {
                            targetWidth = (Integer) iv.getTag(R.integer.TARGETWIDTH);
                        }
                        // 得到圖片
                        Bitmap newBitmap;

                        // In arc mode, the count passed is one less than iWarnSentCount once it is
                        // positive: e.g. 3 sent warnings pass 2, and 0 stays 0. The ring width is
                        // 3 dp converted to pixels in both branches.
                        if (bShowArc) {
                            newBitmap = AmstUtils.generateCircleMaskedWithArcImageBitmap(targetWidth, AmstUtils.dipToPixels(context,
                                    3), borderColor, neighborColor, sab.bitmap, true,
                                    order.iWarnSentCount > 0 ? order.iWarnSentCount - 1 : order.iWarnSentCount);
                        } else {
                            newBitmap = AmstUtils.generateCircleMaskedImageBitmap(targetWidth, AmstUtils.dipToPixels(context, 3), borderColor,
                                    neighborColor, sab.bitmap, true);
                        }

                        // When the mask builder returns null, the view keeps whatever it showed
                        // before.
                        if (newBitmap == null) {
                            return;
                        }

                        // The drawable wraps the masked bitmap, not the loaded one, so the rest of
                        // the method sizes and shows the circular image.
                        BitmapDrawable bds = new BitmapDrawable(context.getResources(), newBitmap);
                        LayerDrawable ld = null;
                        TransitionDrawable tds = null;

                        // RIBBON puts the avatar under the overlay and insets it 10 px left and 15
                        // px top. SHADOW puts the overlay underneath and insets the avatar 5 px
                        // left and top. Any other style stacks the avatar under the overlay with
                        // no insets.
                        if (overlay != null) {
                            if (eOverlayStyle == EnumOverlayStyle.RIBBON) {
                                // 要繼續處理，疊上Overlay
                                Drawable[] layers = new Drawable[2];
                                layers[0] = bds;
                                layers[1] = overlay;

                                ld = new LayerDrawable(layers);
                                // 讓bds(index=0)的圖的左、上的補空區大一些
                                // int left, int top, int right, int bottom
                                ld.setLayerInset(0, 10, 15, 0, 0);
                                // Each transition starts from a transparent layer, so
                                // startTransition fades the composed avatar in.
                                tds = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), ld });
                            } else if (eOverlayStyle == EnumOverlayStyle.SHADOW) {
                                // 陰影
                                // 繼續處理，疊上Overlay
                                Drawable[] layers = new Drawable[2];
                                layers[0] = overlay;
                                layers[1] = bds;

                                ld = new LayerDrawable(layers);
                                ld.setLayerInset(1, 5, 5, 0, 0);
                                tds = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), ld });
                            } else {
                                // 要繼續處理，疊上Overlay
                                Drawable[] layers = new Drawable[2];
                                layers[0] = bds;
                                layers[1] = overlay;

                                ld = new LayerDrawable(layers);
                                tds = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), ld });
                            }// if
                        } else {
                            // With no overlay, the fade goes straight from transparent to the
                            // avatar, and eOverlayStyle plays no part.
                            tds = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), bds });
                        }// if

                        // 根據目標寬度，調整圖片比例
                        if (iv.getTag(R.integer.TARGETWIDTH) instanceof Integer) {
                            // The height follows the masked bitmap's own ratio; e.g. a 200x200
                            // result with a tag of 120 gives 120 / 200 * 200 = 120.
                            int width = (Integer) iv.getTag(R.integer.TARGETWIDTH);
                            int height = (int) ((float) width / newBitmap.getWidth() * newBitmap.getHeight());

                            ViewGroup.LayoutParams lp = iv.getLayoutParams();
                            lp.width = width;

                            lp.height = height;

                            // The pager takes the same size. With a new height of 120, it drops in
                            // from 120 px above with a 1 s bounce only if its old height differs
                            // by more than 40 (e.g. 60); from 100 it is simply resized.
                            if (viewPager != null) {
                                ViewGroup.LayoutParams vplp = viewPager.getLayoutParams();
                                vplp.width = width;

                                // 如果頁面高度有變化，就要產生彈動效果。
                                if (vplp.height != height) {
                                    // 如果移動距離大於⅓高就啟用彈動動畫，不大於就直接設定
                                    if (Math.abs(vplp.height - height) > height / 3) {
                                        vplp.height = height;

                                        TranslateAnimation bouncingAnim = new TranslateAnimation(0, 0, -height, 0);
                                        BounceInterpolator bounceInterpolator = new BounceInterpolator();
                                        bouncingAnim.setInterpolator(bounceInterpolator);
                                        bouncingAnim.setDuration(1000);
                                        viewPager.startAnimation(bouncingAnim);
                                    } else {
                                        vplp.height = height;
                                    }// if
                                }// if
                            }// if
                        }// if

                        // 顯示圖片
                        String tag = (String) iv.getTag(R.integer.FILEURL);

                        // 還沒設定或是圖片有不一樣時，都必定要更新
                        if (!sfi.strFilename.equalsIgnoreCase(tag)) {
                            // With the fade on, a recycled masked bitmap is never set on the view.
                            // With it off, the plain avatar drawable is set and any overlay is
                            // left out.
                            if (bTransitionEffect) {
                                if (!newBitmap.isRecycled()) {
                                    iv.setImageDrawable(tds);
                                    tds.startTransition(100);
                                }// if
                            } else {
                                iv.setImageDrawable(bds);
                            }// if
                        }// if

                        // Written on every matching message, so the next LOAD_DONE for the same
                        // file skips the drawable swap but still resizes the views.
                        iv.setTag(R.integer.FILEURL, sfi.strFilename);
                    }// if
                }// if
            }// if
        }// if
    }// handleMessage

    private ViewPager viewPager = null;
    private Context context = null;
    /**
     * Both constructors leave this null, so only the plain fade path is taken unless the field is
     * set some other way.
     */
    private Drawable overlay = null;
    private boolean bTransitionEffect = true;
    private EnumOverlayStyle eOverlayStyle = EnumOverlayStyle.NORMAL;
    /**
     * Its gender and warning count are read at each LOAD_DONE, so the ring reflects the order's
     * state at that moment.
     */
    private StoreAppOrder order;
    /**
     * True with the two-argument constructor; the three-argument one lets callers draw the plain
     * ring without the arc.
     */
    private boolean bShowArc;

    /**
     * Both constructors bind to the main looper, so the view work runs on the UI thread.
     */
    public UserImageDelayLoadHandler(Context context, StoreAppOrder saOrder) {
        super(Looper.getMainLooper());
        this.context = context;
        this.order = saOrder;
        bShowArc = true;
    }// UserImageDelayLoadHandler

    public UserImageDelayLoadHandler(Context context, StoreAppOrder saOrder, boolean bShowArc) {
        super(Looper.getMainLooper());
        this.context = context;
        this.order = saOrder;
        this.bShowArc = bShowArc;
    }// UserImageDelayLoadHandler
}// class
