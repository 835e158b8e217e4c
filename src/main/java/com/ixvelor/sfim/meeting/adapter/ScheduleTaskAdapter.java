/*
 * Feeds MeetingListBean entries to a RecyclerView, one row per meeting with a status icon, the
 * meeting name and its expected end time followed by a deadline label. onCreateViewHolder inflates
 * the row, and ScheduleTaskViewHolder2 resolves the child views once for that row.
 * onBindViewHolder casts the holder back and fills it on every bind. Taps are reported only from
 * the status area, not the whole row, and pass the bound position to the ScheduleTaskClickListener
 * given at construction.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.List;

public class ScheduleTaskAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<MeetingListBean> meetings;

    private ScheduleTaskClickListener listener;

    public ScheduleTaskAdapter(Context context, List<MeetingListBean> meetings, ScheduleTaskClickListener listener) {
        this.context = context;
        this.meetings = meetings;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (meetings == null ? 0 : meetings.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ScheduleTaskViewHolder2 viewHolder = (ScheduleTaskViewHolder2) holder;
        MeetingListBean meetingBean = meetings.get(position);
        // TextUtils.equals accepts null. Only a status of exactly "1" picks the finish icon; null
        // or any other value picks the unfinish icon.
        boolean isFinished = TextUtils.equals(meetingBean.getStatus(), "1");
        viewHolder.statusIcon.setImageResource(isFinished ? R.drawable.ico_task_finish : R.drawable.ico_task_unfinish);
        // The formatted time and the deadline label are joined with one space. The label comes
        // from the com.zenrinex.avchat R class, so that resource must exist in that package.
        String endTime = TimeUtils.formatDateTime(meetingBean.getExpectedEndTime()) + " " + context.getString(com.zenrinex.avchat.R.string.deadline);
        viewHolder.endTimeView.setText(endTime);
        viewHolder.nameView.setText(meetingBean.getMeetingName());
        // The position passed is the one captured at this bind, and a fresh listener replaces the
        // one a recycled holder had.
        viewHolder.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, as RecyclerView attaches holders itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_schedule_task, parent, false);
        return new ScheduleTaskViewHolder2(view);
    }

    /**
     * Resolves each child view once per inflated row so later binds avoid findViewById.
     */
    static class ScheduleTaskViewHolder2 extends RecyclerView.ViewHolder {

        FrameLayout statusLayout;

        ImageView statusIcon;

        TextView nameView;

        TextView endTimeView;

        TextView overdueView;

        TextView urgencyView;

        public ScheduleTaskViewHolder2(View itemView) {
            super(itemView);
            statusLayout = (FrameLayout) itemView.findViewById(R.id.fl_schedule_task_status);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_schedule_task_status);
            nameView = (TextView) itemView.findViewById(R.id.tv_schedule_task_name);
            endTimeView = (TextView) itemView.findViewById(R.id.tv_schedule_task_end_time);
            overdueView = (TextView) itemView.findViewById(R.id.tv_schedule_task_overdue);
            urgencyView = (TextView) itemView.findViewById(R.id.tv_schedule_task_urgency);
        }
    }

    public interface ScheduleTaskClickListener {

        void onItemClick(int position);
    }
}
