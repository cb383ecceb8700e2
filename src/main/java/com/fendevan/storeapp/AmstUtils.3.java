package com.fendevan.storeapp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AmstUtils {

    public static float DEFAULT_CORNER_RADIUS_DIP = 8.0f;

    public static void setOrderStateBackgroundColor(Context context, View cell, OrderState orderstate, float corner){
        if(orderstate == null){
            return;
        }
        int bgcolor = getOrderStateBackgroundColor(context, orderstate);
        int txtcolor = getOrderStateTextColor(context, orderstate);

        GradientDrawable shape =  new GradientDrawable();
        shape.setStroke(2, ContextCompat.getColor(context, R.color.amst_chatroom_text_color));
        shape.setColor(bgcolor);
        shape.setCornerRadius(corner);

        cell.setBackground(shape);
        if(cell instanceof TextView){
            TextView tv = (TextView)cell;
            tv.setTextColor(txtcolor);
        }
    }

    public static SpannableStringBuilder GeneratePeopleWithSeatCountText(Context context, StoreAppOrder order){
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String peopleText = GeneratePeopleText(context, order.iTotalPeople, order.iChild, order.iBabySeat);
        ssb.append(peopleText);

        // Canceled and NoShow orders show only the people text, with no seat count appended.
        if(order.orderState != OrderState.Canceled && order.orderState != OrderState.NoShow){
            // With no tables assigned, the seat part is left out entirely rather than showing a
            // zero count.
            if (order.ilhmTables.size() == 0){
                return ssb;
            }
            int seatCnt = 0;
            for (Map.Entry<String, IntHolder> entry : order.ilhmTables.entrySet()) {
                IntHolder intHolder = entry.getValue();
                // arInteger[2] acts as a flag: when it is 1 the count comes from arInteger[0],
                // otherwise from arInteger[1]. Example: tables {A:[4,6,1], B:[2,3,0]} give 4 + 3 =
                // 7 seats.
                seatCnt += intHolder.arInteger[2] == 1 ? intHolder.arInteger[0] : intHolder.arInteger[1];
            }

            // A seat lock replaces the " / " separator with the lock glyph directly before the
            // count, for example "3 people🔒4 seats".
            if(order.iSeatLock > 0){
                String lock = "🔒";
                ssb.append(lock);
                String seatCntString = String.valueOf(seatCnt);
                ssb.append(seatCntString).append(" ").append(context.getString(R.string.seat_unit));
                int endIndex = ssb.length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black));
                // The span starts at 0, so it recolors the people text too, not only the lock and
                // seat count.
                ssb.setSpan(foregroundColorSpan, 0, endIndex, 0);
            }else{
                ssb.append(" / ");
                String seatCntString = String.valueOf(seatCnt);
                ssb.append(seatCntString).append(" ").append(context.getString(R.string.seat_unit));
            }
        }

        return ssb;
    }

    public static String GeneratePeopleText(Context context, StoreAppOrder order){
        return GeneratePeopleText(context,order.iTotalPeople, order.iChild, order.iBabySeat );
    }

    public static String GeneratePeopleText(Context context, int iTotalPeople, int iChild, int iBabySeat){
        // Negative child counts are treated as zero, and adults are clamped at zero so a child
        // count above the total never yields a negative number. Example: total 5, child 2 gives 3
        // adults; total 1, child 3 gives 0.
        int adultNum = iTotalPeople - (iChild > 0 ? iChild : 0);
        if(adultNum < 0){
            adultNum = 0;
        }
        // The format string chosen depends on which counts are present: the baby-seat count is
        // only shown when there is also at least one child.
        String peopleText = "";
        if(iChild > 0){
            if(iBabySeat > 0){
                peopleText = String.format( context.getResources().getString(R.string.amst_adultchildbaby_unit_f),
                        adultNum,
                        iChild,
                        iBabySeat);
            }else{
                peopleText = String.format( context.getResources().getString(R.string.amst_adult_and_child_unit_f),
                        adultNum,
                        iChild);
            }
        }else{
            peopleText = String.format( context.getResources().getString(R.string.amst_people_unit_f), adultNum );
        }
        return peopleText;
    }

    /**
     * Appends to the caller's builder instead of creating one, coloring only the digits and
     * leaving the unit labels in the builder's existing color. Spans are set with flags 0, so they
     * are exclusive-exclusive and text appended later does not inherit them.
     */
    public static void GeneratePeopleText(Context context, SpannableStringBuilder ssb, int iTotalPeople, int iChild, int iBabySeat, int color){
        int adultNum = iTotalPeople - (iChild > 0 ? iChild : 0);
        if(adultNum < 0){
            adultNum = 0;
        }
        int startindex, endindex;
        String number = "";

        if(iChild > 0){
            startindex = ssb.length();
            number = String.valueOf(adultNum);
            ssb.append(number);
            // The end index is computed from the appended number's length, so the span covers
            // exactly the digits just added.
            endindex = startindex + number.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(foregroundColorSpan, startindex, endindex, 0);

            ssb.append(" 大 ");

            startindex = ssb.length();
            number = String.valueOf(iChild);
            ssb.append(number);
            endindex = startindex + number.length();
            foregroundColorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(foregroundColorSpan, startindex, endindex, 0);

            ssb.append(" 小 ");

            if(iBabySeat > 0){
                startindex = ssb.length();
                number = String.valueOf(iBabySeat);
                ssb.append(number);
                endindex = startindex + number.length();
                foregroundColorSpan = new ForegroundColorSpan(color);
                ssb.setSpan(foregroundColorSpan, startindex, endindex, 0);

                ssb.append(" 椅");
            }
        }else{
            startindex = ssb.length();
            number = String.valueOf(adultNum);
            ssb.append(number);
            endindex = startindex + number.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(foregroundColorSpan,startindex, endindex, 0);
            ssb.append(" ").append(context.getResources().getString( R.string.people_unit));
        }
    }

    public static void setBookingCellColorWithOrderState_notused(Context context, View cell, StoreAppOrder order, int expiration){
        if(order == null){
            return;
        }
        int bkColor, fgColor = 0;

        fgColor = ContextCompat.getColor(context, R.color.black);

        Calendar calendarCare = order.getCareStartDateTime();
        long ordertime = calendarCare.getTimeInMillis();
        Calendar calendarServer = StoreAppUtils.getSIPServerCorrectedNow();
        long servertime = calendarServer.getTimeInMillis();
        // Positive difference means the care start time has already passed on the server-corrected
        // clock.
        long diffInMillies = servertime - ordertime;
        // Truncation toward zero means a start time less than one minute away counts as 0, neither
        // late nor early.
        int minuteDiff = (int)TimeUnit.MILLISECONDS.toMinutes(diffInMillies);
        boolean isLate = false;
        if(minuteDiff > 0){
            isLate = true;
        }
        if(order.orderState == OrderState.Requested || order.orderState == OrderState.Tension){
            bkColor = ContextCompat.getColor(context, R.color.orderstate_requested_bg);
            fgColor = ContextCompat.getColor(context, R.color.orderstate_requested_txt);
        }else if(order.orderState == OrderState.Canceled){
            bkColor = ContextCompat.getColor(context, R.color.orderstate_canceled_bg);
            fgColor = ContextCompat.getColor(context, R.color.orderstate_canceled_txt);

        }else if(order.orderState == OrderState.Accepted){
            bkColor = ContextCompat.getColor(context, R.color.orderstate_seated_bg);
            fgColor = ContextCompat.getColor(context, R.color.orderstate_seated_txt);

        }else if(order.orderState == OrderState.Done){
            bkColor = ContextCompat.getColor(context, R.color.light_gray);
            fgColor = ContextCompat.getColor(context, R.color.black);

        }else if(order.orderState == OrderState.NoShow){
            bkColor = ContextCompat.getColor(context, R.color.orderstate_noshow_bg);
            fgColor = ContextCompat.getColor(context, R.color.orderstate_noshow_txt);

        }else{
            bkColor = ContextCompat.getColor(context, R.color.white);
            fgColor = ContextCompat.getColor(context, R.color.black);
            // Only orders in none of the states listed above get time-based coloring.
            if(isLate){
                // An expiration of 0 or less turns off the no-show highlight, so late orders then
                // get the unread color.
                if(expiration > 0 && minuteDiff > expiration){
                    bkColor = ContextCompat.getColor(context, R.color.orderstate_noshow_bg);
                    fgColor = ContextCompat.getColor(context, R.color.black);
                }else{
                    bkColor = ContextCompat.getColor(context,R.color.order_list_bg_unread);
                    fgColor = ContextCompat.getColor(context,R.color.black);
                }
            }else if (minuteDiff > -20){
                bkColor = ContextCompat.getColor(context,R.color.order_list_bg_unread);
                fgColor = ContextCompat.getColor(context,R.color.black);
            }
        }

        cell.setBackgroundColor(bkColor);
        AmstUtils.SetAllViewChildrenTextColor( cell, fgColor);
    }

    public static ColorStateList generateColorStateList(int defaultColor, int textActiveColor){
        return generateColorStateList(defaultColor, textActiveColor, defaultColor);
    }

    public static ColorStateList generateColorStateList(int defaultColor, int textActiveColor, int disableColor){
        // Rows are matched top to bottom and the first match wins, so disabled comes first to
        // override pressed/checked/selected, and the empty default row must stay last. The order
        // here must stay aligned index-for-index with the colors array below.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled}, // disabled
                new int[] { android.R.attr.state_pressed},  // pressed
                new int[] { android.R.attr.state_checked},   // checked
                new int[] { android.R.attr.state_selected}, // selected
                new int[] {}  // default
        };

        int[] colors = new int[] {
                disableColor,
                textActiveColor,
                textActiveColor,
                textActiveColor,
                defaultColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Recurses depth-first through nested groups and colors every TextView reached; a non-group
     * view passed in is colored only if it is itself a TextView.
     */
    public static void SetAllViewChildrenTextColor(View cell, int textcolor){
        if (cell instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)cell;
            for (int i=0; i < vg.getChildCount(); i++){
                View v = vg.getChildAt(i);
                // Empty groups are skipped for recursion since they have no children to color.
                if( v instanceof ViewGroup && ((ViewGroup)v).getChildCount() > 0){
                    SetAllViewChildrenTextColor(v, textcolor);
                }
                if( v instanceof TextView) {
                    TextView tv = (TextView)v;
                    tv.setTextColor(textcolor);
                }
            }
        }else{
            if( cell instanceof TextView) {
                TextView tv = (TextView)cell;
                tv.setTextColor(textcolor);
            }
        }
    }

    /**
     * Same traversal as above, but applies a state list so pressed, checked and selected text uses
     * selectedcolor and disabled text uses textcolor.
     */
    public static void SetAllViewChildrenTextColor(View cell, int textcolor, int selectedcolor){
        // Built once and shared by all TextViews at this level; each recursive call builds its
        // own.
        ColorStateList csl = AmstUtils.generateColorStateList(textcolor, selectedcolor);
        if (cell instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)cell;
            for (int i=0; i < vg.getChildCount(); i++){
                View v = vg.getChildAt(i);
                if( v instanceof ViewGroup && ((ViewGroup)v).getChildCount() > 0){
                    SetAllViewChildrenTextColor(v, textcolor, selectedcolor);
                }
                if( v instanceof TextView) {
                    TextView tv = (TextView)v;
                    tv.setTextColor(csl);
                }
            }
        }else{
            if( cell instanceof TextView) {
                TextView tv = (TextView)cell;
                tv.setTextColor(csl);
            }
        }
    }

    public static void setBookingFromCell(Context context, TextView cell, EnumOrderFrom fromenum,  String from ){
        // A null source is shown as None so the label and the fallback color below always apply.
        if(fromenum == null)
            fromenum = EnumOrderFrom.None;
        cell.setText(fromenum.getLocalizedString(context));
        if(fromenum == EnumOrderFrom.Walkin){
            cell.setTextColor(ContextCompat.getColor(context, R.color.white));
            cell.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.lightgreen)) );
        }else if(fromenum == EnumOrderFrom.Standby){
            cell.setTextColor(ContextCompat.getColor(context, R.color.white));
            cell.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown)) );
        }else if(fromenum == EnumOrderFrom.StoreSelf){
            cell.setTextColor(ContextCompat.getColor(context, R.color.white));
            cell.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.dialog_title_color)) );
        }else{
            cell.setTextColor(ContextCompat.getColor(context, R.color.white));
            cell.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.order_item_status)) );
        }
    }

    public static int dipToPixels(Context context, float dipValue){
        Resources r = context.getResources();
        // applyDimension scales by the display density; intValue truncates, so 8dip at density
        // 2.625 gives 21.0 and then 21, while 1.5 on a density 0.75 screen gives 1.
        Float px = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics()));
        return px.intValue();
    }

    /**
     * The context is unused; the result has no rounded corners and a zero-width stroke, so no
     * border is drawn.
     */
    public static Drawable getSquareDrawable(Context context, int color, int pressColor, int contourColor) {
        // Arguments are passed as (color, contourColor, pressColor, contourColor), matching the
        // six-int overload's (color, contourColor, pressColor, pressContourColor) order.
        return getRoundRectDrawable(0, 0, color, contourColor, pressColor, contourColor);
    }

    public static Drawable getSquareDrawable(Context context, int borderWidth, int color, int pressColor, int contourColor) {
        return getRoundRectDrawable(borderWidth, 0, color, contourColor, pressColor, contourColor);
    }

    public static Drawable getRoundRectDrawable(Context context, int color) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(0, corner, color, color);
    }

    public static Drawable getRoundRectDrawable(Context context, int color, int pressColor, int contourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(1, corner, color, contourColor, pressColor, contourColor);
    }

    public static Drawable getRoundRectDrawable(Context context, int borderWidth, int color, int contourColor, int pressColor, int pressContourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(borderWidth, corner, color, contourColor, pressColor, pressContourColor);
    }

    public static Drawable getRoundRectDrawable(Context context, int borderWidth, int color, int contourColor, int pressColor, int pressContourColor, int checkedColor, int checkedContourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(borderWidth, corner, color, contourColor, pressColor, pressContourColor, checkedColor, checkedContourColor);
    }

    /**
     * The border width is 1dip converted to pixels, unlike the other overloads, which take raw
     * pixel widths.
     */
    public static Drawable getRoundRectDrawable(Context context, int color, int contourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        return getRoundRectDrawable(dipToPixels(context, 1.0f), corner, color, contourColor);
    }

    /**
     * Passing a zero contour color means no stroke is ever drawn.
     */
    public static Drawable getRoundRectDrawable(int corner, int color) {
        return getRoundRectDrawable(0, corner, color, 0);
    }

    /**
     * Zero or negative corner values leave the drawable square. The stroke is skipped when the
     * width is not positive or the color is 0; fully transparent black (0) can therefore not be
     * used as a border color.
     */
    public static Drawable getRoundRectDrawable(int borderWidth, int corner, int color, int contourColor) {
        GradientDrawable gd = new GradientDrawable() ;
        gd.setColor(color);

        if (corner > 0) {
            gd.setCornerRadius(corner);
        }

        if ( borderWidth > 0 && contourColor != 0) {
            gd.setStroke(borderWidth, contourColor);
        }

        return gd;
    }

    public static StateListDrawable getRoundRectDrawable(int borderWidth, int corner, int color, int contourColor, int pressColor, int pressContourColor) {
        Drawable drawableSelected = getRoundRectDrawable(borderWidth, corner, color, contourColor);
        Drawable drawablePressed = getRoundRectDrawable(borderWidth, corner, pressColor, pressContourColor);
        // The first matching state wins in a StateListDrawable, so the empty (default) state must
        // stay last; anything added after it is never reached. The selected+pressed entry is
        // shadowed by the earlier single-state entries and only documents intent.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, drawablePressed);
        drawable.addState(new int[]{}, drawableSelected);
        return drawable;
    }

    /**
     * Checked and selected both map to the checked drawable, and since checked is listed first it
     * wins over pressed when a view is both checked and pressed.
     */
    public static StateListDrawable getRoundRectDrawable(int borderWidth, int corner, int color, int contourColor, int pressColor, int pressContourColor,int checkedColor, int checkedContour) {
        Drawable drawableSelected = getRoundRectDrawable(borderWidth, corner, color, contourColor);
        Drawable drawablePressed = getRoundRectDrawable(borderWidth, corner, pressColor,pressContourColor);
        Drawable drawableChecked = getRoundRectDrawable(borderWidth,corner,checkedColor,checkedContour);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, drawableChecked);
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, drawableChecked);
        drawable.addState(new int[]{}, drawableSelected);
        return drawable;
    }

    public static Drawable getBottomRoundOnlyDrawable(Context context,int color){
        return getBottomRoundOnlyDrawable(context,dipToPixels(context,DEFAULT_CORNER_RADIUS_DIP),color);
    }


    public static ShapeDrawable getBottomRoundOnlyDrawable(Context context, int corner,int color){
        // RoundRectShape takes x/y radius pairs clockwise from top-left, so the first four zeros
        // keep the top corners square and only the bottom corners are rounded.
        float[] radii = { 0, 0, 0, 0, corner, corner, corner, corner };
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawableSelected = new ShapeDrawable(roundRectShape);
        // Here color is a color resource id resolved through the context, not a packed ARGB value
        // like in the other helpers.
        shapeDrawableSelected.getPaint().setColor(ContextCompat.getColor(context,color));
        return shapeDrawableSelected;
    }

    public static StateListDrawable getRoundCornerDrawable(Context context, int color, int pressColor,  boolean tl, boolean tr, boolean br, boolean bl) {
        // Unset entries stay 0, so any corner whose flag is false stays square.
        float [] radii = new float[8];
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        if (tl) {
            radii[0] = corner;
            radii[1] = corner;
        }
        if ( tr ) {
            radii[2] = corner;
            radii[3] = corner;
        }
        if ( br ) {
            radii[4] = corner;
            radii[5] = corner;
        }
        if ( bl ) {
            radii[6] = corner;
            radii[7] = corner;
        }

        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);

        ShapeDrawable shapeDrawableSelected = new ShapeDrawable(roundRectShape);
        shapeDrawableSelected.getPaint().setColor(color);

        // Both ShapeDrawables share one RoundRectShape instance, which is not modified afterward.
        ShapeDrawable shapeDrawablePressed = new ShapeDrawable(roundRectShape);
        shapeDrawablePressed.getPaint().setColor(pressColor);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, shapeDrawablePressed);
        drawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, shapeDrawablePressed);
        drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, shapeDrawablePressed);
        drawable.addState(new int[]{}, shapeDrawableSelected);
        return drawable;
    }

    public static Drawable getSeatCellBackground(Context context, int color) {
        return getRoundRectDrawable(1, dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP), color, ContextCompat.getColor(context, R.color.sm_whitebtn_p));
    }

    public static Drawable getCircleDrawable(Context context, int color, int size, int contourColor, int strokeWidth) {
        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setColor(color);
        drawableSelected.setShape(GradientDrawable.OVAL);
        // The stroke is always applied; pass a strokeWidth of 0 to draw no border.
        drawableSelected.setStroke(strokeWidth, contourColor);
        drawableSelected.setSize(size, size);

        return drawableSelected;
    }

    public static Drawable getCircleDrawable(Context context, int color, int size) {
        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setColor(color);
        drawableSelected.setShape(GradientDrawable.OVAL);
        drawableSelected.setSize(size, size);
        return drawableSelected;
    }

    public static Drawable getRoundRectShadowDrawable(Context context, int color, int color_selected, int contourColor) {
        int corner = dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setColor(color);
        drawableSelected.setCornerRadius(corner);
        if (contourColor != 0) {
            drawableSelected.setStroke(1, contourColor);
        }

        GradientDrawable drawableCheck = new GradientDrawable();
        drawableCheck.setColor(color_selected);
        drawableCheck.setCornerRadius(corner);
        if (contourColor != 0) {
            drawableCheck.setStroke(1, contourColor);
        }

        // The four shadow layers use decreasing alpha (0x40 to 0x10) on black, and the same
        // drawables are reused in both LayerDrawables.
        GradientDrawable drawableFirstShadow = new GradientDrawable();
        drawableFirstShadow.setColor(Color.parseColor("#40000000"));
        drawableFirstShadow.setCornerRadius(corner);

        GradientDrawable drawableSecondShadow = new GradientDrawable();
        drawableSecondShadow.setColor(Color.parseColor("#30000000"));
        drawableSecondShadow.setCornerRadius(corner);

        GradientDrawable drawableThirdShadow = new GradientDrawable();
        drawableThirdShadow.setColor(Color.parseColor("#20000000"));
        drawableThirdShadow.setCornerRadius(corner);

        GradientDrawable drawableFourthShadow = new GradientDrawable();
        drawableFourthShadow.setColor(Color.parseColor("#10000000"));
        drawableFourthShadow.setCornerRadius(corner);

        // Layers draw first to last, so the faintest and widest shadow is at the bottom and the
        // face is on top.
        LayerDrawable drawableNormal = new LayerDrawable(new Drawable[] { drawableFourthShadow, drawableThirdShadow, drawableSecondShadow, drawableFirstShadow, drawableSelected });
        // Insets grow by 1px per side and 3px at the bottom per layer, leaving each shadow band
        // exposed below the next. Example: the face sits at left/right 5 and bottom 15 while the
        // lowest shadow sits at 1 and 3.
        drawableNormal.setLayerInset(0, 1, 0, 1, 3);
        drawableNormal.setLayerInset(1, 2, 0, 2, 6);
        drawableNormal.setLayerInset(2, 3, 0, 3, 9);
        drawableNormal.setLayerInset(3, 4, 0, 4, 12);
        drawableNormal.setLayerInset(4, 5, 0, 5, 15);

        LayerDrawable drawableChecked = new LayerDrawable(new Drawable[] { drawableFourthShadow, drawableThirdShadow, drawableSecondShadow, drawableFirstShadow, drawableCheck });
        drawableChecked.setLayerInset(0, 1, 0, 1, 3);
        drawableChecked.setLayerInset(1, 2, 0, 2, 6);
        drawableChecked.setLayerInset(2, 3, 0, 3, 9);
        drawableChecked.setLayerInset(3, 4, 0, 4, 12);
        drawableChecked.setLayerInset(4, 5, 0, 5, 15);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, drawableChecked);
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawableChecked);
        drawable.addState(new int[]{android.R.attr.state_selected}, drawableChecked);
        drawable.addState(new int[]{}, drawableNormal);

        return drawable;
    }
}
