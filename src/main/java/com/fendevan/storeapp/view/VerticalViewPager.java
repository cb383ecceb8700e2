/*
 * Pages vertically on top of ViewPager's horizontal paging. The page transformer cancels each
 * page's sideways offset and slides the leaving page upward, while the touch handlers turn
 * vertical drags into sideways ones that ViewPager already pages on. fStartX and fStartY hold the
 * down point of the current gesture and are shared by onInterceptTouchEvent, onTouchEvent and
 * processingPaging. ACTION_UP sets them to -1, and a negative fStartY means no gesture is open.
 */
package com.fendevan.storeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.general.BuildConfigWrapper;

/**
 * A ViewPager that support vertical paging.
 *
 */
public class VerticalViewPager extends ViewPager {
    public String TAG = "VerticalViewPager";

    private float fStartX = 0f;
    private float fStartY = 0f;
    private boolean bPaged = false;

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Passing true makes ViewPager draw pages from last to first, so the leaving page is drawn
     * over the page arriving beneath it.
     */
    private void init() {
        // The majority of the magic happens here
        setPageTransformer(true, new VerticalPageTransformer());
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Cancels ViewPager's sideways shift of width times position, so pages move only by
            // the vertical offsets below; at position -0.5 on a 1080 px wide page this is 540.
            view.setTranslationX(view.getWidth() * -position);

            if(position < -1) {    // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if(position <= 0) {    // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // At -0.5 on a 1920 px tall page the leaving page sits 960 px above its place; at
                // -1 it is fully off the top.
                view.setTranslationY(view.getHeight() * position);

            } else if(position <= 1) {    // (0,1]
                // This page is moving in from the bottom.

                view.setAlpha(1);
                view.setTranslationY(0);

            } else {    // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }

            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "width=" + view.getWidth() + ", page=" + getCurrentItem() + ", pos=" + position);
        }
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    /**
     * Shifts X in place by 1.5 times the vertical travel since startY and leaves Y alone: startY
     * 800 and Y 600 give an X shift of -300, a leftward drag that pages forward.
     */
    private MotionEvent makeYEqualX(float startY, MotionEvent ev) {
        float fScaleX = (ev.getY() - startY) * 1.5f;
        ev.setLocation(ev.getX() + fScaleX, ev.getY());

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            fStartX = ev.getX();
            fStartY = ev.getY();
            bPaged = false;

            float fDeltaY = Math.abs(fStartY - ev.getY());

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The larger drag distance along either axis counts, in any direction.
            int delta = (int) Math.max(Math.abs(fStartX - ev.getX()), Math.abs(fStartY - ev.getY()));
            // Ten pixels of drag on the larger axis, within an open gesture, takes the events from
            // the children.
            if (fStartY >= 0 && delta > 10) {
                intercepted = true;
            }

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            fStartX = -1f;
            fStartY = -1f;
        }

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_UP is shifted here because processingPaging resets fStartY to -1, which then
        // sends the event down the unshifted branch below.
        if (ev.getAction() == MotionEvent.ACTION_UP && fStartY >= 0) {
            makeYEqualX(fStartY, ev);
        }
        processingPaging(ev);

        if (fStartY >= 0) {
            return super.onTouchEvent(makeYEqualX(fStartY, ev));

        } else {
            return super.onTouchEvent(ev);
        }
    }

    private void processingPaging(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            fStartX = ev.getX();
            fStartY = ev.getY();
            bPaged = false;

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            int deltaY = (int) (ev.getY() - fStartY);
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "MotionEvent.ACTION_UP ev delta="+deltaY+", paged="+bPaged);
            if (!bPaged) {
                // bPaged is cleared on ACTION_DOWN and set at the end of ACTION_UP; a vertical
                // drag of 300 to 800 px, in either direction, posts a runnable 100 ms later.
                if (deltaY < -300 && deltaY > -800) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 100);

                } else if (deltaY > 300 && deltaY < 800) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 100);
                }
            }

            fStartX = -1f;
            fStartY = -1f;
            bPaged = true;
        }
    }

}
