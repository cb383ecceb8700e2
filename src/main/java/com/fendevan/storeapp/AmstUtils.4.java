package com.fendevan.storeapp;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AmstUtils{

  private final static String TAG;


  public static StateListDrawable generateStateListDrawable(Drawable defaultDrawable, Drawable checkedDrawable, Drawable disableDrawable){
    StateListDrawable mSLD = new StateListDrawable();
    
    if (checkedDrawable != null) {
      // States are matched in the order they were added, so pressed, selected or checked wins over
      // disabled when both apply.
      mSLD.addState(new int[]{android.R.attr.state_pressed}, checkedDrawable);
      mSLD.addState(new int[]{android.R.attr.state_selected}, checkedDrawable);
      mSLD.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
    }

    if (disableDrawable != null) {
      mSLD.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
    }
    //默认状态
    mSLD.addState(new int[]{}, defaultDrawable);

    return mSLD;
  }



  //取得座位對應的桌子資訊及資料，如果沒有資訊或無法自動的提示
  public static SpannableStringBuilder generateSeatText(Context context, StoreAppOrder order) {

    //seat
    String strSeatAll = StoreAppUtils.ArrayListToDelimiterString(order.ilhmTables.keySet());
    // A string with no comma still splits into one element, so an order with no tables counts as
    // one seat and gets no "+N" suffix.
    int iSeatNumber = strSeatAll.split(",").length;
    // Only the first table is shown. A '|' inside a table key is turned into a space for display.
    String strFirstSeat = strSeatAll.replace("|", " ").split(",")[0];
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    int iLen = ssb.length();
    // An empty first seat means no table is assigned. The placeholder text depends on the seating
    // status and the order state.
    if (strFirstSeat.length() == 0) {
      if (order.iSeatingStatus == 1) {
        strFirstSeat = " "+context.getString(R.string.smblf_cantautoseat)+" ";
      } else if (order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved){
        strFirstSeat = context.getString(R.string.smblf_filter_notassigned);
      }else {
        strFirstSeat = context.getString(R.string.smblf_accepting_notassigned);
      }

    }
    ssb.append(strFirstSeat);
    if (iSeatNumber > 1) {
      ssb.append(" ");
      iLen = ssb.length();
      // Only the single plus character is colored. The count after it is the number of extra
      // tables, so 3 tables show "first ＋ 2".
      ssb.append("＋").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iLen, iLen + 1, 0);
      ssb.append(" ").append(String.valueOf(iSeatNumber - 1));
    }
    return ssb;
  }

  //取得與現在時間相比，已等待多久，或已超過多久
  //回傳字串包含，iRemainTime, iDelayTime
  public static SpannableStringBuilder GetBookingTimeStatusString(
      Context context, Calendar cCurrentTime,
      StoreAppOrder order, int iTextColor, boolean bDeleyWithPrefix
  ){
    return GetBookingTimeStatusString(context, null, cCurrentTime, order,  iTextColor, bDeleyWithPrefix, false);
  }

  public static SpannableStringBuilder GetBookingTimeStatusString(
      Context context, Calendar cCurrentTime,
      StoreAppOrder order, int iTextColor, boolean bDeleyWithPrefix, boolean bShowTimeLeftAlways
  ){
    return GetBookingTimeStatusString(context, null, cCurrentTime, order,  iTextColor, bDeleyWithPrefix, bShowTimeLeftAlways);
  }


  public static SpannableStringBuilder GetBookingTimeStatusString(
      Context context, SpannableStringBuilder ssbWait,
      Calendar cCurrentTime,
      StoreAppOrder order, int iTextColor, boolean bDeleyWithPrefix, boolean bShowTimeLeftAlways
  ) {

    Calendar cAccepted=order.getAcceptedDateTime();

    // Works on a clone so the caller's Calendar is never changed by this method.
    Calendar cRef = (Calendar) cCurrentTime.clone();

    double dOverMilli = cRef.getTimeInMillis() - cAccepted.getTimeInMillis();
    // Rounds up to whole minutes, so any part of a minute past the accepted time counts as a full
    // minute. For example, 90,000 ms gives 2 and -30,000 ms gives 0. A time that is still less
    // than a minute ahead therefore reads as 0, not as negative.
    int iOverMinute = (int) Math.ceil(dOverMilli/60000);


    // Minutes left in the booking slot. A negative value means the slot has run over by that many
    // minutes, and the Accepted branch shows it as an overtime label.
    int iRemainTime = order.iBookingLotTime - iOverMinute;
    if (BuildConfigWrapper.inDebug()) Log.d(TAG, "GetBookingTimeStatusString, " +
        "cRef= " + StoreAppUtils.getDateTimeStringDash(cRef) +", timezone="+cRef.getTimeZone().getDisplayName()+
        ", cAccepted= "+StoreAppUtils.getDateTimeStringDash(cAccepted)+", timezone="+cAccepted.getTimeZone().getDisplayName());
    if (BuildConfigWrapper.inDebug()) Log.d(TAG, "GetBookingTimeStatusString, dOverMilli= "+String.valueOf(dOverMilli)+", iOverMinute="+iOverMinute+", iRemainMinute= "+iRemainTime);

    SimpleDateFormat sdfFormat = new SimpleDateFormat("HH:mm");
    // Shown times follow the time zone of the current-time Calendar, not the zone of the order's
    // own Calendar.
    sdfFormat.setTimeZone(cCurrentTime.getTimeZone());

    SpannableStringBuilder ssb;
    if (ssbWait == null) ssb = new SpannableStringBuilder();
    else ssb = ssbWait;
    try {
      if (order.orderState == OrderState.Accepted) {

        if (iRemainTime >= 0 ) {
          // Within the buffer window only the number gets the overtime color, while the prefix and
          // unit keep iTextColor. A buffer of 0 or less never takes this path.
          if (order.iBufferTime > 0 && iRemainTime < order.iBufferTime) {
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_time_left_prefix) + " ";
            ssb.append(strWait)
                .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                    0);
            iLen = ssb.length();
            strWait = String.valueOf(iRemainTime);
            ssb.append(strWait)
                .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                    R.color.sm_overtime_text)), iLen, iLen + strWait.length(),
                    0);
            iLen = ssb.length();
            strWait = " "+context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
                .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                    0);

          } else {
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_time_left_prefix) + " " + String.valueOf(iRemainTime) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
                .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                    0);
          }
        } else {
          int iLen = ssb.length();
          String strDelay = context.getString(R.string.smblf_overtime) + " " + String.valueOf(Math.abs(iRemainTime)) + " " + context.getString(R.string.amst_minute_shortunit);
          ssb.append(strDelay)
              .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_overtime_text)), iLen, iLen + strDelay.length(),
                  0);

        }
      } else if (order.orderState == OrderState.Done ||
          order.orderState == OrderState.Canceled ||
          order.orderState == OrderState.NoShow
      ) {

          int iLen = ssb.length();
          String strDueDate = sdfFormat.format(order.cDueDate.getTime());
          ssb.append(strDueDate)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strDueDate.length(),
                  0);


      } else {
        if (order.eOrderFrom == EnumOrderFrom.Standby &&
          order.ilhmTables.size() > 0 && !bShowTimeLeftAlways) {
          // Standby orders that already hold tables replace any caller-supplied builder, so text
          // passed in through ssbWait is dropped on this path. The sign is flipped, so a positive
          // value means the accepted time is still ahead. For example, accepted 5 minutes from now
          // gives +5 and the first label; 3 minutes ago gives -3, shown as 3 with the second
          // label.
          int iRemainTimeStandBy = -(int) Math.ceil((cRef.getTimeInMillis() - order.getAcceptedDateTime().getTimeInMillis()) / 60000.0);
          ssb = new SpannableStringBuilder();
          int iLen = ssb.length();
          String strWait = iRemainTimeStandBy > 0 ? "再等":"超過";
          int iRemainTimeStandAbsBy = Math.abs(iRemainTimeStandBy);
          ssb.append(strWait).append(" ").append(String.valueOf(iRemainTimeStandAbsBy)).append(" ").append(context.getString(R.string.amst_minute_shortunit));
        } else if (iOverMinute >= 0) {
          if (order.eOrderFrom == EnumOrderFrom.Standby && !bShowTimeLeftAlways) {
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_waiting) + " " + String.valueOf(Math.abs(iOverMinute)) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                0);
          }
          else if (order.isWait > 0) {
            // isWait holds an epoch-millisecond arrival time, and any value above 0 means the
            // guest has arrived. The elapsed time rounds up to whole minutes in the same way as
            // iOverMinute.
            int iArrived = (int) Math.ceil((cRef.getTimeInMillis() - order.isWait) / 60000.0);
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_arrive) + " " + String.valueOf(Math.abs(iArrived)) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                0);


          }
          else if (bShowTimeLeftAlways) {
            int iLen = ssb.length();
            String strWait = context.getString(R.string.smblf_time_left_prefix) + " " + String.valueOf(Math.abs(iRemainTime)) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strWait)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strWait.length(),
                0);
          }
          else {
            int iLen = ssb.length();
            String strDelay = context.getString(R.string.smblf_delayed_short) + " " + Math.abs(iOverMinute) + " " + context.getString(R.string.amst_minute_shortunit);
            ssb.append(strDelay)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strDelay.length(),
                0);
          }
        } else {
          // Reached only when the accepted time is still ahead (iOverMinute < 0). Standby orders
          // without bDeleyWithPrefix append nothing here, so the returned builder may be empty.
          if (bDeleyWithPrefix ) {
            int iLen = ssb.length();
            String strDelay = String.valueOf(Math.abs(iOverMinute)) + " " + context.getString(R.string.amst_minute_shortunit) + context.getString(R.string.smblf_waitsuffix);
            ssb.append(strDelay)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strDelay.length(),
                0);
          } else if (order.eOrderFrom != EnumOrderFrom.Standby){
            //如果準時，顯示時間
            int iLen = ssb.length();
            String strAcceptedDate = sdfFormat.format(order.getAcceptedDateTime().getTime());
            ssb.append(strAcceptedDate)
              .setSpan(new ForegroundColorSpan(iTextColor), iLen, iLen + strAcceptedDate.length(),
                0);
          }
        }


      }

    } catch (Exception e) {
      e.printStackTrace();
    }


    return ssb;
  }


  public static  void BroadcastMessage(Context context, String strAction, Bundle extras) {
    Intent intent = new Intent();
    // Limiting the broadcast to this package keeps it inside the app. Only receivers in this
    // package get it.
    intent.setPackage(context.getPackageName());
    intent.setAction(strAction);
    if (extras != null) {
      intent.putExtras(extras);
    }
    context.sendBroadcast(intent);

  }


  /**
   * 在螢幕上方顯示多行的toast
   * */
  public static void showEricStyleToast(Context context, String strTitle) {
    Spanned spanned = StoreAppUtils.fromHtml(strTitle);
    if (BuildConfigWrapper.inDebug()) Log.d(TAG," strTitle="+strTitle+", spanned="+spanned.toString());
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.sm_cell_bookingstatus, null);
    TextView textView = (TextView) view.findViewById(R.id.tv_msg1);
    textView.setText(spanned);
    view.findViewById(R.id.tv_btn).setVisibility(View.GONE);
    // Uses the application context so the toast does not hold on to an activity context.
    Toast toast = new Toast(context.getApplicationContext());
    toast.setGravity(Gravity.TOP, 0, 0);
    toast.setView(view);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.show();

  }
  /**
   * 設定DrawerLayout左右兩側的拖曳感應寬度（最小20）
   */
  public static void setDrawerEdgeSize(DrawerLayout layout, int dp) {

    if ( null == layout ) return;
    // Any width below 20 is raised to 20. The value is written straight into the drag helpers, so
    // it is in their units and is not converted from dp here.
    if ( dp < 20 ) {
      dp = 20;
    }
    try {
      // find ViewDragHelper and set an accessible field
      Field mDrag = layout.getClass().getDeclaredField("mLeftDragger");
      mDrag.setAccessible(true);
      ViewDragHelper mDragHelper = (ViewDragHelper) mDrag.get(layout);

      Field mEdgeSize = mDragHelper.getClass().getDeclaredField("mEdgeSize");
      mEdgeSize.setAccessible(true);
      mEdgeSize.setInt(mDragHelper, dp);

      Field peekRunnableField = layout.getClass().getDeclaredField("mLeftCallback");
      peekRunnableField.setAccessible(true);
      ViewDragHelper.Callback callback = (ViewDragHelper.Callback) peekRunnableField.get(layout);

      Field peekRunnable = callback.getClass().getDeclaredField("mPeekRunnable");
      peekRunnable.setAccessible(true);
      // An empty runnable replaces the peek action, so touching the edge no longer slides the
      // drawer out partway.
      peekRunnable.set(callback, new Runnable() {
        @Override
        public void run() {

        }
      });

      //set right
      Field mDragRight = layout.getClass().getDeclaredField("mRightDragger");
      mDragRight.setAccessible(true);
      ViewDragHelper mDragRightHelper = (ViewDragHelper) mDragRight.get(layout);

      Field mEdgeSizeRight = mDragRightHelper.getClass().getDeclaredField("mEdgeSize");
      mEdgeSizeRight.setAccessible(true);
      mEdgeSizeRight.setInt(mDragRightHelper, dp);

      Field peekRunnableRightField = layout.getClass().getDeclaredField("mRightCallback");
      peekRunnableRightField.setAccessible(true);
      ViewDragHelper.Callback callbackRight = (ViewDragHelper.Callback) peekRunnableRightField.get(layout);

      Field peekRunnableRight = callbackRight.getClass().getDeclaredField("mPeekRunnable");
      peekRunnableRight.setAccessible(true);
      peekRunnableRight.set(callbackRight, new Runnable() {
        @Override
        public void run() {

        }
      });
    } catch (NoSuchFieldException e) {
      // ignore
    } catch (IllegalArgumentException e) {
      // ignore
    } catch (IllegalAccessException e) {
      // ignore
    }
  }


  /**
   * 產生圓形縮圖
   */
  public static Bitmap generateCircleMaskedBitmap(int iBitmapWidth, int iBitmapHeight, Bitmap bmSrc) {
    Bitmap output = Bitmap.createBitmap(iBitmapWidth, iBitmapHeight, Bitmap.Config.ARGB_8888);
    Canvas maskCanvas = new Canvas(output);
    maskCanvas.drawColor(Color.TRANSPARENT);
    // Integer division runs before the float conversion, so an odd width loses half a pixel. For
    // example, 101 gives 50.
    float fCx = maskCanvas.getWidth() / 2;
    float fCy = maskCanvas.getHeight() / 2;


    // radius is the larger half-dimension
    float fRadius = Math.max(fCx, fCy);
    Path circularPath = new Path();
    circularPath.addCircle(fCx, fCy, fRadius, Path.Direction.CCW);

    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    maskPaint.setColor(Color.WHITE);
    maskCanvas.drawPath(circularPath, maskPaint);


    Bitmap bmOutputTemp = generateMaskedBitmap(bmSrc, output);
    // The mask is recycled here because generateMaskedBitmap returns a new bitmap and does not
    // keep the mask.
    output.recycle();

    return bmOutputTemp;
  }



  /**
   * 產生與遮罩大小相符的位圖
   */
  public static Bitmap generateMaskedBitmap(Bitmap bmOverLayer, Bitmap bmMask) {
    //it will be this big
    Bitmap output = Bitmap.createBitmap(bmMask.getWidth(), bmMask.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas maskCanvas = new Canvas(output);
    //draw the bitmap on top

    maskCanvas.drawBitmap(bmOverLayer, (bmMask.getWidth()-bmOverLayer.getWidth())/2, (bmMask.getHeight()-bmOverLayer.getHeight())/2, null);


    Paint bitmapMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //add the custom mask without resizing
    bitmapMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    maskCanvas.drawBitmap(bmMask,0,0,bitmapMaskPaint);
    //remove the xfermode for the next time we use paint
    bitmapMaskPaint.setXfermode(null);


    return output;
  }


  /**
   * 產生圓角的文字圖片
   */
  public static Bitmap generateRoundRectMaskedTextBitmap(int iBitmapWidth, int iBitmapHeight, int iRoundCorner,
                                                         int iTextColor, int iBackgroundColor, Typeface typeFace, String strText) {

    Bitmap bmOverlay = Bitmap.createBitmap(iBitmapWidth, iBitmapHeight, Bitmap.Config.ARGB_8888);
    Rect bounds = new Rect();
    Canvas canvas = new Canvas(bmOverlay);

    //Draw background
    canvas.drawColor(iBackgroundColor);

    // Reads the size back from the created bitmap, so any later arithmetic uses the real pixel
    // size.
    iBitmapWidth = bmOverlay.getWidth();
    iBitmapHeight = bmOverlay.getHeight();
    if (strText != null && strText.length() > 0) {
      Paint textFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textFillPaint.setColor(iTextColor);
      // The text size is two thirds of the width. For example, a width of 90 gives 60.
      textFillPaint.setTextSize(iBitmapWidth - iBitmapWidth / 3);
      textFillPaint.setTypeface(typeFace);

      // Only the first character is measured, so longer text is centered on its first glyph and
      // runs to the right.
      textFillPaint.getTextBounds(strText, 0, 1, bounds);
      int iTextCenterX = bounds.centerX();
      int iTextCenterY = bounds.centerY();
      canvas.drawText(strText, iBitmapWidth / 2 - iTextCenterX, iBitmapHeight / 2 - iTextCenterY, textFillPaint);
    }
    Bitmap bmOutputTemp = generateRoundRectMaskedBitmap(iBitmapWidth, iBitmapHeight, iRoundCorner, bmOverlay);
    bmOverlay.recycle();
    return bmOutputTemp;
  }


  /**
   * 產生圓角圖片
   * @param iRoundCorner  圓角
   */
  public static Bitmap generateRoundRectMaskedBitmap(int iBitmapWidth, int iBitmapHeight, int iRoundCorner, Bitmap bmSrc) {
    Bitmap output = Bitmap.createBitmap(iBitmapWidth, iBitmapHeight, Bitmap.Config.ARGB_8888);
    RectF canvasRect = new RectF();
    canvasRect.left = 0;
    canvasRect.top = 0;
    canvasRect.right = iBitmapWidth;
    canvasRect.bottom = iBitmapHeight;
    Canvas maskCanvas = new Canvas(output);
    maskCanvas.drawColor(Color.TRANSPARENT);

    float roundPx = iRoundCorner;;
    Paint canvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    canvasPaint.setColor(Color.WHITE);
    canvasPaint.setStyle(Paint.Style.FILL);

    // making rectangular shape
    // draw rectangle on canvas
    float[] rad = new float[]{roundPx, roundPx, roundPx, roundPx, roundPx, roundPx,
    roundPx, roundPx};
    // create a rect canvas with rounded corners
    Path circularPath = new Path();
    // Construct a path with the rectangle passed and radius of corners passed
    circularPath.addRoundRect(canvasRect, rad, Path.Direction.CW);

    maskCanvas.drawPath(circularPath, canvasPaint);


    Bitmap bmOutputTemp = generateMaskedBitmap(bmSrc, output);
    output.recycle();

    return bmOutputTemp;
  }





  public static Bitmap generateCircleMaskedTextBitmap(int iBitmapWidth, int iBitmapHeight,
                                                      int iTextColor, int iBackgroundColor, String strText) {
    return generateCircleMaskedTextBitmap(iBitmapWidth, iBitmapHeight, iTextColor, iBackgroundColor, Typeface.DEFAULT, strText);
  }

  public static Bitmap generateCircleMaskedTextBitmap(int iBitmapWidth, int iBitmapHeight,
                                                      int iTextColor, int iBackgroundColor, Typeface typeFace, String strText) {

    Bitmap bmOverlay = Bitmap.createBitmap(iBitmapWidth, iBitmapHeight, Bitmap.Config.ARGB_8888);
    Rect bounds = new Rect();
    Canvas canvas = new Canvas(bmOverlay);

    //Draw background
    canvas.drawColor(iBackgroundColor);

    iBitmapWidth = bmOverlay.getWidth();
    iBitmapHeight = bmOverlay.getHeight();
    if (strText != null && strText.length() > 0) {
      Paint textFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textFillPaint.setColor(iTextColor);
      // The text size is a third of the width plus 10. For example, a width of 90 gives 40.
      textFillPaint.setTextSize(iBitmapWidth / 3 + 10);
      textFillPaint.setTypeface(typeFace);

      textFillPaint.getTextBounds(strText, 0, 1, bounds);
      int iTextCenterX = bounds.centerX();
      int iTextCenterY = bounds.centerY();
      canvas.drawText(strText, iBitmapWidth / 2 - iTextCenterX, iBitmapHeight / 2 - iTextCenterY, textFillPaint);
    }
    Bitmap bmOutputTemp = generateCircleMaskedBitmap(iBitmapWidth, iBitmapHeight, bmOverlay);
    bmOverlay.recycle();
    return bmOutputTemp;
  }



  /**
   * 產生雙圈的圓形縮圖
   */
  public static Bitmap generateDoubleCircleMaskedTextBitmap(Context context, int iBitmapWidth, int iCircleThickness, int iCircleColor, int iTextColor, String strText) {

    // For example, width 100 and thickness 5 give an outer diameter of 90 and an inner one of 80.
    // The strokes are centered on those radii (45 and 40).
    int iDoubleThickness = iCircleThickness * 2;
    //原圈
    int iDiameter = iBitmapWidth - iDoubleThickness;

    //新圈
    int iDiameter2 = iDiameter - iDoubleThickness;


    // The bitmap is square, with iBitmapWidth used for both sides.
    Bitmap bmOverlay = Bitmap.createBitmap(iBitmapWidth, iBitmapWidth, Bitmap.Config.ARGB_8888);
    Rect bounds = new Rect();
    Canvas canvas = new Canvas(bmOverlay);

    //Draw background
    canvas.drawColor(iCircleColor);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(iCircleThickness);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(ContextCompat.getColor(context, R.color.oin_login_profilepic_circle1));

    canvas.drawCircle(iBitmapWidth/2, iBitmapWidth/2, iDiameter/2, paint);


    //內圈
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(ContextCompat.getColor(context, R.color.oin_login_profilepic_circle2));
    canvas.drawCircle(iBitmapWidth/2, iBitmapWidth/2, iDiameter2/2, paint);



    int iBitmapWidthTemp = bmOverlay.getWidth();
    if (strText != null && strText.length() > 0) {
      Paint textFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textFillPaint.setColor(iTextColor);
      textFillPaint.setTextSize(iBitmapWidthTemp / 3 + 10);

      textFillPaint.getTextBounds(strText, 0, 1, bounds);
      int iTextCenterX = bounds.centerX();
      int iTextCenterY = bounds.centerY();
      canvas.drawText(strText, iBitmapWidth/2 - iTextCenterX, iBitmapWidth/2 - iTextCenterY, textFillPaint);
    }
    Bitmap bmOutputTemp = generateCircleMaskedBitmap(iBitmapWidth, iBitmapWidth, bmOverlay);
    bmOverlay.recycle();
    return bmOutputTemp;
  }


  public static Bitmap generateCircleMaskedTextBitmap(int iBitmapWidth, int iBitmapHeight,
                                                      int iTextColor, int iBackgroundColor, int iBackgroundColor2, String strText) {

    // The overlay is square, with iBitmapWidth used for both sides, even when iBitmapHeight
    // differs.
    Bitmap bmOverlay = Bitmap.createBitmap(iBitmapWidth, iBitmapWidth, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmOverlay);

    //Draw background
    canvas.drawColor(iBackgroundColor);

    return generateCircleMaskedTextBitmap(iBitmapWidth, iBitmapHeight, iTextColor, bmOverlay, iBackgroundColor2, strText);

  }







}
