/*
 * Image span that centres its drawable on the vertical middle of the surrounding text. getSize
 * widens the line's font metrics around the text's centre so the drawable fits, and draw
 * translates the canvas to that same centre before drawing.
 */
package com.fendevan.storeapp.general.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 簡單垂直置中寫法如下:<br>
 * <code> desc:"XXXXXXXXX"</code><br> <code>
 * VerticalImageSpan imageSpan = new VerticalImageSpan(draw);<br> 
 * SpannableString spanstr = new SpannableString("XXXX");<br>
 * spanstr.setSpan(imageSpan,0,7,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);<br> 
 * </code>
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable d) {
		super(d);
	}

	/**
	 * override the draw method
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
			int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		FontMetricsInt fm = paint.getFontMetricsInt();
		// Example: ascent -20, descent 5, drawable height 30 gives 5 - 12 - 15 = -22, so the image
		// spans baseline-22 to baseline+8 around the text's middle.
		int transY = fm.descent - (fm.descent - fm.ascent) / 2
				- (b.getBounds().bottom - b.getBounds().top) / 2;
		canvas.translate(x, y + transY);
		b.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		// A null fm means only the width is being asked for. Example: ascent -20, descent 5,
		// drawable height 30 gives centerY -8, so ascent and top become -23 while bottom and
		// descent become 7.
		if (fm != null) {
			FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.descent - fmPaint.ascent;
			int drHeight = rect.bottom - rect.top;
			int centerY = fmPaint.ascent + fontHeight / 2;
			fm.ascent = centerY - drHeight / 2;
			fm.top = fm.ascent;
			fm.bottom = centerY + drHeight / 2;
			fm.descent = fm.bottom;
		}
		// The advance width is the drawable's right bound, which equals its width when its bounds
		// start at x 0.
		return rect.right;
	}
}
