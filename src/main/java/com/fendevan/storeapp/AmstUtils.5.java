package com.fendevan.storeapp;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.SpannableStringBuilder;

import androidx.core.content.ContextCompat;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.view.VerticalImageSpan;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AmstUtils {

    /**
     * Draws the text and a border ring over a copy of original, then masks the result to a circle.
     * original is drawn at 0,0 unscaled, so it should already be width by width. Only the masked
     * bitmap is returned.
     */
    public static Bitmap generateCircleMaskedTextBitmap(int width, int borderWidth, int color, Bitmap original, int textColor, String str) {
        final int workingPadded = width - borderWidth * 2;
        final Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawBitmap(original, 0, 0, null);

        Rect bounds = new Rect();

        if ((str !=null) && (str.length() > 0)) {
            Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            txtPaint.setColor(textColor);
            txtPaint.setTextSize(width/3 + 10);
            // Only the first character is measured, so centering is computed from that glyph's
            // bounds, not the whole string.
            txtPaint.getTextBounds(str, 0, 1, bounds);
            // Subtracting the bounds centre puts the measured glyph's centre on the canvas centre,
            // because text is drawn from its baseline.
            int xPos = (canvas.getWidth() / 2) - bounds.centerX();
            int yPos = (int) ((canvas.getHeight() / 2) - bounds.centerY());
            canvas.drawText(str, xPos, yPos, txtPaint);
        }

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(color);
        // The stroke is centred on the radius. With width 100 and borderWidth 5, the radius is 45,
        // so the ring covers about 42.5 to 47.5.
        canvas.drawCircle(width / 2, width / 2, workingPadded / 2, innerPaint);

        final Bitmap finalBmp = generateCircleMaskedBitmap(width, width, output);
        // Only finalBmp is returned. The intermediate bitmap is recycled once the masked copy has
        // been drawn from it.
        output.recycle();

        return finalBmp;
    }

    public static Bitmap generateCircleMaskedImageBitmap(int width, int borderWidth, int color, int transparencyColor, Bitmap bmpImage) {
        return generateCircleMaskedImageBitmap(width, borderWidth, color, transparencyColor, bmpImage, false);
    }

    /**
     * Returns null for a null image. isExactSize crops the image to fill the whole inner circle
     * instead of keeping its scaled size.
     */
    public static Bitmap generateCircleMaskedImageBitmap(int width, int borderWidth, int color, int transparencyColor, Bitmap bmpImage, boolean isExactSize) {
        if (bmpImage == null)
            return null;

        final int workingPadded = width - borderWidth * 2;
        final Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // The background colour shows wherever the cropped image does not cover the inner square.
        canvas.drawColor(transparencyColor);

        // 縮放前，先檢查是否超過範圍
        int dstW = Math.min(bmpImage.getWidth(), workingPadded);
        int dstH = Math.min(bmpImage.getHeight(), workingPadded);

        // This is integer division, so small images are enlarged only by whole factors. With
        // workingPadded 100 and a 30x20 image the ratio is 100/30 = 3, giving 90x60. An image at
        // or above the limit is clamped to 100 and gets a ratio of 1.
        int ratio = (dstW > dstH)?workingPadded / dstW:workingPadded / dstH;
        if (ratio < 1) ratio = 1;

        // 計算縮放尺寸
        dstW *= ratio;
        dstH *= ratio;

        int resumeWidth, resumeHeight;

        if (isExactSize) {
            resumeWidth = resumeHeight = workingPadded;
        } else {
            resumeWidth = dstW;
            resumeHeight = dstH;
        }

        // 中心裁切圖片
        final Bitmap alpha = generateCircleMaskedBitmap(
                workingPadded,
                workingPadded,
                ThumbnailUtils.extractThumbnail(
                        bmpImage,
                        resumeWidth,
                        resumeHeight));

        // The inner image is centred. The offset equals borderWidth when width minus workingPadded
        // is even.
        canvas.drawBitmap(alpha, (width - workingPadded) / 2, (width - workingPadded) / 2, null);

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(color);
        canvas.drawCircle(width / 2, width / 2, workingPadded / 2, innerPaint);

        final Bitmap finalBmp = generateCircleMaskedBitmap(width, width, output);
        output.recycle();

        return finalBmp;
    }

    /**
     * Uses a plain square filled with transparencyColor as the base, then draws the arc version on
     * it.
     */
    public static Bitmap generateCircleMaskedWithArcTextBitmap(int width, int borderWidth, int color, int transparencyColor, int textColor, String str, int numberOfArc) {
        Bitmap original = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(original);
        canvas.drawColor(transparencyColor);

        return generateCircleMaskedWithArcTextBitmap(width, borderWidth, color, original, textColor, str, numberOfArc);
    }

    public static Bitmap generateCircleMaskedWithArcTextBitmap(int width, int borderWidth, int color, Bitmap original, int textColor, String str, int numberOfArc) {
        final int workingPadded = width - borderWidth * 2;
        // There are only six arc slots. Larger counts are capped, and zero or negative counts draw
        // no arcs.
        if (numberOfArc > 6)
            numberOfArc = 6;
        final Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawBitmap(original, 0, 0, null);

        Rect bounds = new Rect();

        if ((str !=null) && (str.length() > 0)) {
            Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            txtPaint.setColor(textColor);
            txtPaint.setTextSize(width/3 + 10);
            txtPaint.getTextBounds(str, 0, 1, bounds);
            int xPos = (canvas.getWidth() / 2) - bounds.centerX();
            int yPos = (int) ((canvas.getHeight() / 2) - bounds.centerY());
            canvas.drawText(str, xPos, yPos, txtPaint);
        }

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth * 2);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(Color.RED);
        final int degreeOffset = 5;
        final int degreeGep = 10;
        // Each slot spans 60 degrees: a 50-degree arc plus a 10-degree gap. Arc i starts at 5 +
        // 60*i, so six arcs go round the full circle.
        final int degreeLarge = (360 / 6) - degreeGep;

        for (int i = 0; i < numberOfArc; i++) {
            // The oval runs from borderWidth*2 to workingPadded on both axes. The arc stroke is
            // twice the border width.
            RectF oval = new RectF(borderWidth * 2, borderWidth * 2, workingPadded, workingPadded);
            canvas.drawArc(oval, degreeOffset + (degreeLarge + degreeGep) * i, degreeLarge, false, innerPaint);
        }

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(color);
        final int padding = borderWidth;
        // This outer ring uses radius (width - borderWidth) / 2, so it sits against the bitmap
        // edge. Its radius differs from the one used in the plain variants.
        canvas.drawCircle(width / 2, width / 2, (width - padding) / 2, innerPaint);

        final Bitmap finalBmp = generateCircleMaskedBitmap(width, width, output);
        output.recycle();

        return finalBmp;
    }



    public static Bitmap generateCircleMaskedWithArcImageBitmap(int width, int borderWidth, int color, int transparencyColor, Bitmap bmpImage, boolean isAccurateSize, int numberOfArc) {
        if (bmpImage == null)
            return null;

        final int workingPadded = width - borderWidth * 2;
        // 有弧線時，圖片再內縮，留出弧線的空間
        final int imageSize = (numberOfArc > 0) ? workingPadded - borderWidth * 4 : workingPadded;
        if (numberOfArc > 6)
            numberOfArc = 6;
        final Bitmap output = Bitmap.createBitmap(width,
                width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawColor(transparencyColor);

        // 縮放前，先檢查是否超過範圍
        int dstW = Math.min(bmpImage.getWidth(), imageSize);
        int dstH = Math.min(bmpImage.getHeight(), imageSize);

        int resumeWidth, resumeHeight;

        if (!isAccurateSize) {
            // The whole-number enlargement factor is the smaller of the two axis factors, then
            // reduced by a third and kept at least 1. With imageSize 80 and a 20x10 image: min(4,
            // 8) = 4, 4 - 1 = 3, giving 60x30.
            int ratio = Math.min(imageSize / dstW, imageSize / dstH);
            ratio -= ratio / 3;
            if (ratio < 1) ratio = 1;

            // 計算縮放尺寸
            resumeWidth = dstW * ratio;
            resumeHeight = dstH * ratio;
        } else {
            // isAccurateSize crops the image to fill the whole inset square.
            resumeWidth = resumeHeight = imageSize;
        }

        // 中心裁切圖片
        final Bitmap alpha = generateCircleMaskedBitmap(
                imageSize,
                imageSize,
                ThumbnailUtils.extractThumbnail(
                        bmpImage,
                        resumeWidth,
                        resumeHeight));

        canvas.drawBitmap(alpha, (width - imageSize) / 2, (width - imageSize) / 2, null);

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth * 2);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(Color.RED);

        final int degreeOffset = 5;
        final int degreeGep = 10;
        final int degreeLarge = (360 / 6) - degreeGep;

        for (int i = 0; i < numberOfArc; i++) {
            RectF oval = new RectF(borderWidth * 2, borderWidth * 2, workingPadded, workingPadded);
            canvas.drawArc(oval, degreeOffset + (degreeLarge + degreeGep) * i, degreeLarge, false, innerPaint);
        }

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(borderWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(color);
        final int padding = borderWidth;
        canvas.drawCircle(width / 2, width / 2, (width - padding) / 2, innerPaint);

        Bitmap finalBmp = generateCircleMaskedBitmap(width, width, output);
        output.recycle();

        return finalBmp;
    }

    /**
     * Draws a centred ring with a grey track to each side. A gradient shoulder extends right when
     * shoulderRatio is positive and left otherwise. The shoulder length is (leftX - radiusWidth) *
     * shoulderRatio.
     */
    public static Bitmap genGradientBookingLotTimeBar(Context context, final int width, final int height, double shoulderRatio) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int strokeWidth = dipToPixels(context, 2);
        // The ring stroke is 1.5 times the track half-height. Example: 2 dp at 3 px gives a stroke
        // of 6 and a ring stroke of 9.
        int radiusWidth = (int) (strokeWidth * 1.5);
        int radius = height / 2 - radiusWidth;
        int center = width / 2;
        int leftX = center - radius;
        int shoulder = (int) ((leftX - radiusWidth) * shoulderRatio);
        int rightX = center + radius;
        Paint backPaint = new Paint();
        backPaint.setColor(Color.LTGRAY);
        backPaint.setStyle(Paint.Style.FILL);
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(radiusWidth);
        Paint mainPaint = new Paint();
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setShader(new LinearGradient(10, height / 2, width - 10, height / 2, Color.CYAN, Color.BLUE, Shader.TileMode.MIRROR));
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(radiusWidth);
        circlePaint.setShader(new LinearGradient(center, 0, center, height, Color.CYAN, Color.BLUE, Shader.TileMode.MIRROR));
        Canvas canvas = new Canvas(bmp);
        if (shoulderRatio > 1) {
            shoulderRatio = 1;
        }
        if (shoulderRatio < -1) {
            shoulderRatio = -1;
        }
        // Grey tracks run from the ring to each bitmap edge. Only their outer corners are rounded.
        canvas.drawPath(getRoundedRectPath(rightX, height / 2 - strokeWidth, width, height / 2 + strokeWidth, strokeWidth, strokeWidth, false, true, true, false), backPaint);
        canvas.drawPath(getRoundedRectPath(0, height / 2 - strokeWidth, leftX, height / 2 + strokeWidth, strokeWidth, strokeWidth, true, false, false, true), backPaint);
        if (shoulderRatio > 0) {
            canvas.drawPath(getRoundedRectPath(rightX, height / 2 - radiusWidth, rightX + shoulder, height / 2 + radiusWidth, radiusWidth, radiusWidth, false, true, true, false), mainPaint);
        } else {
            // When the ratio is negative, shoulder is negative, so leftX + shoulder lies to the
            // left of leftX.
            canvas.drawPath(getRoundedRectPath(leftX + shoulder, height / 2 - radiusWidth, leftX, height / 2 + radiusWidth, radiusWidth, radiusWidth, true, false, false, true), mainPaint);
        }
        // A ratio within ±0.05 counts as neutral and draws a grey ring instead of the gradient
        // ring.
        if (shoulderRatio > -0.05 && shoulderRatio < 0.05) {
            canvas.drawCircle(center, height / 2, radius, borderPaint);
        } else {
            canvas.drawCircle(center, height / 2, radius, circlePaint);
        }
        return bmp;
    }

    public static Bitmap genGradientProgressBar(final int width, final int height, int colorBegin, int colorEnd, int colorBg, double ratio) {
        // Bitmap.createBitmap rejects a zero size, so callers get null and must handle it.
        if ((width == 0) || (height == 0)) {
            return null;
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int center = height / 2;

        Paint backPaint = new Paint();
        backPaint.setColor(colorBg);
        backPaint.setStyle(Paint.Style.FILL);

        Paint mainPaint = new Paint();
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setShader(new LinearGradient(10,
                height / 2,
                (int) ((width)*0.8),
                height / 2,
                colorBegin, colorEnd, Shader.TileMode.MIRROR));

        Canvas canvas = new Canvas(bmp);
        // Clamped to [-1, 1] so the filled bar never extends past the track width.
        if (ratio > 1) ratio = 1;
        if (ratio < -1) ratio = -1;

        // A corner radius of half the height gives fully rounded, pill-shaped ends.
        canvas.drawPath(getRoundedRectPath(0, 0, width, height, center, center, true, true, true, true), backPaint);
        canvas.drawPath(getRoundedRectPath(0, 0, (int)((width)*ratio), height, center, center, true, true, true, true), mainPaint);

        return bmp;
    }

    /**
     * width and height are right and bottom coordinates, not sizes. Radii are clamped to [0, half
     * the side]. The path starts on the right edge and runs counter-clockwise. Each flag chooses
     * between a quadratic curve and a square corner.
     */
    public static Path getRoundedRectPath(float x, float y, float width, float height, float rx, float ry,
                                    boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        Path path = new Path();
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float _width = width - x;
        float _height = height - y;
        if (rx > _width / 2) rx = _width / 2;
        if (ry > _height / 2) ry = _height / 2;
        // These are the straight parts of each side. When a radius reaches half the side, the
        // straight part is zero.
        float widthMinusCorners = (_width - (2 * rx));
        float heightMinusCorners = (_height - (2 * ry));

        path.moveTo(width, y + ry);
        if (rightTop) {
            path.rQuadTo(0, -ry, -rx, -ry);
        } else {
            path.rLineTo(0, -ry);
            path.rLineTo(-rx, 0);
        }
        path.rLineTo(-widthMinusCorners, 0);
        if (leftTop) {
            path.rQuadTo(-rx, 0, -rx, ry);
        } else {
            path.rLineTo(-rx, 0);
            path.rLineTo(0, ry);
        }
        path.rLineTo(0, heightMinusCorners);
        if (leftBottom) {
            path.rQuadTo(0, ry, rx, ry);         //bottom-left
        } else {
            path.rLineTo(0, ry);
            path.rLineTo(rx, 0);
        }
        path.rLineTo(widthMinusCorners, 0);
        if (rightBottom) {
            path.rQuadTo(rx, 0, rx, -ry);
        } else {
            path.rLineTo(rx, 0);
            path.rLineTo(0, -ry);
        }
        path.rLineTo(0, -heightMinusCorners);
        path.close();

        return path;
    }

    /**
     * Same box convention as getRoundedRectPath, but the corners are true elliptical arcs.
     * lowerFlat gives square bottom corners.
     */
    public static Path getRoundedRectPathArcMode(float x, float y, float width, float height, float rx, float ry, boolean lowerFlat) {
        Path path = new Path();
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float _width = width - x;
        float _height = height - y;
        if (rx > _width / 2) rx = _width / 2;
        if (ry > _height / 2) ry = _height / 2;
        float widthMinusCorners = (_width - (2 * rx));
        float heightMinusCorners = (_height - (2 * ry));

        path.moveTo(width, y + ry);
        // Sweeping -90 degrees from 0 traces the top-right quarter from the right edge up to the
        // top edge. Each later arc continues the same counter-clockwise direction.
        path.arcTo(width - 2 * rx, y, width, y + 2 * ry, 0, -90, false);
        path.rLineTo(-widthMinusCorners, 0);
        path.arcTo(x, y, x + 2 * rx, y + 2 * ry, 270, -90, false);
        path.rLineTo(0, heightMinusCorners);
        if (lowerFlat) {
            path.rLineTo(0, ry);
            path.rLineTo(_width, 0);
            path.rLineTo(0, -ry);
        } else {
            path.arcTo(x, height - 2 * ry, x + 2 * rx, height, 180, -90, false);
            path.rLineTo(widthMinusCorners, 0);
            path.arcTo(width - 2 * rx, height - 2 * ry, width, height, 90, -90, false);
        }
        path.rLineTo(0, -heightMinusCorners);
        path.close();

        return path;
    }

    /**
     * Draws one tick per hour, 60 * _zoomRatio pixels apart. Labels start at currentTime's hour
     * and count up by one per tick without wrapping. A zoom below 1 draws nothing.
     */
    public static void DrawRuler(final Canvas canvas, final int _zoomRatio, Calendar currentTime, int strokeWidth, int textSize) {
        if (_zoomRatio < 1) {
            return;
        }
        final int tick_gap = 60 * _zoomRatio;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize((int)(textSize*1.5));

        // The label is offset to the right of its tick by five stroke widths.
        int timeOffset = 5 * strokeWidth;

        int hour = currentTime.get(Calendar.HOUR_OF_DAY);

        for (int curs = 0; curs <= canvas.getWidth()/tick_gap; curs++) {
            canvas.drawLine(curs * tick_gap,
                    canvas.getHeight() - textSize,
                    curs * tick_gap,
                    canvas.getHeight(),
                    paint);
            canvas.drawText(String.valueOf(hour), curs * tick_gap + timeOffset, canvas.getHeight(), textPaint);
            hour++;
        }
    }

    /**
     * Vertical lines are drawn every 30 * _zoomRatio pixels. Even lines are full width and odd
     * ones half width, but never under 1 px.
     */
    public static void DrawGanttBackground(final Canvas canvas, final int _zoomRatio, int width) {
        Paint ganttPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ganttPaint.setColor(Color.BLACK);
        int tGap = 30 * _zoomRatio;
        int h = canvas.getHeight();

        int w = width/2;

        if (w < 1) {
            w = 1;
        }

        for (int curs = 0; curs <= canvas.getWidth()/tGap; curs++) {
            if (curs % 2 == 0) {
                ganttPaint.setStrokeWidth(width);
            } else {
                ganttPaint.setStrokeWidth(w);
            }
            canvas.drawLine(curs * tGap, 0, curs * tGap, h, ganttPaint);
        }

    }

    /**
     * Builds an icon-prefixed line: date, weekday, adults, kids, and optionally the time. The date
     * and time are formatted in the booking's own time zone.
     */
    public static SpannableStringBuilder genBookingInfoStatus(Context context, Calendar bookingTime, int adult, int kids, boolean bShowTime) {
        // getShortWeekdays is indexed by Calendar.DAY_OF_WEEK (1 to 7), so it can be used directly
        // below.
        String[] shortWeekdayStr = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(bookingTime.getTimeZone());
        timeFormat.setTimeZone(bookingTime.getTimeZone());

        SpannableStringBuilder result = new SpannableStringBuilder();

        int idx = result.length();
        // Each icon replaces one full-width space. The span covers exactly that one character,
        // from idx to idx+1.
        result.append("　");
        Drawable dwBookingDay = ContextCompat.getDrawable(context, R.drawable.ic_event_white_14dp);
        dwBookingDay.setBounds(0, 0, dwBookingDay.getIntrinsicWidth(), dwBookingDay.getIntrinsicHeight());
        VerticalImageSpan imgBookingDay = new VerticalImageSpan(dwBookingDay);
        result.setSpan(imgBookingDay, idx, idx+1, 0);
        result.append(" ").append(dateFormat.format(bookingTime.getTime())).append(" ").append(shortWeekdayStr[bookingTime.get(Calendar.DAY_OF_WEEK)]);

        result.append(" ");

        idx = result.length();
        result.append("　");
        Drawable dwPer = ContextCompat.getDrawable(context, R.drawable.ic_person_white_14dp);
        dwPer.setBounds(0, 0, dwPer.getIntrinsicWidth(), dwPer.getIntrinsicHeight());
        VerticalImageSpan imgPer = new VerticalImageSpan(dwPer);
        result.setSpan(imgPer, idx, idx+1, 0);
        String adultStr = String.valueOf(adult);
        result.append(" ").append(adultStr).append(" ").append(context.getString(R.string.people_unit)).append(" ");

        idx = result.length();
        result.append("　");
        Drawable dwKids = ContextCompat.getDrawable(context, R.drawable.ic_child_friendly_white_14dp);
        dwKids.setBounds(0, 0, dwKids.getIntrinsicWidth(), dwKids.getIntrinsicHeight());
        VerticalImageSpan imgKids = new VerticalImageSpan(dwKids);
        result.setSpan(imgKids, idx, idx+1, 0);
        String kidsStr = String.valueOf(kids);
        result.append(" ").append(kidsStr).append(" ").append(context.getString(R.string.people_unit)).append(" ");

        if (bShowTime) {
            idx = result.length();
            result.append("　");
            Drawable dwTime = ContextCompat.getDrawable(context, R.drawable.ic_query_builder_white_14dp);
            dwTime.setBounds(0, 0, dwTime.getIntrinsicWidth(), dwTime.getIntrinsicHeight());
            VerticalImageSpan imgTime = new VerticalImageSpan(dwTime);
            result.setSpan(imgTime, idx, idx+1, 0);
            String bookingTimeStr = timeFormat.format(bookingTime.getTime());
            result.append(" ").append(bookingTimeStr).append(" ");
        }
        return  result;
    }

    /**
     * Any order source other than Web, StoreSelf or Standby falls back to the walk-in text.
     */
    public static String getNameUnknownString(Context c, EnumOrderFrom _enumOrderType) {
        switch (_enumOrderType) {
            case Web:
                return c.getString(R.string.webnameunknown);
            case StoreSelf:
                return c.getString(R.string.storeselfnameunknown);
            case Standby:
                return c.getString(R.string.standbynameunknown);
            default:
                return c.getString(R.string.walkinnameunknown);
        }
    }
}
