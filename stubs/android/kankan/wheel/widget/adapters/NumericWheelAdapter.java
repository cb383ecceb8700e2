/*
 * Stand-in for kankan.wheel.widget.adapters.NumericWheelAdapter of the android-wheel library, which
 * no package registry serves. Written from the app's caller (StoreAppWheelGeneralPicker's
 * DateNumericAdapter: constructor (Context, int min, int max)), not from the library's source.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The numbers min to max, both included; item index i shows min + i.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private int minValue;
    private int maxValue;

    /**
     * android-wheel also accepts a format string for the item text; this stub does not.
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return Integer.toString(minValue + index);
    }
}
