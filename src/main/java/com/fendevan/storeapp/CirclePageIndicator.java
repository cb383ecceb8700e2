/*
 * Draws one dot per page of a ViewPager and keeps the row in step with that pager. setViewPager
 * makes this view the pager's page-change and adapter-change listener and registers
 * mDataSetObserver on the pager's current adapter. onPageSelected, onAdapterChanged and the
 * observer then update mCurrentPage and request a redraw, and a relayout where the page count may
 * have changed. onMeasure and onDraw both read the page count from the pager's adapter and use the
 * same spacing, so the measured width fits the drawn dots exactly. mAdapter is the one adapter
 * being observed, and it is always unregistered before it is replaced.
 */
package com.fendevan.storeapp;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, centred in the view. The current page is a filled
 * dot; the other pages are outlined dots, or filled with the outline colour after
 * setStrokeFilled(true). setExtraSpacing adds pixels between neighbouring dots.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

    private ViewPager mViewPager;
    /**
     * The adapter mDataSetObserver is registered on. It is kept apart from mViewPager.getAdapter()
     * so the same object can be unregistered after the pager has switched to another adapter.
     */
    private PagerAdapter mAdapter;
    private int mCurrentPage = 0;
    /**
     * Dot radius and outline width in pixels, set in the constructor from 4dp and 1dp of the
     * screen density.
     */
    private float mRadius;
    private float mStrokeWidth;
    private int mExtraSpacing = 0;
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Redraws when the pager's adapter adds or removes pages, e.g. after changeData.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        // The page count may have changed, so the width is measured again, not only redrawn.
        @Override
        public void onChanged() {
            if (mViewPager != null) {
                // A data change can move the pager's current item, so it is read again rather than
                // kept.
                mCurrentPage = mViewPager.getCurrentItem();
            }
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mStrokeWidth = 1 * density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(ContextCompat.getColor(context, R.color.sm_maincolor));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(mStrokeWidth);
        mPaintStroke.setColor(ContextCompat.getColor(context, R.color.light_gray));
    }

    public void setViewPager(ViewPager viewPager) {
        // Passing the pager already attached returns at once, so the listeners and the observer
        // are never added twice.
        if (mViewPager == viewPager) {
            return;
        }
        // The old pager and adapter are detached first; otherwise they would keep calling back
        // into this view after it follows another pager.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.removeOnAdapterChangeListener(this);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mAdapter = null;
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            mViewPager.addOnAdapterChangeListener(this);
            mAdapter = mViewPager.getAdapter();
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(mDataSetObserver);
            }
            // Seeds the dot from the pager, since onPageSelected only fires on later page changes.
            mCurrentPage = mViewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    public void setStrokeFilled(boolean strokeFilled) {
        // Only the style changes, not the size, so a redraw is enough without a new layout.
        mPaintStroke.setStyle(strokeFilled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        invalidate();
    }

    public void setExtraSpacing(int extraSpacing) {
        mExtraSpacing = extraSpacing;
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float diameter = 2 * mRadius + mStrokeWidth;
        // Each dot takes its diameter (2 radii plus one stroke), and each gap between dots is one
        // radius plus the extra spacing. For example, at density 2 the radius is 8, the stroke 2
        // and the diameter 18, so 3 pages with no extra spacing give 3*18 + 2*8 = 70 pixels plus
        // padding.
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * diameter + Math.max(0, count - 1) * (mRadius + mExtraSpacing));
        int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + diameter);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Clamps a stale index after pages were removed, so one dot is still drawn filled.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        // The centre-to-centre distance: one diameter plus the same gap onMeasure uses. In the
        // 3-page example the step is 18 + 8 = 26, so the centres span 52.
        float step = 2 * mRadius + mStrokeWidth + mRadius + mExtraSpacing;
        float totalWidth = (count - 1) * step;
        // Centres the span of dot centres in the padded width. With a width of 70 and no padding,
        // left = (70 - 52) / 2 = 9, so the outer edges fall exactly at 0 and 70.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (i == mCurrentPage) {
                canvas.drawCircle(cx, cy, mRadius, mPaintFill);
            } else {
                canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
            }
        }
    }

    /**
     * Scroll progress is ignored; the filled dot moves only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * An adapter set on the pager after setViewPager is observed from then on.
     */
    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = newAdapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Reads the current item from the pager passed to the callback, since a new adapter
        // usually resets the pager's position.
        mCurrentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }
}
