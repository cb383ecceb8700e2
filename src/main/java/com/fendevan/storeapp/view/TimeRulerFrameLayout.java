package com.fendevan.storeapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fendevan.storeapp.AmstUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Frame that paints a time ruler behind its children, scaled by a pixels-per-minute value and
 * anchored at a start date.
 */
public class TimeRulerFrameLayout extends FrameLayout
{
    private Calendar cStartDate;
    private Calendar cEndDate;
    private int iMinutePix;
    private Context context;

    public TimeRulerFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public TimeRulerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        // FrameLayout skips onDraw by default; without this the ruler would never be painted.
        setWillNotDraw(false);
        // The ruler takes its size from the canvas; a layer of its own gives it a canvas of the
        // view's size where the window is drawn in software, as it is under hardware drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas c)
    {
        super.onDraw(c);

        // This is the canvas of your FrameLayout usable space
        int h = c.getHeight();

        // The ruler is drawn at half the view height with a 2 dp size argument converted to pixels
        // for this screen's density.
        AmstUtils.DrawRuler(c, iMinutePix, cStartDate, AmstUtils.dipToPixels(context, 2), h / 2);
    }

    /**
     * Null dates keep the previous ones; a non-positive scale is ignored and leaves the minimum
     * width unchanged.
     */
    public void setScale(int iMinutePix, Calendar cStartDate, Calendar cEndDate)
    {
        if(cStartDate != null)
            this.cStartDate = cStartDate;

        if(cEndDate != null)
            this.cEndDate = cEndDate;

        if(iMinutePix > 0)
        {
            // Width is recomputed when the scale changes or new dates are given, e.g. 3 px per minute
            // over an 8 hour range gives 3 * 480 = 1440 px. Both dates must be set by then or this
            // dereferences null.
            if(this.iMinutePix != iMinutePix || cStartDate != null || cEndDate != null){
                long minAge = TimeUnit.MILLISECONDS.toMinutes(this.cEndDate.getTimeInMillis() - this.cStartDate.getTimeInMillis());
                int minWidthPix = (int) (iMinutePix * minAge);
                setMinimumWidth(minWidthPix);
                invalidate();
            }
            this.iMinutePix = iMinutePix;
        }
    }

    public int getMinutePix()
    {
        return this.iMinutePix;
    }
}
