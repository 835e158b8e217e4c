/*
 * Binds a meeting row. refreshItem casts the item's schedule data to a meeting bean and writes its
 * time range, title and room into the views found in initViews. It then toggles a conflict icon
 * and wires tap and long-press to the adapter's listener.
 */
package com.ixvelor.sfim.schedule.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.schedule.adapter.ScheduleListAdapter;
import com.ixvelor.sfim.schedule.bean.ScheduleMeetingBean;
import com.ixvelor.sfim.schedule.item.ScheduleDataItem;

/**
 * Description:日程-会议item ScheduleMeetingBean
 */
public class ScheduleMeetingViewHolder extends AbsScheduleViewHolder<ScheduleDataItem> {

    private TextView mMeetingTimeTV;
    private TextView mMeetingTitleTV;
    private TextView mMeetingPlaceTV;
    private ImageView mMeetingIconIV;

    public ScheduleMeetingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        mMeetingTimeTV = (TextView) mConvertView.findViewById(R.id.tv_meeting_time);
        mMeetingTitleTV = (TextView) mConvertView.findViewById(R.id.tv_meeting_title);
        mMeetingPlaceTV = (TextView) mConvertView.findViewById(R.id.tv_meeting_place);
        mMeetingIconIV = (ImageView) mConvertView.findViewById(R.id.iv_meeting_conflict);
    }

    @Override
    public void refreshItem(final ScheduleListAdapter adapter,final int position,final ScheduleDataItem item) {
        // The adapter must give this holder only items whose mScheduleData is a
        // ScheduleMeetingBean; anything else throws ClassCastException here.
        ScheduleMeetingBean meetingBean = (ScheduleMeetingBean) item.mScheduleData;
        String title = TimeUtils.format(meetingBean.getScheduleStartTime(), "HH:mm");
        // Start and end are joined as a range; for example, a 09:00 start and 10:30 end show
        // "09:00 - 10:30".
        title = title + " - " + TimeUtils.format(meetingBean.getScheduleEndTime(), "HH:mm");
        mMeetingTimeTV.setText(title);
        mMeetingTitleTV.setText(meetingBean.getTitle());
        mMeetingPlaceTV.setText(meetingBean.getMeetingRoom());
        // Visibility is set both ways because the holder is recycled; otherwise an earlier
        // conflicting meeting would leave the icon showing on this row.
        mMeetingIconIV.setVisibility(meetingBean.isMeetingConflict() ? View.VISIBLE : View.GONE);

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
                    // Returning true consumes the long press so no click follows; with no listener
                    // it returns false and leaves the event unconsumed.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
