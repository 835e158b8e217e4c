/*
 * RecyclerView binding adapter that sets span sizes on a GridLayoutManager when it is attached. A
 * TitleBean item spans all four columns, matching the four-span grid from bindLayoutManager. Every
 * other item takes one cell.
 */
package com.ixvelor.sfim.main.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixvelor.sfim.main.entity.TitleBean;

@SuppressWarnings("rawtypes")
public class GridSpanAdapter extends me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter {

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast throws if the attached manager is another type. A manager that is still null
        // skips the setup.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        if (gridLayoutManager != null) {

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Looked up on each layout pass, so span sizes follow the current item list.
                    Object item = getAdapterItem(position);
                    if (item instanceof TitleBean) {
                        return 4;
                    }
                    return 1;
                }
            });
        }
    }
}
