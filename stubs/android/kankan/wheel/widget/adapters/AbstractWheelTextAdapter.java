/*
 * Stand-in for kankan.wheel.widget.adapters.AbstractWheelTextAdapter of the android-wheel library,
 * which no package registry serves. Written from the app's subclasses (StoreAppWheelGeneralPicker's
 * DateArrayAdapter and DateNumericAdapter: setTextSize(int), configureTextView(TextView),
 * getItem(int, View, ViewGroup)), not from the library's source.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows each item as one centred line of text. Subclasses give the text; getItem makes or reuses
 * a TextView, sets the text and then calls configureTextView, so an override of
 * configureTextView sees the item being drawn.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /** Text size of the items in pixels when setTextSize is not called: 16 sp. */
    private static final int DEFAULT_TEXT_SIZE_SP = 16;
    /**
     * Fixed here, while android-wheel's adapter also has setTextColor.
     */
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;

    protected Context context;
    private int textSize;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    /** Text of the item at index, shown on its line of the wheel. */
    protected abstract CharSequence getItemText(int index);

    /**
     * Sets the text size of the items, in pixels.
     */
    public void setTextSize(int size) {
        this.textSize = size;
    }

    /**
     * Styles an item view after its text is set: colour, size, one centred line.
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setMaxLines(1);
        int pad = textSize / 3;
        view.setPadding(pad, pad, pad, pad);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // android-wheel can also inflate item views from a layout resource; this stub always uses
        // a plain TextView.
        TextView view = (cachedView instanceof TextView) ? (TextView) cachedView : new TextView(context);
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        configureTextView(view);
        return view;
    }
}
