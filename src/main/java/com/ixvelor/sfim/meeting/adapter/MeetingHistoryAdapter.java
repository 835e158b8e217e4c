/*
 * Lists past meetings as expandable rows showing the date with an emphasized day, room, start-end
 * time, memo, attachment and summary icons, and two attendee texts. expandedPosition records the
 * one expanded row, or -1 for none; tapping a row toggles it and rebinds the whole list so the
 * previous one collapses. Taps on the attachment and summary icons are only forwarded with the row
 * position to MeetingHistoryListener, which decides what happens.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;

import java.util.List;

/**
 * 功能：会议历史的适配器
 */

public class MeetingHistoryAdapter extends BaseAdapter{

    private Context context;
    private List<MeetingListBean> meetings;
    private MeetingHistoryListener listener;
    /**
     * -1 means no row is expanded; being a single index, it allows at most one open row.
     */
    private int expandedPosition = -1;

    public MeetingHistoryAdapter(Context context, List<MeetingListBean> meetings, MeetingHistoryListener listener) {
        this.context = context;
        this.meetings = meetings;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (meetings != null) {
            return meetings.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (meetings != null) {
            return meetings.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new rows get a ViewHolder; its constructor stores itself as the view's tag, which
        // the cast in the else branch reads back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cycle_meeting_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        MeetingListBean meeting = meetings.get(position);
        long start = meeting.getExpectedStartTime();
        long end = meeting.getExpectedEndTime();
        String date = TimeUtils.format(start, "dd/MM/yyyy");
        SpannableString spannableString = new SpannableString(date);
        // The spans cover characters 0 to 2, the two-digit day at the front of the dd/MM/yyyy
        // string, making it 22sp, bold and the meeting_history_666666 color.
        spannableString.setSpan(new AbsoluteSizeSpan(evvirel.commons.util.DensityUtils.sp2px(context, 22)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.meeting_history_666666)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.dateText.setText(spannableString);
        holder.locationText.setText(meeting.getMeetingRoom());
        // Start and end are each formatted as HH:mm and joined with a dash; only the start
        // supplies the date.
        String time = TimeUtils.format(start, "HH:mm") + "-" + TimeUtils.format(end, "HH:mm");
        holder.timeText.setText(time);
        // Each icon and text is set in both branches because rows are recycled and would otherwise
        // keep the previous meeting's state.
        if (meeting.isFileSign()) {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentIcon.setVisibility(View.GONE);
        }
        if (meeting.isRecordSign()) {
            holder.summaryIcon.setVisibility(View.VISIBLE);
        } else {
            holder.summaryIcon.setVisibility(View.GONE);
        }
        holder.introText.setText(meeting.getMemo());
        // The join sign fills the all-attendee text and the meeting type fills the
        // optional-attendee text; a null or empty value clears the field rather than leaving
        // recycled text.
        String AllAttendee = meeting.getJoinSign();
        String optionalAttendee = meeting.getMeetingType();
        if (!TextUtils.isEmpty(AllAttendee)) {
            holder.allAttendeeText.setText(AllAttendee);
        } else {
            holder.allAttendeeText.setText("");
        }
        if (!TextUtils.isEmpty(optionalAttendee)) {
            holder.optionalAttendeeText.setText(optionalAttendee);
        } else {
            holder.optionalAttendeeText.setText("");
        }
        // Expanded rows show the attendee block, an up arrow and a multi-line memo; collapsed rows
        // hide the block and clip the memo to one line.
        if (expandedPosition == position) {
            holder.attendeeLayout.setVisibility(View.VISIBLE);
            holder.expandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.meeting_history_arrow_up));
            holder.introText.setSingleLine(false);
        } else {
            holder.attendeeLayout.setVisibility(View.GONE);
            holder.expandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.meeting_history_arrow_down));
            holder.introText.setSingleLine(true);
        }

        //附件的点击事件
        holder.attachmentIcon.setOnClickListener(new View.OnClickListener() {
            // Listeners are replaced on each bind so the captured position matches the meeting now
            // shown in this recycled view.
            @Override
            public void onClick(View v) {
                // With no listener, icon taps do nothing.
                if (listener != null) {
                    listener.onAttachmentClick(position);
                }
            }
        });
        //纪要的点击事件
        holder.summaryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSummaryClick(position);
                }
            }
        });
        //每一个item的点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open row closes it and tapping another moves the expansion: with row
                // 2 open, tapping 5 sets 5, and tapping 5 again sets -1.
                expandedPosition = position == expandedPosition ? -1 : position;
                // Refreshing the whole list is what collapses the previously expanded row, whose
                // view only changes on rebind.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so rebinding skips the lookups; one holder lives per inflated
     * view.
     */
    class ViewHolder{
       public TextView dateText;
        public TextView locationText;
        public ImageView expandIcon;
        public TextView timeText;
        public ImageView attachmentIcon;
        public ImageView summaryIcon;
        public LinearLayout attendeeLayout;
        public TextView allAttendeeText;
        public TextView optionalAttendeeText;
        public TextView introText;
        public ViewHolder(View view){
            dateText = (TextView)view.findViewById(R.id.meeting_date);
            locationText = (TextView)view.findViewById(R.id.meeting_location);
            expandIcon = (ImageView) view.findViewById(R.id.expandIv);
            timeText = (TextView)view.findViewById(R.id.meeting_time);
            attachmentIcon = (ImageView)view.findViewById(R.id.meeting_attachment);
            summaryIcon = (ImageView)view.findViewById(R.id.meeting_summary);
            attendeeLayout = (LinearLayout)view.findViewById(R.id.meeting_attendee_layout);
            allAttendeeText = (TextView)view.findViewById(R.id.all_attendee_tv);
            optionalAttendeeText = (TextView)view.findViewById(R.id.optional_attendee_tv);
            introText = (TextView)view.findViewById(R.id.meeting_introduce);
            view.setTag(this);
        }
    }

    /**
     * Callbacks receive only the list position, which the caller maps back to its own meetings
     * list.
     */
    public interface MeetingHistoryListener{
        void onAttachmentClick(int position);
        void onSummaryClick(int position);
    }
}
