/*
 * Holder for a label row; initViews finds its single text view, and refreshItem binds nothing, so
 * the row shows whatever the inflated layout holds.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.item.FavorLabelItem;

public class FavorLabelViewHolder extends AbsFavorViewHolder<FavorLabelItem> {

    private TextView mFooterTV;

    public FavorLabelViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        mFooterTV = (TextView) mConvertView.findViewById(R.id.load_finish_tip);
    }

    /**
     * Left empty, so no item data reaches the view.
     */
    @Override
    public void refreshItem(FavorDataAdapter adapter, int position, FavorLabelItem item) {
    }
}
