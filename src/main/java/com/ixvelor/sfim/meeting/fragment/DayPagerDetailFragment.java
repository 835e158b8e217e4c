/*
 * Draws one day's meetings as coloured blocks inside a scroll view and fills them in when a
 * DayMeetingEvent arrives. The fragment is on the EventBus from onCreate to onDestroy. Each event
 * clears the layout; on success it saves whether details may be opened, reports the event's flag
 * to the host handler, has MeetingScheduleBuilder split the meetings into groups of overlapping
 * entries, and adds one horizontal row per group. Within the layout, a SlotBean's getId acts as
 * its start, getSortOrder as its end and getDuration as its height, all used directly as pixel
 * sizes.
 */
package com.ixvelor.sfim.meeting.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.meeting.DayMeetingEvent;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.meeting.activity.MeetingShareDetailActivity;
import com.ixvelor.sfim.meeting.model.SlotBean;
import com.ixvelor.sfim.meeting.ui.MeetingItemTextView;
import com.ixvelor.sfim.meeting.ui.MeetingShareLinearLayout;
import com.ixvelor.sfim.meeting.util.MeetingScheduleBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 类说明：日视图分享ViewPager
 */
public class DayPagerDetailFragment extends Fragment {

    private int mVerticalPadding;
    private int mHorizontalPadding;

    private ScrollView scrollView;
    private MeetingShareLinearLayout mViewLayout;
    private MeetingScheduleBuilder scheduleBuilder;

    /**
     * Set from the last successful event. It decides whether tapping a block opens the detail
     * screen or shows a tip.
     */
    private boolean canViewDetail;

    private Handler mHandler;

    public static DayPagerDetailFragment newInstance() {
        return new DayPagerDetailFragment();
    }

    /**
     * Example: if the previous row ended at 300 and this group starts at 420 with its latest end
     * at 540, timeSlot is 120, so the row sits 121 below the previous row and is 119 tall. The
     * extra pixel of margin and the pixel taken off the height move the row's top down by one
     * while its bottom stays at the group's latest end.
     */
    private LinearLayout createHorizontalRow(int timeSlot, ArrayList<SlotBean> groupedSlotList) {
        int dpReduce = 60;
        LinearLayout rowLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, computeTimeSpan(groupedSlotList) - 1);
        rowLayoutParams.setMargins(0, timeSlot + 1, 0, 0);
        rowLayoutParams.gravity = Gravity.TOP;
        rowLayout.setLayoutParams(rowLayoutParams);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A 60dp left padding keeps the blocks clear of the row's left strip.
        rowLayout.setPadding(ScreenUtil.dpToPx(dpReduce), 0, 0, 0);

        // The first bean's id is taken as the group's start, so each block's top margin is its own
        // start minus this value.
        int start = groupedSlotList.get(0).getId();

