/*
 * Holder for the search row of the favorites list: initViews keeps a reference to the search
 * layout, and refreshItem leaves the row as inflated whatever the position or item.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.item.FavorSearchItem;

public class FavorSearchViewHolder extends AbsFavorViewHolder<FavorSearchItem> {

    private View searchView;

    public FavorSearchViewHolder(View convertView) {
        super(convertView);
    }

    @Override
    public void initViews() {
        searchView = mConvertView.findViewById(R.id.search_layout);
    }

    @Override
    public void refreshItem(FavorDataAdapter adapter, int position, FavorSearchItem item) {

    }
}
