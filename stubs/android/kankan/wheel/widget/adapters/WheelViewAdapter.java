/*
 * Stand-in for kankan.wheel.widget.adapters.WheelViewAdapter of the android-wheel library, which no
 * package registry serves. Written from what WheelView needs of its adapters, not from the
 * library's source.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a WheelView its items: how many there are and the view of each.
 */
public interface WheelViewAdapter {
    /**
     * android-wheel's interface also declares getEmptyItem and data set observer registration.
     */
    int getItemsCount();

    /**
     * @param index      item index, 0 to getItemsCount() - 1
     * @param cachedView a view this adapter made before and the wheel no longer shows, or null
     * @param parent     the wheel
     */
    View getItem(int index, View cachedView, ViewGroup parent);
}
