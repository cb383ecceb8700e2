/*
 * Stand-in for kankan.wheel.widget.adapters.ArrayWheelAdapter of the android-wheel library, which
 * no package registry serves. Written from the app's caller (StoreAppWheelGeneralPicker's
 * DateArrayAdapter: constructor (Context, T[])), not from the library's source.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * One wheel item per array element, shown with its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return null;
        }
        // android-wheel returns CharSequence elements unchanged; here every element goes through
        // toString().
        return items[index].toString();
    }
}