        for (int i = 0; i < groupedSlotList.size(); i++) {
            final String meetingId = groupedSlotList.get(i).getDescription();
            MeetingItemTextView meetingName = new MeetingItemTextView(getActivity());
            // Zero width with weight 1 gives every block in the row an equal share of the width.
            LinearLayout.LayoutParams meetingNameParams = new LinearLayout.LayoutParams(0,
                    groupedSlotList.get(i).getDuration(), 1);
            meetingNameParams.topMargin = groupedSlotList.get(i).getId() - start;
            meetingNameParams.rightMargin = 4;
            meetingName.setLayoutParams(meetingNameParams);
            meetingName.setPadding(mHorizontalPadding, mVerticalPadding, 0, 0);
            // The background colour is read from getStartMinute, and the edge and text colours
            // from getEndMinute.
            meetingName.setBackgroundColor(groupedSlotList.get(i).getStartMinute());
            meetingName.setEdgeColor(groupedSlotList.get(i).getEndMinute());
            meetingName.setTextColor(groupedSlotList.get(i).getEndMinute());
            meetingName.setTextSize(13.0f);
            meetingName.setText(groupedSlotList.get(i).getTitle());
            meetingName.setEllipsize(TextUtils.TruncateAt.END);
            meetingName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canViewDetail)
                        MeetingShareDetailActivity.start(getActivity(), meetingId);
                    else
                        ToastUtil.show(getActivity(), R.string.week_share_tips);
                }
            });
            rowLayout.addView(meetingName);
        }
        return rowLayout;
    }

    /**
     * Rows are added in list order, and each is placed by the distance from the previous row's
     * latest end to its own start. lastLayoutEnd begins at 0, so the first row's offset is its
     * start value. Once all rows are added, the view scrolls to 450dp.
     */
    private void createAndAddLineViews(
            ArrayList<ArrayList<SlotBean>> slotList) {
        int lastLayoutEnd = 0;
        for (int i = 0; i < slotList.size(); i++) {
            int currentLayoutStart = slotList.get(i).get(0).getId();
            int timeSlot = currentLayoutStart - lastLayoutEnd;
            LinearLayout lineLayout = createHorizontalRow(timeSlot, slotList.get(i));
            mViewLayout.addView(lineLayout);
            lastLayoutEnd = slotList.get(i).get(indexOfLatestEnd(slotList.get(i))).getSortOrder();
        }
        scrollView.scrollTo(0, ScreenUtil.dpToPx(450));
    }

    // Tells the host handler which state the loaded day is in (message 1 or 2)
    private void sendStateMessage(boolean flag) {
        if (flag)
            mHandler.sendEmptyMessage(1);
        else
            mHandler.sendEmptyMessage(2);
    }

    /**
     * Returns the latest end in the group minus the first bean's id, which is the height the row
     * needs. The list must not be empty. Because max starts at 0, a group whose ends are all 0 or
     * less gives minus the start.
     */
    private int computeTimeSpan(ArrayList<SlotBean> groupedMeetingList) {
        int max = 0;

        for (int i = 0; i < groupedMeetingList.size(); i++) {
            if (groupedMeetingList.get(i).getSortOrder() > max) {
                max = groupedMeetingList.get(i).getSortOrder();
            }
        }
        return max - groupedMeetingList.get(0).getId();
    }

    /**
     * Returns the index of the first bean with the greatest getSortOrder, or 0 if no value is
     * above 0.
     */
    private int indexOfLatestEnd(ArrayList<SlotBean> slotBeanList) {
        int max = 0;
        int index = 0;
        for (int i = 0; i < slotBeanList.size(); i++) {
            if (slotBeanList.get(i).getSortOrder() > max) {
                max = slotBeanList.get(i).getSortOrder();
                index = i;
            }
        }
        return index;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        scheduleBuilder = MeetingScheduleBuilder.getInstance(getActivity());
        // The paddings are converted to pixels once here and reused for every block.
        mHorizontalPadding = ScreenUtil.dpToPx(8);
        mVerticalPadding = ScreenUtil.dpToPx(6);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.day_detail_fragment, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.day_scroll);
        mViewLayout = (MeetingShareLinearLayout) rootView.findViewById(R.id.day_fragment);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Views from the previous event are removed first, so a repeat delivery replaces the day
     * instead of stacking rows. On failure, the event's own message is shown if it has one;
     * otherwise the get_data_failed string is shown.
     */
    public void onEventMainThread(DayMeetingEvent event) {
        LoadingDialog.dismiss();
        if (mViewLayout.getChildCount() > 0)
            mViewLayout.removeAllViews();
        if (event.success) {
            canViewDetail = event.canView;
            sendStateMessage(event.flag);
            ArrayList<ArrayList<SlotBean>> listArrayList = scheduleBuilder.groupOverlapping(event.meetings, event.canView);
            createAndAddLineViews(listArrayList);
        } else {
            String message = getResources().getString(R.string.get_data_failed);
            message = TextUtils.isEmpty(event.message) ? message : event.message;
            ToastUtil.show(getActivity(), message);
        }
        LoadingDialog.dismiss();
    }
}
