/*
 * Stand-in for kankan.wheel.widget.WheelView of the android-wheel library, which no package
 * registry serves. Written from the app's callers (StoreAppWheelGeneralPicker,
 * StoreAppWheelDatePicker: inflated from a layout, setViewAdapter, setCurrentItem, getCurrentItem,
 * addChangingListener), not from the library's source.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel of items from a WheelViewAdapter. Five lines are shown; the middle one, between
 * two divider lines, is the current item. Dragging scrolls the items, a fling keeps them turning
 * and the wheel then settles on the item nearest the middle; a tap on another line turns the wheel
 * to that item. Each change of the current item, whether by scrolling or by setCurrentItem, is
 * reported to every changing listener with the old and the new index.
 */
public class WheelView extends ViewGroup {
    /**
     * The count of visible lines is fixed at five here, and there is no setter; android-wheel also
     * defaults to five but lets callers change the count with setVisibleItems.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 300;     // ms to settle on an item or turn to a tapped one

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /** How far, in pixels, the items are moved down from their rest place; within half an item. */
    private int scrollingOffset = 0;
    private int itemHeight = 0;

    /** A plain list: a listener added twice is told twice. */
    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    /** Item views taken off the wheel, handed back to the adapter to be reused. */
    private final ArrayList<View> recycledItems = new ArrayList<View>();

