/*
 * Content area of a Gantt chart whose minimum width is the pixel width of one minute times a span
 * in minutes, and which paints its background through AmstUtils on each draw. setMinutePix
 * rescales that width and redraws.
 */
package com.fendevan.storeapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fendevan.storeapp.AmstUtils;

public class GanttContentFrameLayout extends FrameLayout
{

	private Context context;
	int iWidthInMinutes;
	int iMinutePix;
    /**
     * init must run after both fields are set because it multiplies them; for example, 3 px per
     * minute over 480 minutes gives a 1440 px minimum width.
     */
    public GanttContentFrameLayout(Context contextIpput,int iCellWidth,int IMinutes) {
        super(contextIpput);
        iMinutePix = iCellWidth;
        iWidthInMinutes = IMinutes;
       init(contextIpput);
    }
    /**
     * Both fields stay 0 here, so the minimum width is 0, and setMinutePix keeps it 0 because the
     * minute span is not set on this path.
     */
    public GanttContentFrameLayout(Context contextIpput,AttributeSet attrs) {
        super(contextIpput, attrs);
        init(contextIpput);
    }
    
    private void init(Context contextIpput)
    {
    	context = contextIpput;
    	setMinimumWidth(iMinutePix*iWidthInMinutes);
    	// FrameLayout skips onDraw by default; this turns it back on so the background is painted.
    	setWillNotDraw(false);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    View child = (View) getParent(); 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		View child = (View) getParent();
		
		// Passes the minute pixel width and 2 dp converted to pixels for the current screen
		// density.
		AmstUtils.DrawGanttBackground(canvas,
				 iMinutePix,AmstUtils.dipToPixels(context, 2.0F));
		
	}
	
	public void setMinutePix(int iMinutePixInput)
	{
		iMinutePix = iMinutePixInput;
		// Zero or negative values are stored but neither resize nor redraw the view.
		if (iMinutePix > 0)
		{
			setMinimumWidth(iMinutePix*iWidthInMinutes);
			invalidate();
		}
	}
	public int getMinutePix()
	{
		return iMinutePix;
	}
}
