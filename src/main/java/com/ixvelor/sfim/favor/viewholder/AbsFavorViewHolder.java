/*
 * Base class for the favorites list row holders. A subclass finds its views in initViews, optional
 * setup runs in initData, and init then flags the holder as ready. After that, refreshItem binds
 * one item for each position.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.item.AbsFavorItem;

import java.util.List;

public abstract class AbsFavorViewHolder<T extends AbsFavorItem> extends RecyclerView.ViewHolder {
    protected boolean isInit = false;
    protected Context mContext;
    protected View mConvertView;

    public AbsFavorViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    protected void initData() {
    }

    public abstract void initViews();

    /**
     * Must run before refreshItem, because subclasses read mContext and the views that are set
     * here.
     */
    public void init(Context context){
        mContext = context;
        initViews();
        initData();
        isInit = true;
    }

    public abstract void refreshItem(FavorDataAdapter adapter, int position, T item);

    public void setData(List<AbsFavorItem> items){

    }

    public boolean isInit(){
        return isInit;
    }

}