    private final Paint dividerPaint = new Paint();
    private OverScroller scroller;
    private final Runnable scrollStepRunnable = new Runnable() {
        @Override
        public void run() {
            stepScroller();
        }
    };
    private boolean bScrollerActive = false;
    private boolean bSettling = false;
    private int lastScrollerY;

    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int downY;
    private int lastTouchY;
    private boolean bDragging = false;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        dividerPaint.setColor(Color.GRAY);
        dividerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        setWillNotDraw(false);
    }

    /**
     * Shows the items of this adapter; the current index is kept (setCurrentItem brings it into
     * the new range).
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        this.viewAdapter = adapter;
        stopScroller();
        scrollingOffset = 0;
        itemHeight = 0;
        removeAllViews();
        recycledItems.clear();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index the current one, without animation; an index out of range is taken
     * to the nearest end. Listeners are told when the current item changes.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        stopScroller();
        scrollingOffset = 0;
        // An out-of-range index is clamped here to the first or last item. In android-wheel, a
        // wheel that is not cyclic ignores such an index and leaves the current item as it was,
        // and a cyclic wheel wraps the index around the item count.
        changeCurrentItem(Math.max(0, Math.min(count - 1, index)));
        requestLayout();
        invalidate();
    }

    /**
     * Only changing listeners can be added here. android-wheel also accepts scrolling listeners
     * (told when a scroll starts and ends) and clicking listeners (told when an item is tapped).
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // A copy, since a listener may add listeners (a picker rebuilding another wheel).
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View obtainItemView(int index) {
        View cached = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
        View view = viewAdapter.getItem(index, cached, this);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /** Measures one item, the current one, to learn the height of a line. */
    private int measureItemHeight() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        View sample = obtainItemView(Math.max(0, Math.min(count - 1, currentItem)));
        if (sample == null) {
            return 0;
        }
        sample.setLayoutParams(generateDefaultLayoutParams());
        sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        recycledItems.add(sample);
        return sample.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int vPadding = getPaddingTop() + getPaddingBottom();
        int hPadding = getPaddingLeft() + getPaddingRight();

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
            itemHeight = Math.max(1, (heightSize - vPadding) / VISIBLE_ITEMS);
        } else {
            itemHeight = measureItemHeight();
            height = itemHeight * VISIBLE_ITEMS + vPadding;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // The widest of the lines around the current item.
            int widest = 0;
            int count = getItemsCount();
            for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
                if (i < 0 || i >= count) {
                    continue;
                }
                View item = obtainItemView(i);
                if (item == null) {
                    continue;
                }
                item.setLayoutParams(generateDefaultLayoutParams());
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                widest = Math.max(widest, item.getMeasuredWidth());
                recycledItems.add(item);
            }
            width = widest + hPadding;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    /** Top of the middle line when the wheel is at rest. */
    private int getCenterItemTop() {
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (inner - itemHeight) / 2;
    }

    /**
     * Puts the current item on the middle line, moved by the scrolling offset, with its neighbours
     * above and below; one more line on each side shows while the wheel turns.
     */
    private void layoutItems() {
        for (int i = 0; i < getChildCount(); i++) {
            recycledItems.add(getChildAt(i));
        }
        removeAllViewsInLayout();

        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int centerTop = getCenterItemTop() + scrollingOffset;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View item = obtainItemView(i);
            if (item == null) {
                continue;
            }
            addViewInLayout(item, -1, generateDefaultLayoutParams(), true);
            item.measure(MeasureSpec.makeMeasureSpec(Math.max(0, right - left), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            int top = centerTop + (i - currentItem) * itemHeight;
            item.layout(left, top, right, top + itemHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemHeight > 0) {
            int top = getCenterItemTop();
            // Two gray divider lines are the only decoration drawn here. android-wheel instead
            // draws a centre highlight drawable over the current line and shadow gradients at the
            // top and bottom of the wheel.
            canvas.drawLine(0, top, getWidth(), top, dividerPaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, dividerPaint);
        }
    }

    /**
     * Moves the items by delta pixels (down when positive). The current item follows the line
     * nearest the middle and stops at the first and the last item.
     *
     * @return true when an end of the items stopped the move
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return true;
        }
        scrollingOffset += delta;
        int itemsMoved = (int) Math.floor((scrollingOffset + itemHeight / 2f) / itemHeight);
        int pos = currentItem - itemsMoved;
        boolean bStopped = false;
        if (pos < 0) {
            pos = 0;
        } else if (pos > count - 1) {
            pos = count - 1;
        }
        scrollingOffset -= (currentItem - pos) * itemHeight;
        // Scrolling always stops at the first and last item here. android-wheel can also be made
        // cyclic with setCyclic, in which case scrolling past the last item continues from the
        // first, and the reverse.
        if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            bStopped = true;
        }
        changeCurrentItem(pos);
        requestLayout();
        invalidate();
        return bStopped;
    }

    private void startScroller(boolean settling) {
        bSettling = settling;
        bScrollerActive = true;
        lastScrollerY = 0;
        removeCallbacks(scrollStepRunnable);
        postOnAnimation(scrollStepRunnable);
    }

    private void stopScroller() {
        scroller.forceFinished(true);
        bScrollerActive = false;
        removeCallbacks(scrollStepRunnable);
    }

    /** Turns the wheel by dy pixels over SETTLE_DURATION, then settles. */
    private void smoothScrollBy(int dy) {
        stopScroller();
        scroller.startScroll(0, 0, 0, dy, SETTLE_DURATION);
        startScroller(true);
    }

    /** Brings the line nearest the middle to rest on it. */
    private void settle() {
        if (scrollingOffset == 0) {
            bScrollerActive = false;
            return;
        }
        smoothScrollBy(-scrollingOffset);
    }

    /** One animation frame of a fling or a settle; posts the next until the scroller is done. */
    private void stepScroller() {
        if (!bScrollerActive) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0 && doScroll(delta) && !bSettling) {
                scroller.forceFinished(true);
            }
            postOnAnimation(scrollStepRunnable);
        } else {
            bScrollerActive = false;
            if (!bSettling) {
                settle();
            } else if (scrollingOffset != 0) {
                scrollingOffset = 0;
                requestLayout();
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0 || itemHeight <= 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int y = (int) event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            stopScroller();
            downY = y;
            lastTouchY = y;
            bDragging = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!bDragging && Math.abs(y - downY) > touchSlop) {
                bDragging = true;
            }
            if (bDragging) {
                doScroll(y - lastTouchY);
                lastTouchY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (bDragging) {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    stopScroller();
                    scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    startScroller(false);
                } else {
                    settle();
                }
            } else {
                // A tap turns the wheel to the tapped line.
                int lines = (int) Math.floor((y - getCenterItemTop() - scrollingOffset) / (float) itemHeight);
                int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + lines));
                if (target != currentItem) {
                    smoothScrollBy(-(target - currentItem) * itemHeight - scrollingOffset);
                } else {
                    settle();
                }
            }
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        case MotionEvent.ACTION_CANCEL:
            settle();
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        return true;
    }
}
