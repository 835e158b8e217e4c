/*
 * Binds a task row. refreshItem casts the item's data to a task bean and shows full date-times for
 * the start and the deadline. It picks the label and colour from the urgency level, then lets a
 * finished status override that label and strike through the title. It shows an expired marker
 * only for status "2" tasks flagged as expired, and routes tap and long-press to the adapter's
 * listener.
 */
package com.ixvelor.sfim.schedule.viewholder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.schedule.adapter.ScheduleListAdapter;
import com.ixvelor.sfim.schedule.bean.ScheduleTaskBean;
import com.ixvelor.sfim.schedule.item.ScheduleDataItem;

/**
 * Description:任务
 */
public class ScheduleTaskViewHolder extends AbsScheduleViewHolder<ScheduleDataItem> {

    private TextView mTaskTimeTV;
    private TextView mTaskTitleTV;
    private TextView mTaskEndTimeTV;
    private TextView mTaskExpireTV;
    private TextView mTaskUrgentTV;

    public ScheduleTaskViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        mTaskTimeTV = mConvertView.findViewById(R.id.tv_task_time);
        mTaskTitleTV = mConvertView.findViewById(R.id.tv_task_title);
        mTaskEndTimeTV = mConvertView.findViewById(R.id.tv_task_end_time);
        mTaskExpireTV = mConvertView.findViewById(R.id.tv_task_expire);
        mTaskUrgentTV = mConvertView.findViewById(R.id.tv_task_urgency);
    }

    @Override
    public void refreshItem(final ScheduleListAdapter adapter, final int position, final ScheduleDataItem item) {
        // Only items whose mScheduleData is a ScheduleTaskBean may reach this holder; others throw
        // ClassCastException.
        ScheduleTaskBean scheduleTaskBean = (ScheduleTaskBean) item.mScheduleData;
        long startTime = scheduleTaskBean.getScheduleStartTime();
        long endTime = scheduleTaskBean.getScheduleEndTime();
        // When the start is 0, the shown start is derived from the end time through
        // TimeUtils.startOfDay, so the row still has a start value to format.
        startTime = (startTime == 0 ? TimeUtils.startOfDay(endTime) : startTime);// 容错，有些没开始时间
        String dateFormat="yyyy-MM-dd HH:mm";

        String time = TimeUtils.format(startTime, dateFormat);
        mTaskTimeTV.setText(time);

        String title = scheduleTaskBean.getTitle();

        mTaskTitleTV.setText(title);

        String deadline = TimeUtils.format(endTime, dateFormat);
        deadline += " " + mContext.getString(com.zenrinex.avchat.R.string.deadline);
        mTaskEndTimeTV.setText(deadline);
        int urgency = scheduleTaskBean.getUrgencyLevel();

        // Levels 3 and 2 get their own text and colour; any other value, including 0 or
        // out-of-range numbers, falls back to the level-one label in grey.
        if (urgency == 3) {
            mTaskUrgentTV.setText(mContext.getResources().getString(R.string.task_priority_three));
            mTaskUrgentTV.setTextColor(mContext.getResources().getColor(R.color.color_freshred));
        } else if (urgency == 2){
            mTaskUrgentTV.setText(mContext.getResources().getString(R.string.task_priority_two));
            mTaskUrgentTV.setTextColor(mContext.getResources().getColor(R.color.yellow_ffc000));
        } else {
            mTaskUrgentTV.setText(mContext.getResources().getString(R.string.task_priority_one));
            mTaskUrgentTV.setTextColor(mContext.getResources().getColor(R.color.color_grey_999999));
        }

        // Status "1" replaces the urgency label set above with a finished label, so this check
        // must stay after the urgency branch.
        if (TextUtils.equals("1", scheduleTaskBean.getTaskStatus())) {
            mTaskUrgentTV.setText(mContext.getString(R.string.task_status_finished));
            mTaskUrgentTV.setTextColor(mContext.getResources().getColor(R.color.gray_bcbcbc));
            mTaskTitleTV.setTextColor(mContext.getResources().getColor(R.color.gray_a6a6a6));
            mTaskTitleTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        } else {
            // Colour and paint flags are reset here because holders are recycled; without this, a
            // strike-through from a finished task would carry over to an unfinished one.
            mTaskTitleTV.setTextColor(mContext.getResources().getColor(R.color.black_1a1a1a));
            mTaskTitleTV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        if (TextUtils.equals("2", scheduleTaskBean.getTaskStatus()) && scheduleTaskBean.isExpired()) {
            mTaskExpireTV.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, still reserves the marker's space in the layout.
            mTaskExpireTV.setVisibility(View.INVISIBLE);
        }

        mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.mListener != null) {
                    adapter.mListener.onScheudleItemClick(mConvertView, position, item);
                }
            }
        });

        mConvertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapter.mListener != null) {
                    adapter.mListener.onScheduleItemLongClick(mConvertView, position, item);
                    // True consumes the long press; with no listener it returns false and the
                    // event stays unconsumed.
                    return true;
                } else {
                    return false;
                }
            }
        });


    }
}
