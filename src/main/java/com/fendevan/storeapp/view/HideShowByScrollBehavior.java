/*
 * A CoordinatorLayout behavior that slides a header view and an expandable list vertically as
 * nested scrolling happens, and passes horizontal scroll on to a synced horizontal scroll view. On
 * a layout pass where the child's second sub-view has a non-zero height, layoutDependsOn records
 * an origin and a maximum travel for the child's first sub-view and for the list. It stores them
 * as view tags and keeps each view's current Y in a map. It also places the list just below that
 * first sub-view. onNestedPreScroll then moves every recorded view within its range. So setup in
 * layoutDependsOn must run before scrolling has any vertical effect.
 */
package com.fendevan.storeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.BuildConfigWrapper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HideShowByScrollBehavior extends CoordinatorLayout.Behavior<View> {
    private static final String TAG = HideShowByScrollBehavior.class.getSimpleName();


    private ExpandableListView nexlv_follower;
    /**
     * Current Y of each tracked view, kept in insertion order. It starts at the view's recorded
     * origin: 0 for the first sub-view and its bottom edge for the list.
     */
    private LinkedHashMap<View, Integer> ilhmViewOffset = new LinkedHashMap<>();

    public HideShowByScrollBehavior() {
    }

    public HideShowByScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {

        // The list is looked up once by id and then used without a null check, so that id must
        // exist in the parent when setup runs.
        if (nexlv_follower == null) {
            nexlv_follower = parent.findViewById(R.id.nexlv_ganttcontents);
        }
        ViewGroup vg = null;
        if (child instanceof ViewGroup) {
            vg = (ViewGroup) child;
        }

        int delta = 0;
        View v1 = null;
        if (vg != null) {
            // Only the first two sub-views matter: sub-view 0 is the one that moves, and the
            // height of sub-view 1 sets how far it may travel. Any further sub-views are ignored.
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child1 = vg.getChildAt(i);
                if (i == 0) {
                    v1 = child1;
                }
                if (i == 1) {
                    delta = child1.getHeight();
                }
            }
        }
        // The MAXDELTA tag makes setup happen only once per header view. While sub-view 1 still
        // has height 0 (not measured yet), setup is skipped and retried on the next call.
        if (v1 != null && delta != 0 && v1.getTag(R.integer.MAXDELTA) == null) {
            // Bottom edge of the header. For example, a header at Y 0 with height 120 places the
            // list at Y 120, which becomes its origin.
            int y1 = (int) v1.getY() + v1.getHeight();
            v1.setTag(R.integer.ORIGINY, 0);
            v1.setTag(R.integer.MAXDELTA, delta);
            ilhmViewOffset.put(v1, 0);

            nexlv_follower.setY(y1);
            nexlv_follower.setTag(R.integer.ORIGINY, y1);
            nexlv_follower.setTag(R.integer.MAXDELTA, delta);
            ilhmViewOffset.put(nexlv_follower, y1);
        }
        // Returning true for every sibling makes the child depend on all of them, so this runs on
        // each dependency check.
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // Nothing is written to consumed, so the scrolling target still receives the whole dx and
        // dy as well.
        if (dx != 0) {
            offsetX(child, dx);
        }
        if (dy != 0) {
            offsetY(child, dy);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "HideShowByScrollBehavior onNestedScroll dxConsumed=" + dxConsumed + " ,dyConsumed=" + dyConsumed + " ,dxUnconsumed=" + dxUnconsumed + " ,dyUnconsumed=" + dyUnconsumed);
        }
    }

    /**
     * Moves each tracked view by the negated scroll delta and clamps the result to its range. With
     * origin 120 and max travel 80, a current Y of 120 and dy -30 give 150, within 120..200, so
     * the view moves. Then dy +50 gives 100, which is clamped back to 120.
     */
    private void offsetY(View child, int scrollPixelY) {

        Iterator<Map.Entry<View, Integer>> itr = ilhmViewOffset.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<View, Integer> entry = itr.next();
            View v = entry.getKey();
            // Views without an Integer origin tag are skipped. Both tags are set together, so the
            // MAXDELTA cast below then holds.
            if (v.getTag(R.integer.ORIGINY) instanceof Integer) {
                int originY = (int) v.getTag(R.integer.ORIGINY);
                int maxDelta = (int) v.getTag(R.integer.MAXDELTA);
                int offset = entry.getValue();
                int targetY = offset - scrollPixelY;

                if (maxDelta > 0) {
                    if (targetY > maxDelta + originY) {
                        targetY = originY + maxDelta;
                    }
                    if (targetY < originY) {
                        targetY = originY;
                    }
                } else {
                    if (targetY < maxDelta + originY) {
                        targetY = maxDelta + originY;
                    }
                    if (targetY > originY) {
                        targetY = originY;
                    }
                }
                // The new Y is stored even when unchanged. setY is called only when the view
                // actually moves.
                entry.setValue(targetY);

                if (targetY - offset != 0) {
                    v.setY(targetY);
                }
            }
        }

    }

    /**
     * Depth-first search for the first SyncedHorizontalScrollView under the child. It scrolls that
     * one view and returns true, which stops the search at every level.
     */
    private boolean offsetX(View child, int scrollPixelX) {
        boolean bret = false;
        ViewGroup vg = null;
        if (child instanceof ViewGroup) {
            vg = (ViewGroup) child;
        }
        if (vg != null) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child1 = vg.getChildAt(i);
                if (child1 == null) {
                    continue;
                }
                if (child1 instanceof SyncedHorizontalScrollView) {
                    SyncedHorizontalScrollView v = (SyncedHorizontalScrollView) child1;
                    int horizontalOffset = v.getScrollX();
                    v.scrollBy(scrollPixelX, 0);
                    bret = true;
                    break;
                } else if (child1 instanceof ViewGroup) {
                    bret = offsetX(child1, scrollPixelX);
                    if (bret) {
                        break;
                    }
                }
            }
        }

        return bret;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // An exact equality check, so a scroll that reports both axes is not accepted.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
