/*
 * A RelativeLayout that builds a ViewPager in code and fills it through setImageResources with a
 * list whose items are either Integer drawable resource ids or Bitmaps. When dots are enabled, a
 * bottom row of small views gets ids index + 1, and an inner page listener uses those ids to move
 * the selected dot and track iCurrentIndex. unloadAllImages removes every child and recycles the
 * Bitmap items of the current list. Each setImageResources call runs it first, so views never
 * stack up. Only the boolean constructor enables dots.
 */
package com.fendevan.storeapp.general.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.general.R;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;

/**
 * 此類別是設定圖片滑動產出
 */
public class ImagePagerWidget extends RelativeLayout {
    private ViewPager viewPager = null;
    /**
     * Raw list shared with the adapter. Each item is an Integer resource id or a Bitmap; any other
     * item shows an empty page.
     */
    private ArrayList alImages;
    private Context context;
    private OnClickListener onClickListener;
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * Set only by the boolean constructor; it controls both the dot row and the inner page
     * listener.
     */
    private boolean bHasdot = false;
    private int iOldIndex = 0;
    /**
     * Updated only by the inner listener, so both indexes stay 0 when dots are off.
     */
    private int iCurrentIndex = 0;

    /**
     * 此函式用XML屬性建立ImagePagerWidget
     */
    public ImagePagerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        viewPager = new ViewPager(this.context);
    }

    /**
     * 此函式用初始值設定ImagePagerWidget
     *
     * @param context 父類別提供的參數
     * @param hasdot 是否顯示頁面圓點
     */
    public ImagePagerWidget(Context context, boolean hasdot) {
        super(context, null);
        this.context = context;
        this.bHasdot = hasdot;
        viewPager = new ViewPager(this.context);
    }

    /**
     * 此函式是將圖片設定到ImagePager中
     */
    public void setImageResources(ArrayList alImages) {
        // Null or empty input is ignored, and the current pages stay as they are.
        if (alImages == null || alImages.size() == 0) {
            return;
        }
        // When the same list comes back, forgetting it first keeps unloadAllImages from recycling
        // bitmaps that are about to be shown again.
        if (alImages == this.alImages) {
            this.alImages = null;
        }
        unloadAllImages();
        // Reset before the dots are built, because the dot at iCurrentIndex is drawn selected.
        iCurrentIndex = 0;
        iOldIndex = 0;
        this.alImages = alImages;
        setId(R.id.image_pager);
        if (bHasdot) {
            LinearLayout llDots = new LinearLayout(context);
            llDots.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams rlpLLDots = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            llDots.setGravity(Gravity.CENTER_HORIZONTAL);
            rlpLLDots.addRule(ALIGN_PARENT_BOTTOM);
            llDots.setLayoutParams(rlpLLDots);
            llDots.setId(R.id.image_pager_dot);
            // One dot per item; the id i + 1 is what onPageSelected looks up.
            for (int i = 0; i < alImages.size(); i++) {
                TextView dot = new TextView(context);
                if (i == iCurrentIndex) {
                    dot.setBackgroundResource(R.drawable.storeapp_imagepager_dot_selected);
                } else {
                    dot.setBackgroundResource(R.drawable.storeapp_imagepager_dot);
                }
                dot.setId(i + 1);
                LinearLayout.LayoutParams torpLPDot = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                // 6dp in pixels. At density 2.0 this gives dots 12 pixels wide and high, with
                // 6-pixel side margins and a fixed 30-pixel bottom margin.
                torpLPDot.width = (int) (6f * context.getResources().getDisplayMetrics().density);
                torpLPDot.height = (int) (6f * context.getResources().getDisplayMetrics().density);
                torpLPDot.setMargins(torpLPDot.width / 2, 0, torpLPDot.width / 2, 30);
                dot.setLayoutParams(torpLPDot);
                dot.setFocusable(false);
                llDots.addView(dot);
            }
            addView(llDots);
        }
        LayoutParams rlpVP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Positions the pager relative to the dot row sibling; the rule has no effect
        // when no such child exists.
        rlpVP.addRule(RelativeLayout.ABOVE, R.id.image_pager_dot);
        // A raw 30-pixel bottom gap, not scaled by density.
        rlpVP.setMargins(0, 0, 0, 30);

        viewPager.setLayoutParams(rlpVP);
        // The adapter gets the same list object, so later setImageBitmap edits are read by it.
        imagePagerAdapter = new ImagePagerAdapter(context, this.alImages);
        viewPager.setAdapter(imagePagerAdapter);
        if (bHasdot) {
            viewPager.addOnPageChangeListener(new ImagePagerChangeListener());
        }
        viewPager.setFocusable(false);
        viewPager.setId(R.id.image_pager_vp);
        addView(viewPager);
    }

    /**
     * Returns the index tracked by the dot listener, which is 0 whenever dots are off.
     */
    public int getCurrentItem() {
        return iCurrentIndex;
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    /**
     * 此函式是將資源釋放
     */
    public void unloadAllImages() {
        // Resource-id items are skipped and only Bitmap items are recycled, so those bitmaps
        // cannot be drawn again afterwards.
        viewPager.removeAllViews();
        removeAllViews();
        if (alImages != null) {
            for (int i = 0; i < alImages.size(); i++) {
                if (alImages.get(i) instanceof Bitmap) {
                    ((Bitmap) alImages.get(i)).recycle();
                }
            }
        }
    }

    /**
     * Does not register on the widget itself; the listener is stored and attached to each page
     * ImageView created after this call.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private ViewPager.OnPageChangeListener nowusedOnPageChangeListener = null;

    /**
     * Remembers only the last listener added and registers it on the inner pager.
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        nowusedOnPageChangeListener = onPageChangeListener;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(nowusedOnPageChangeListener);
        }
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (viewPager != null && nowusedOnPageChangeListener != null) {
            viewPager.removeOnPageChangeListener(nowusedOnPageChangeListener);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Returns null, so nothing is restored after
        // recreation.
        super.onSaveInstanceState();
        System.gc();

        return null;
    }

    /**
     * Replaces the item at index, or appends when index equals the size; a larger index makes add
     * throw. A page already built for that index is found by its position tag and updated at once.
     */
    public void setImageBitmap(int index, Bitmap bmpFinal) {
        if (index < alImages.size()) {
            alImages.remove(index);
        }
        alImages.add(index, bmpFinal);
        ImageView iv = (ImageView) viewPager.findViewWithTag(index);
        if (iv != null) {
            iv.setImageBitmap(bmpFinal);
        }
    }

    /**
     * Returns null for resource-id items; an index outside the list throws.
     */
    public Bitmap getImageBitmap(int iIndex) {
        if (alImages.get(iIndex) instanceof Bitmap) {
            return (Bitmap) alImages.get(iIndex);
        }
        return null;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList imageResIds;
        private Context context;

        public ImagePagerAdapter(Context context, ArrayList imageResIds) {
            this.context = context;
            this.imageResIds = imageResIds;
        }

        @Override
        public int getCount() {
            return imageResIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            ));
            // Resource ids are decoded by StoreAppUtils with the container's current width and
            // height as the requested size. Bitmap items are shown as they are.
            if (imageResIds.get(position) instanceof Integer) {
                imageView.setImageBitmap(
                        StoreAppUtils.decodeSampledBitmapFromResource(
                                context,
                                (Integer) imageResIds.get(position),
                                container.getWidth(),
                                container.getHeight()
                        )
                );
            } else if (imageResIds.get(position) instanceof Bitmap) {
                imageView.setImageBitmap(
                        (Bitmap) imageResIds.get(position)
                );
            }
            // The position tag is what setImageBitmap uses to find a live page.
            imageView.setId(R.id.image_pager_iv + position);
            imageView.setTag(position);
            // The listener is captured per page, so changing it later affects only pages built
            // afterwards.
            if (onClickListener != null) {
                imageView.setOnClickListener(onClickListener);
            }

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            // Drops the view's drawable. The bitmap stays in the list and is recycled only by
            // unloadAllImages.
            if (object instanceof ImageView) {
                ((ImageView) object).setImageDrawable(null);
            }
        }

    }

    private class ImagePagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int iIndex) {
        }

        @Override
        public void onPageScrolled(int iIndex, float iOffset, int iOffsetPixels) {
        }

        @Override
        public void onPageSelected(int iIndex) {
            iCurrentIndex = iIndex;
            // Dot ids are index + 1. Moving from page 0 to page 2 resets the view with id 1 and
            // selects the one with id 3.
            ImagePagerWidget.this.findViewById(iOldIndex + 1).setBackgroundResource(R.drawable.storeapp_imagepager_dot);
            ImagePagerWidget.this.findViewById(iCurrentIndex + 1).setBackgroundResource(R.drawable.storeapp_imagepager_dot_selected);
            iOldIndex = iCurrentIndex;
        }
    }

}
