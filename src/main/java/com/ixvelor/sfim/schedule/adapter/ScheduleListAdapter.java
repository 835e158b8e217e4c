/*
 * Shows a mixed list of schedule items in a RecyclerView, where each item's type code selects both
 * a row layout and a view holder class. Holders are built by reflection from a static
 * type-to-class table, and unknown codes fall back to the -1 entry. On bind, each holder is
 * initialised once with the context and then refreshed with the adapter, position and item, so
 * holders can reach the public listener through the adapter.
 */
package com.ixvelor.sfim.schedule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.schedule.item.AbsScheduleItem;
import com.ixvelor.sfim.schedule.viewholder.AbsScheduleViewHolder;
import com.ixvelor.sfim.schedule.viewholder.ScheduleExpiredTaskViewHolder;
import com.ixvelor.sfim.schedule.viewholder.ScheduleIndicatorViewHolder;
import com.ixvelor.sfim.schedule.viewholder.ScheduleMeetingViewHolder;
import com.ixvelor.sfim.schedule.viewholder.ScheduleNodataViewHolder;
import com.ixvelor.sfim.schedule.viewholder.SchedulePersonalMemoViewHolder;
import com.ixvelor.sfim.schedule.viewholder.ScheduleTaskViewHolder;
import com.ixvelor.sfim.schedule.viewholder.ScheduleUnkownViewHolder;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleListAdapter extends RecyclerView.Adapter
{
    private List<AbsScheduleItem> mList;
    private Context mContext;
    /**
     * Public so that view holders given this adapter in refreshItem can report clicks.
     */
    public ScheduleDataListener mListener;
    /**
     * Shared by all instances and filled once in the static block; keys are the same type codes as
     * getItemViewType returns.
     */
    private static Map<Integer, Class<? extends AbsScheduleViewHolder<? extends AbsScheduleItem>>> mViewHolderMap;
    
    static
    {
        mViewHolderMap = new HashMap<>();
        mViewHolderMap.put(-1, ScheduleUnkownViewHolder.class);
        mViewHolderMap.put(65537, ScheduleMeetingViewHolder.class);
        mViewHolderMap.put(65538, SchedulePersonalMemoViewHolder.class);
        mViewHolderMap.put(65539, ScheduleTaskViewHolder.class);
        mViewHolderMap.put(2, ScheduleIndicatorViewHolder.class);
        mViewHolderMap.put(3, ScheduleNodataViewHolder.class);
        mViewHolderMap.put(4, ScheduleExpiredTaskViewHolder.class);
    }
    
    public ScheduleListAdapter(Context context, List<AbsScheduleItem> list, ScheduleDataListener listener)
    {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Unknown codes fall through to the -1 layout, matching the fallback class chosen in
     * getViewHolderByType.
     */
    private View getConvertViewByType(ViewGroup parent, int type)
    {
        switch (type)
        {
        case 65537:
        {
            return LayoutInflater.from(mContext).inflate(R.layout.schedule_meeting_item, parent, false);
        }
        case 65538:
        {
            return LayoutInflater.from(mContext).inflate(R.layout.schedule_personalmemo_item, parent, false);
        }
        case 65539:
        {
            return LayoutInflater.from(mContext).inflate(R.layout.schedule_task_item, parent, false);
        }
        case 2:
        {
            return LayoutInflater.from(mContext).inflate(R.layout.schedule_space_item, parent, false);
        }
        case 3:
        {
            return LayoutInflater.from(mContext).inflate(R.layout.schedule_nodata_item, parent, false);
        }
        case 4:
        {
            return LayoutInflater.from(mContext).inflate(R.layout.schedule_expired_task_item, parent, false);
        }

        case -1:
        default:
        {
            return LayoutInflater.from(mContext).inflate(R.layout.schedule_unkown_item, parent, false);
            
        }
        }
    }
    
    /**
     * 通过条目类型获取对应的ViewHolder对象
     * 
     * @param parent
     *            父容器
     * @param type
     *            条目类型
     * @return 对应的ViewHolder，创建失败时返回null
     */
    private RecyclerView.ViewHolder getViewHolderByType(ViewGroup parent, int type) 
    {
        // The row is inflated before the class lookup, so it exists even if building the holder
        // fails.
        View convertView = getConvertViewByType(parent, type);
        AbsScheduleViewHolder<? extends AbsScheduleItem> viewHolder = null;
        try 
        {

            Class<? extends AbsScheduleViewHolder<? extends AbsScheduleItem>> mClass = null;
            if (mViewHolderMap.containsKey(type))
            {
                mClass = mViewHolderMap.get(type);
            } 
            else 
            {
                mClass = mViewHolderMap.get(-1);
            }
            
            Constructor<? extends AbsScheduleViewHolder<? extends AbsScheduleItem>> constructor 
                = mClass.getConstructor(View.class);
            constructor.setAccessible(true);
            viewHolder = constructor.newInstance(convertView);
        } 
        catch (Exception e)
        {
            // Any reflection failure is only logged, and the method then returns null as its
            // holder.
            Log.e("getViewHolderByType", Log.getStackTraceString(e));
        }
        return viewHolder;
    }
    
    @Override
    public int getItemCount()
    {
        // Unlike the meeting adapter there is no null check, so the list must be non-null before
        // the RecyclerView asks for the count.
        return mList.size();
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // The item's own type code is the view type, so RecyclerView reuses holders only between
        // items with the same code.
        return mList.get(position).getItemType();
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        AbsScheduleItem item = mList.get(position);
        @SuppressWarnings("unchecked")
        AbsScheduleViewHolder<AbsScheduleItem> mHolder = (AbsScheduleViewHolder<AbsScheduleItem>) holder;
        // Initialisation is lazy and happens once per holder, even though the holder may be bound
        // many times.
        if(!mHolder.isInit())
        {
            mHolder.init(mContext);
        }
        mHolder.refreshItem(this, position, item);
        
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return getViewHolderByType(parent, viewType);
    }
    
    public interface ScheduleDataListener
    {
        public void onScheudleItemClick(View view, int position, AbsScheduleItem item);
        
        public void onScheduleItemLongClick(View view, int position, AbsScheduleItem item);
    }
}
