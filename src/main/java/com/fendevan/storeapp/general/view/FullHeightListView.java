/*
 * A ListView that measures every row so that its height matches its whole content instead of a
 * single row.
 */
package com.fendevan.storeapp.general.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 此類別是用來自適應高度的ListView
 */
public class FullHeightListView extends ListView{
    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullHeightListView(Context context) {
        super(context);
    }

    public FullHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that AT_MOST can carry.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
