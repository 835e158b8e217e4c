/*
 * Base for the schedule list's RecyclerView holders, each typed to the item it shows. init stores
 * the Context and has the subclass find its child views, then refreshItem binds one item at a
 * position.
 */
package com.ixvelor.sfim.schedule.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvelor.sfim.schedule.adapter.ScheduleListAdapter;
import com.ixvelor.sfim.schedule.item.AbsScheduleItem;

public abstract class AbsScheduleViewHolder<T extends AbsScheduleItem> extends RecyclerView.ViewHolder{
    protected Context mContext;

    protected View mConvertView;

    protected boolean isInit = false;

    public AbsScheduleViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    /**
     * Subclasses read mContext and their looked-up views in refreshItem, so init must run before
     * the first bind.
     */
    public void init(Context context){
        mContext = context;
        initViews();
        isInit = true;
    }

    public abstract void initViews();

    public boolean isInit(){
        return isInit;
    }

    public abstract void refreshItem(ScheduleListAdapter adapter,  final int position,T t);
}
