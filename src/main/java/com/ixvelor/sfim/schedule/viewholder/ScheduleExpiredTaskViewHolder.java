/*
 * Binds the expired-task summary row: it puts the number of tasks the item holds into a formatted
 * tip string and forwards row taps to the adapter's listener.
 */
package com.ixvelor.sfim.schedule.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.schedule.adapter.ScheduleListAdapter;
import com.ixvelor.sfim.schedule.item.ScheduleExpiredTaskItem;

/**
 * Description: 过期任务统计item
 */
public class ScheduleExpiredTaskViewHolder extends AbsScheduleViewHolder<ScheduleExpiredTaskItem> {

    private TextView mExpiredTaskCountTV;

    public ScheduleExpiredTaskViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        mExpiredTaskCountTV = mConvertView.findViewById(R.id.tv_expired_task_count);
    }


    @Override
    public void refreshItem(final ScheduleListAdapter adapter,final int position,final ScheduleExpiredTaskItem item) {
        // A null task list counts as zero, so the tip still renders; for example, no list formats
        // the string with 0.
        int count = item.getScheduleTaskBeanList()==null?0:item.getScheduleTaskBeanList().size();
        String countTips = String.format(mContext.getString(R.string.expired_task_tips), count);
        mExpiredTaskCountTV.setText(countTips);

        // Only a click listener is set here, with no long-press handling; taps do nothing while
        // the adapter's mListener is null.
        mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.mListener != null) {
                    adapter.mListener.onScheudleItemClick(mConvertView, position, item);
                }
            }
        });
    }
}
