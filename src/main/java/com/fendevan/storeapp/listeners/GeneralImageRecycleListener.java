/*
 * Frees image bitmaps of list rows as they move to the scrap heap, using the data engine.
 */
package com.fendevan.storeapp.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.view.IimageCellHolder;

public class GeneralImageRecycleListener implements AbsListView.RecyclerListener {
    private StoreAppCustomInfoProcessEngine dataEngine;
    public GeneralImageRecycleListener(StoreAppCustomInfoProcessEngine dataEngine){
        this.dataEngine = dataEngine;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // A row tagged with an image holder has its image view's bitmap recycled through the
        // engine; a holder without an image view is skipped.
        if (view.getTag() instanceof  IimageCellHolder) {
            IimageCellHolder holder = (IimageCellHolder) view.getTag();
            if (holder.getImageView() != null) {
                dataEngine.RecycleImageViewBitmap(holder.getImageView());
            }
        }else if (view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) view;
            for(int i=0; i<vg.getChildCount(); i++){
                onMovedToScrapHeap(vg.getChildAt(i));
            }
        }
    }
}
