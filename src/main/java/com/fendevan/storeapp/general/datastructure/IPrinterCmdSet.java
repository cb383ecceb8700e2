/*
 * Base for printer command builders: subclasses append command data through the abstract add
 * methods into alalData, a list of integer lists, and callers read it back with getData and reset
 * it with clearData. Text can also be rendered to an image with generateTextBitmap, which draws it
 * bold, black and centred on a white box, and shrinks the font when the text would overflow the
 * width.
 */
package com.fendevan.storeapp.general.datastructure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;

import java.util.ArrayList;

public abstract class IPrinterCmdSet  {
    public static enum EnumPaperWidth
    {
        Width57mm,
        Width80mm;

        private EnumPaperWidth() {}
    }
    /**
     * getData returns this list itself, not a copy, so the caller sees later additions and can
     * change the list.
     */
    ArrayList<ArrayList<Integer>> alalData = new ArrayList<ArrayList<Integer>>();
    EnumPaperWidth eWidth =  EnumPaperWidth.Width57mm;

    public void setPaperWidth(int width)
    {
    }
    //抽象方法
    public abstract void addRawFeed(int iLines);
    public abstract void addSetLeftMargin(int iMargin);

    public abstract void addSetStandardMode();

    public abstract void addTextBitmap(String strText, int iBoxW, int iBoxH);

    public abstract void addPrintText(String strTxt, int iStartX, boolean bCenter);

    public abstract void addBitmap(Bitmap bitmap, int iBoxW, int iBoxH);

    public abstract void addQRCode(String strData);

    public abstract void addPaperCut();

    public abstract void addSetPrintTriggerTime();
    public abstract void addGetStatus();
    public abstract void addBarCode(int iBarcodeMode, int iMessage, int iMW, int iBarHeight, String strData);
    //CR
    public abstract void addCR(int iCount);

    public void clearData()
    {
        this.alalData.clear();
    }

    public ArrayList<ArrayList<Integer>> getData()
    {
        return this.alalData;
    }
    // 產生文字 Bitmap
    public Bitmap generateTextBitmap(int iBoxW, int iBoxH, String strTxt)
    {
        Rect  boundsTxt = new Rect();

        Bitmap mutableBitmap = Bitmap.createBitmap(iBoxW, iBoxH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawColor(Color.WHITE);

        // A null or empty string yields a plain white box.
        if ((strTxt != null) && (strTxt.length() > 0))
        {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The font size starts at the box height in pixels and is only ever reduced.
            paint.setTextSize(iBoxH);

            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            paint.getTextBounds(strTxt, 0, strTxt.length(), boundsTxt);
            Paint  painter = new Paint();
            if (boundsTxt.right - boundsTxt.left > iBoxW)
            {
                int iTextW = boundsTxt.right - boundsTxt.left;
                double dbTextW = iBoxW;
                // Scales the size by the box width over the measured width; e.g. a 200 x 40 box
                // with text 250 px wide gives floor(40 * 200 / 250) = 32.
                int iTxtSize = (int)Math.floor(iBoxH * dbTextW / iTextW);
                paint.setTextSize(iTxtSize);
            }
            // Bounds are measured again at the new size because the centring below depends on
            // them.
            paint.getTextBounds(strTxt, 0, strTxt.length(), boundsTxt);
            painter.setStrokeWidth(1);
            painter.setStyle(Paint.Style.STROKE);
            painter.setColor(Color.BLACK);

            int iTxtCenterX = boundsTxt.centerX();
            int iTxtCenterY = boundsTxt.centerY();

            if (BuildConfigWrapper.inDebug())
            {
                Log.d("Morgan", "preCalcBounds left=" + boundsTxt.left + ", right=" + boundsTxt.right + ", top=" + boundsTxt.top + ", bottom=" + boundsTxt.bottom);

            }
            // Text bounds are relative to the drawing origin on the baseline, so subtracting their
            // centre from the box centre puts the middle of the glyphs at the middle of the box.
            canvas.drawText(strTxt, iBoxW / 2 - iTxtCenterX, iBoxH / 2 - iTxtCenterY, paint);
        }
        return mutableBitmap;
    }

}
