/*
 * Fallback holder for any AbsFavorItem: initViews looks up nothing and refreshItem binds nothing,
 * so the row shows its layout exactly as inflated, with no click handling set here.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.view.View;

import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.item.AbsFavorItem;

public class FavorUnkownViewHolder extends AbsFavorViewHolder<AbsFavorItem> {

    public FavorUnkownViewHolder(View convertView) {
        super(convertView);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void refreshItem(FavorDataAdapter adapter, int position, AbsFavorItem item) {

    }


}
