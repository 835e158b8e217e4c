/*
 * Turns a JSON array of meetings into pixel-positioned blocks and then into groups of overlapping
 * blocks. toSlot reads each start as a minute of the local day, gives the meeting at least
 * MIN_MINUTES and clips it at midnight, then scales minutes to pixels with pxPerMinute.
 * groupOverlapping sorts the blocks and sweeps them once. It opens a new group whenever a block
 * starts at or after the latest end seen in the current group.
 */
package com.ixvelor.sfim.meeting.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.meeting.model.SlotBean;
import com.ixvelor.sfim.meeting.ui.MeetingShareLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lays out a day's meetings for the day view: each meeting becomes a block positioned by its start
 * and end time of day, and meetings whose times overlap are put in one group to sit side by side.
 */
public class MeetingScheduleBuilder {

    private static final int MINUTES_PER_DAY = 24 * 60;
    private static final int MIN_MINUTES = 15;
    /**
     * Blocks whose details may be seen get the blue fill and edge pair; the others get the grey
     * pair.
     */
    private static final int FILL_VIEWABLE = Color.parseColor("#E3F0FF");
    private static final int EDGE_VIEWABLE = Color.parseColor("#3A8EF6");
    private static final int FILL_HIDDEN = Color.parseColor("#EEEEEE");
    private static final int EDGE_HIDDEN = Color.parseColor("#999999");

    private static MeetingScheduleBuilder instance;

    /**
     * Pixels per minute of the day, fixed from the screen density when the single instance is made
     * and kept for the life of the process.
     */
    private final float pxPerMinute;

    private MeetingScheduleBuilder(Context context) {
        pxPerMinute = MeetingShareLinearLayout.MINUTE_DP * context.getResources().getDisplayMetrics().density;
    }

    public static synchronized MeetingScheduleBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new MeetingScheduleBuilder(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param meetings objects with meetingId, meetingName, expectedStartTime and expectedEndTime
     * @param canView  whether the meetings' details may be seen; only then their names are shown
     * @return groups of overlapping blocks, each ordered by start and the groups by time
     */
    public ArrayList<ArrayList<SlotBean>> groupOverlapping(JSONArray meetings, boolean canView) {
        List<SlotBean> slots = new ArrayList<>();
        // A null array gives an empty result, and null entries are skipped.
        if (meetings != null) {
            for (int i = 0; i < meetings.size(); i++) {
                JSONObject meeting = meetings.getJSONObject(i);
                if (meeting == null) {
                    continue;
                }
                slots.add(toSlot(meeting, canView));
            }
        }
        // Orders by getId() and, on ties, by getSortOrder(); the sweep below reads getId() as a
        // block's start and getSortOrder() as its end.
        Collections.sort(slots, new Comparator<SlotBean>() {
            @Override
            public int compare(SlotBean a, SlotBean b) {
                return a.getId() != b.getId() ? a.getId() - b.getId() : a.getSortOrder() - b.getSortOrder();
            }
        });

        ArrayList<ArrayList<SlotBean>> groups = new ArrayList<>();
        ArrayList<SlotBean> group = null;
        int groupEnd = 0;
        for (SlotBean slot : slots) {
            // Example in pixels: blocks 540–600 and 570–630 share a group because 570 is before
            // 600, and the group end becomes 630. A block starting at 630 opens a new group, so
            // blocks that only touch do not count as overlapping.
            if (group == null || slot.getId() >= groupEnd) {
                group = new ArrayList<>();
                groups.add(group);
                groupEnd = 0;
            }
            group.add(slot);
            groupEnd = Math.max(groupEnd, slot.getSortOrder());
        }
        return groups;
    }

    private SlotBean toSlot(JSONObject meeting, boolean canView) {
        long start = meeting.getLongValue("expectedStartTime");
        long end = meeting.getLongValue("expectedEndTime");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        int startMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Durations under a quarter hour, including zero or negative ones, become 15 minutes: 9:50
        // to 9:55 is 5 minutes, so the block runs from minute 590 to 605.
        int length = (int) Math.max(MIN_MINUTES, (end - start) / 60000L);
        // A block never runs past midnight: a 60-minute meeting at 23:30 starts at minute 1410 and
        // ends at 1440, not 1470.
        int endMinute = Math.min(MINUTES_PER_DAY, startMinute + length);

        String name = meeting.getString("meetingName");
        // Without permission to view, or without a name, the block shows a fixed placeholder title
        // instead of the meeting name.
        String title = canView && !TextUtils.isEmpty(name) ? name : "忙碌";
        return new SlotBean(Math.round(startMinute * pxPerMinute), Math.round(endMinute * pxPerMinute),
                meeting.getString("meetingId"), title,
                canView ? FILL_VIEWABLE : FILL_HIDDEN, canView ? EDGE_VIEWABLE : EDGE_HIDDEN);
    }
}
