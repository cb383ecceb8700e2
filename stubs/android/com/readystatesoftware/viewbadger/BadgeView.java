/*
 * Stand-in for com.readystatesoftware.viewbadger.BadgeView of the android-viewbadger library,
 * which no package registry serves. Written from the app's callers (BookingListExpandableAdapter,
 * ImChangeBadgeHandler, StoreManagerHomePageActivity, StoreManagerBookingFragment,
 * StoreManagerBookingListFragment, StoreManagerDayListFragment, StoreManagerSeatStatusFragment:
 * constructor (Context, View target, boolean), setBadgePosition, POSITION_TOP_RIGHT,
 * setBadgeBackgroundColor, show, hide and TextView calls), not from the library's source.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over a corner of a target view. The badge is a TextView (the callers set its
 * text, text colour, size and padding) laid over the target in a FrameLayout, and starts hidden:
 * show() and hide() make it appear and go.
 * <p>
 * The third constructor argument says where the badge goes: true wraps the target in a new
 * FrameLayout that takes the target's place and layout params in its parent, and holds the target
 * and the badge; false adds the badge to the target's own parent when that parent is a
 * FrameLayout (the target is wrapped as with true when it is not). Either way one badge is made
 * per target, so a caller builds it once and reuses it.
 */
public class BadgeView extends TextView {
    /** Position for setBadgePosition: the top right corner of the target. */
    public static final int POSITION_TOP_RIGHT = 2;

    private static final int DEFAULT_BADGE_COLOR = Color.RED;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_TEXT_SIZE_SP = 11;
    private static final int DEFAULT_CORNER_DP = 8;

    private View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    private GradientDrawable badgeBackground;

    public BadgeView(Context context, View target, boolean wrapTarget) {
        super(context);
        this.target = target;

        float density = context.getResources().getDisplayMetrics().density;
        badgeBackground = new GradientDrawable();
        badgeBackground.setShape(GradientDrawable.RECTANGLE);
        badgeBackground.setCornerRadius(DEFAULT_CORNER_DP * density);
        badgeBackground.setColor(DEFAULT_BADGE_COLOR);
        setBackground(badgeBackground);

        setTextColor(DEFAULT_TEXT_COLOR);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int pad = (int) (4 * density);
        setPadding(pad, 0, pad, 0);
        setVisibility(View.GONE);

        attachToTarget(context, wrapTarget);
    }

    private void attachToTarget(Context context, boolean wrapTarget) {
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            // A target not yet in a layout gets no badge on screen.
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        if (!wrapTarget && group instanceof FrameLayout) {
            group.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, getBadgeGravity()));
            return;
        }
        // The container takes the target's place (same index, same layout params); the target
        // fills it and the badge sits over it.
        FrameLayout container = new FrameLayout(context);
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        group.removeViewAt(index);
        if (lp != null) {
            group.addView(container, index, lp);
        } else {
            group.addView(container, index);
        }
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, getBadgeGravity()));
    }

    private int getBadgeGravity() {
        switch (badgePosition) {
        case POSITION_TOP_RIGHT:
        default:
            // Every position gives the top right corner in this stub, unlike android-viewbadger,
            // where the other POSITION_ constants place the badge at the other corners or the
            // centre.
            return Gravity.TOP | Gravity.RIGHT;
        }
    }

    /**
     * Corner of the target the badge sits on; POSITION_TOP_RIGHT is the one there is.
     */
    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = getBadgeGravity();
            setLayoutParams(lp);
        }
    }

    /**
     * Fill colour of the badge's rounded background.
     */
    public void setBadgeBackgroundColor(int badgeColor) {
        badgeBackground.setColor(badgeColor);
        invalidate();
    }

    /** Shows the badge over its target. */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /** Hides the badge; the target stays as it is. */
    public void hide() {
        setVisibility(View.GONE);
    }
}
