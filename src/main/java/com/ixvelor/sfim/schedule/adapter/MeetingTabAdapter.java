/*
 * Shows a list of meetings in a RecyclerView, one row per bean, each giving a time range, title,
 * room and a conflict marker. The caller owns the list passed to the constructor; the adapter
 * reads it in place, so changes to it show only after the caller notifies the adapter. Taps and
 * long presses are passed to the optional listener as the row's bound position.
 */
package com.ixvelor.sfim.schedule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;

import java.util.List;

public class MeetingTabAdapter extends RecyclerView.Adapter
{
    /**
     * Used only to get the LayoutInflater when rows are created.
     */
    private Context mContext;
    private List<MeetingListBean> mMeetingList;
    private MeetingTabListener mListener;
    
    public MeetingTabAdapter(Context context, List<MeetingListBean> dataList, MeetingTabListener listener)
    {
        mContext = context;
        mMeetingList = dataList;
        mListener = listener;
    }
    
    class MeetingTabHolder extends RecyclerView.ViewHolder
    {
        TextView meetingTimeTV;
        TextView meetingTitleTV;
        TextView meetingPlaceTV;
        ImageView conflictIV;

        public MeetingTabHolder(View itemView)
        {
            super(itemView);
            meetingTimeTV = (TextView) itemView.findViewById(R.id.tv_meeting_time);
            meetingTitleTV = (TextView) itemView.findViewById(R.id.tv_meeting_title);
            meetingPlaceTV = (TextView) itemView.findViewById(R.id.tv_meeting_place);
            conflictIV = (ImageView) itemView.findViewById(R.id.iv_meeting_conflict);
        }
        
    }
    
    @Override
    public int getItemCount()
    {
        // A null list is treated as empty, so no row is bound and the list is never read.
        return mMeetingList == null ? 0 : mMeetingList.size();
        
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        MeetingTabHolder mTabHolder = (MeetingTabHolder) holder;
        final MeetingListBean meetingItem = mMeetingList.get(position);
        // The start shows day of month and time, and the end shows only the time; with date-format
        // patterns this reads like "12日 09:00 - 10:30".
        mTabHolder.meetingTimeTV.setText(TimeUtils.format(meetingItem.getExpectedStartTime(), "dd日 HH:mm")+" - "
                        +TimeUtils.format(meetingItem.getExpectedEndTime(), "HH:mm"));
        mTabHolder.meetingTitleTV.setText(meetingItem.getMeetingName());
        mTabHolder.meetingPlaceTV.setText(meetingItem.getMeetingRoom());
        // Both branches set visibility, so a recycled row never keeps the marker from an earlier
        // meeting.
        mTabHolder.conflictIV.setVisibility(meetingItem.isMeetingConflict()?View.VISIBLE:View.GONE);
        // The listener is replaced on every bind, so a recycled row reports the position it was
        // last bound to.
        mTabHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mListener != null)
                {
                    mListener.onItemClick(position);
                }
                
            }
        });
        
        mTabHolder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if(mListener != null)
                {
                    mListener.onItemLongClick(position);
                    // Returning true consumes the long press, so a normal click is not also sent;
                    // with no listener it returns false and the press is not consumed.
                    return true;
                }
                return false;
            }
        });
        
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The parent is passed so the row's layout attributes resolve against the RecyclerView,
        // while attachToRoot is false because the RecyclerView adds the row itself.
        View meetingView = LayoutInflater.from(mContext).inflate(R.layout.schedule_meeting_item, parent, false);
        return new MeetingTabHolder(meetingView);
    }
    
    /**
     * Callbacks get adapter positions, not beans; the receiver looks the meeting up in its own
     * list.
     */
    public interface MeetingTabListener
    {
        public void onItemClick(int position);
        
        public void onItemLongClick(int position);
    }

}
