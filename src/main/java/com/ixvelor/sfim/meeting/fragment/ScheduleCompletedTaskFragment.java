/*
 * Shows meetings in a RecyclerView through ScheduleTaskAdapter. At creation the list is filled
 * with ten locally built entries, each with status "1" and the current time as expected end time.
 * onCreateView sets up the RecyclerView, then the adapter, then fills the list. That order is
 * needed because initAdapter creates the list that loadMeetings adds to. Tapping a row sets its
 * status to "1" and redraws the list.
 */
package com.ixvelor.sfim.meeting.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.meeting.adapter.ScheduleTaskAdapter;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.ArrayList;
import java.util.List;

public class ScheduleCompletedTaskFragment extends TFragment implements ScheduleTaskAdapter.ScheduleTaskClickListener{
    /**
     * The adapter holds this same list object, so adding to it and calling notifyDataSetChanged is
     * how rows appear.
     */
    private List<MeetingListBean> meetings;

    private ScheduleTaskAdapter meetingAdapter;

    private RecyclerView recyclerView;

    private void initAdapter() {
        meetings = new ArrayList<>();
        meetingAdapter = new ScheduleTaskAdapter(getActivity(), meetings, this);
        recyclerView.setAdapter(meetingAdapter);
    }

    private void initViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_schedule_task);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_task, container, false);
        initViews(rootView);
        initAdapter();

        loadMeetings();
        return rootView;
    }

    private void loadMeetings() {
        List<MeetingListBean> originalData = createSampleMeetings();
        meetings.addAll(originalData);
        meetingAdapter.notifyDataSetChanged();
    }

    private List<MeetingListBean> createSampleMeetings() {
        List<MeetingListBean> meetings = new ArrayList<>();
        MeetingListBean meeting;
        // Builds ten entries, numbered 0 to 9 in their names.
        for (int i = 0; i < 10; i++) {
            meeting = new MeetingListBean();
            meeting.setExpectedEndTime(System.currentTimeMillis());
            meeting.setMeetingName("任务名称" + i);
            meeting.setStatus("1");
            meetings.add(meeting);
        }
        return meetings;
    }

    @Override
    public void onItemClick(int position) {
        // The status change is made on the shared list object, so notifyDataSetChanged is enough
        // to redraw it.
        MeetingListBean meeting = meetings.get(position);
        meeting.setStatus("1");
        meetingAdapter.notifyDataSetChanged();
    }
}
