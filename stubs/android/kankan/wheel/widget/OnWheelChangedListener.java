/*
 * Stand-in for kankan.wheel.widget.OnWheelChangedListener of the android-wheel library, which no
 * package registry serves. Written from the app's callers (StoreAppWheelGeneralPicker,
 * StoreAppWheelDatePicker), not from the library's source.
 */
package kankan.wheel.widget;

/**
 * Told each time the current item of a WheelView changes, by a scroll or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the index that was current before
     * @param newValue the index that is current now
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
