/*
 * Puts a bitmap that finished loading into the ImageView named by a LOAD_DONE message, on the main
 * looper. It builds a BitmapDrawable, can stack an overlay on it in one of three layouts, and
 * wraps the result in a fade from transparent. When the view carries a TARGETWIDTH tag, the view
 * and an optional ViewPager are resized to the bitmap's aspect ratio, and the pager bounces on a
 * large height change. The FILEURL tag records which file is shown, so a repeated message for the
 * same file does not restart the fade.
 */
package com.fendevan.storeapp.handlers;

import android.content.Context;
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

import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.datastructure.EnumOverlayStyle;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.StoreAppBitmap;
import com.fendevan.storeapp.general.datastructure.StoreAppFileInfo;

/**
 * 處理圖片載入完成(LOAD_DONE)後的Transition特效，並可疊上Overlay
 */
public class ImageDelayLoadHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Other message codes are ignored, as are a null payload, a target that is not an
		// ImageView and file data that is not a StoreAppBitmap.
		if (msg.what == EnumProcessMessages.LOAD_DONE.ordinal()) {
			StoreAppFileInfo sfi = (StoreAppFileInfo) msg.obj;

			if (sfi != null) {
				if (sfi.mView instanceof ImageView) {
					ImageView iv = (ImageView) sfi.mView;

					// A view with no drawable at all is skipped, so a placeholder must already be
					// set for the loaded image ever to appear.
					if (iv.getDrawable() == null)
						return;

					if (sfi.mFiledata instanceof StoreAppBitmap) {
						StoreAppBitmap sab = (StoreAppBitmap) sfi.mFiledata;

						if (sab == null)
							return;

						if (sab.bitmap == null)
							return;

						BitmapDrawable bds = new BitmapDrawable(
								context.getResources(), sab.bitmap);
						LayerDrawable ld = null;
						TransitionDrawable tds = null;

						// RIBBON puts the bitmap under the overlay and insets it 10 px left and 15
						// px top. SHADOW puts the overlay underneath and insets the bitmap 5 px
						// left and top. Any other style stacks the bitmap under the overlay with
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
								// The transition runs from a transparent layer to the composed
								// image, so startTransition fades the image in.
								tds = new TransitionDrawable(new Drawable[] {
										new ColorDrawable(Color.TRANSPARENT),
										ld });
							} else if (eOverlayStyle == EnumOverlayStyle.SHADOW) {
								// 陰影
								// 繼續處理，疊上Overlay
								Drawable[] layers = new Drawable[2];
								layers[0] = overlay;
								layers[1] = bds;

								ld = new LayerDrawable(layers);
								ld.setLayerInset(1, 5,5,0,0);
								tds = new TransitionDrawable(new Drawable[] {
										new ColorDrawable(Color.TRANSPARENT),
										ld });
							} else {
								// 要繼續處理，疊上Overlay
								Drawable[] layers = new Drawable[2];
								layers[0] = bds;
								layers[1] = overlay;

								ld = new LayerDrawable(layers);
								tds = new TransitionDrawable(new Drawable[] {
										new ColorDrawable(Color.TRANSPARENT),
										ld });
							}
						} else {
							// With no overlay, the fade goes straight from transparent to the
							// bitmap, and eOverlayStyle plays no part.
							tds = new TransitionDrawable(new Drawable[] {
									new ColorDrawable(Color.TRANSPARENT), bds });
						}

						// 根據目標寬度，調整圖片比例
						if (iv.getTag(R.integer.TARGETWIDTH) instanceof Integer) {
							// The width comes from the TARGETWIDTH tag; e.g. a tag of 400 with an
							// 800x600 bitmap gives a height of 400 / 800 * 600 = 300 below.
							int width = (Integer) iv
									.getTag(R.integer.TARGETWIDTH);

							// 依圖片長寬比算出高度
							int height = (int) ((float) width / sab.bitmap.getWidth() * sab.bitmap.getHeight());

							ViewGroup.LayoutParams lp = iv.getLayoutParams();
							lp.width = width;

							lp.height = height;

							// The pager takes the same width and height. With a new height of 300,
							// it drops in from 300 px above with a 1 s bounce only if its old
							// height differs by more than 100 (e.g. 120); from 250 it is simply
							// resized.
							if (viewPager != null) {
								ViewGroup.LayoutParams vplp = viewPager
										.getLayoutParams();
								vplp.width = width;

								// 如果頁面高度有變化，就要產生彈動效果。
								if (vplp.height != height) {
									// 如果移動距離大於⅓高就啟用彈動動畫，不大於就直接設定
									if (Math.abs(vplp.height - height) > height / 3) {
										vplp.height = height;

										TranslateAnimation bouncingAnim = new TranslateAnimation(
												0, 0, -height, 0);
										BounceInterpolator bounceInterpolator = new BounceInterpolator();
										bouncingAnim
												.setInterpolator(bounceInterpolator);
										bouncingAnim.setDuration(1000);
										viewPager.startAnimation(bouncingAnim);
									} else
										vplp.height = height;
								}
							}
						}

						// The FILEURL key is expected to hold the String name of the file last
						// shown, or nothing.
						String tag = (String) iv.getTag(R.integer.FILEURL);

						// 還沒設定或是圖片有不一樣時，都必定要更新
						if (!sfi.strFilename.equalsIgnoreCase(tag)) {
							// With the fade on, a recycled bitmap is never set on the view. With
							// it off, the plain bitmap drawable is set and any overlay is left
							// out.
							if (bTransitionEffect) {
								if (!sab.bitmap.isRecycled()) {
									iv.setImageDrawable(tds);
									tds.startTransition(100);
								}
							} else
								iv.setImageDrawable(bds);
						}

						// The tag is written even when the drawable was not replaced; the resizing
						// above still runs on every matching message.
						iv.setTag(R.integer.FILEURL, sfi.strFilename);
					}
				}
			}
		}
	}// handleMessage

	private ViewPager viewPager = null;
	private Context context = null;
	/**
	 * Null means no overlay: the bitmap fades in alone.
	 */
	private Drawable overlay = null;
	/**
	 * Only the constructor that takes a boolean can turn the fade off.
	 */
	private boolean bTransitionEffect = true;
	private EnumOverlayStyle eOverlayStyle = EnumOverlayStyle.NORMAL;

	/**
	 * Every other constructor chains here, so the handler is always bound to the main looper.
	 */
	public ImageDelayLoadHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}// ImageDelayLoadHandler

	public ImageDelayLoadHandler(Context context, boolean bTransitionEffect) {
		this(context);
		this.bTransitionEffect = bTransitionEffect;
	}// ImageDelayLoadHandler

	public ImageDelayLoadHandler(Context context, ViewPager vp) {
		this(context);
		viewPager = vp;
	}// ImageDelayLoadHandler

	public ImageDelayLoadHandler(Context context, Drawable overlay) {
		this(context);
		this.overlay = overlay;
	}// ImageDelayLoadHandler

	public ImageDelayLoadHandler(Context context, Drawable overlay,
			EnumOverlayStyle eOverlayStyle) {
		this(context, overlay);
		this.eOverlayStyle = eOverlayStyle;
	}// ImageDelayLoadHandler

	public ImageDelayLoadHandler(Context context, ViewPager vp, Drawable overlay) {
		this(context);
		viewPager = vp;
		this.overlay = overlay;
	}// ImageDelayLoadHandler
}// class
