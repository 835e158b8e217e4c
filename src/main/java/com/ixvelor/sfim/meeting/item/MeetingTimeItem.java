/*
 * Shows one selectable time slot of a meeting room. The slot is highlighted when its position
 * equals the adapter's selected position, and a "full" marker appears when the room data says the
 * slot is taken. Tapping the time only reports the timestamp and position to the listener; the
 * highlight changes only when the adapter binds the cells again.
 */
package com.ixvelor.sfim.meeting.item;

import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.meeting.model.MeetingRoomDataBean;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;

public class MeetingTimeItem extends ItemHolder {
    private TextView timeView;
    private TextView fullView;
    private MeetingRoomDataBean roomData;
    /**
     * Can be assigned directly or through setListener, and while it is null, taps are ignored.
     */
    public OnTimeSelectListener listener;

    @Override
    protected TeamMemberAdapter getAdapter() {
        return (TeamMemberAdapter) super.getAdapter();
    }

    public void setListener(OnTimeSelectListener listener) {
      this.listener = listener;
    }

    @Override
    protected void bind(Object data) {
        roomData = (MeetingRoomDataBean) data;
        timeView.setText(roomData.getTimeStamp());
        // Both branches are needed because views are recycled. For example, if the adapter's
        // getPosition returns 3, the cell bound at position 3 is selected and every other cell is
        // explicitly reset to unselected.
        if (getAdapter().getPosition() == position) {
            timeView.setSelected(true);
        } else {
            timeView.setSelected(false);
        }
        if (roomData.isFull()) {
            fullView.setVisibility(View.VISIBLE);
        } else {
            fullView.setVisibility(View.GONE);
        }
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // roomData is read when the tap happens, so the listener gets the timestamp from the
            // latest bind of this holder.
            if (listener != null) {
                listener.onTimeSelected(roomData.getTimeStamp(),position);
            }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.meeting_time_item;
    }

    @Override
    protected void init() {
        timeView = (TextView) rootView.findViewById(R.id.meeting_time_item_tv);
        fullView = (TextView) rootView.findViewById(R.id.meeting_time_item_full_tv);

    }
    public interface OnTimeSelectListener{
        void onTimeSelected(String time,int position);
    }

}
