/*
 * Feeds an ExpandableListView from a list of lists: the outer list is the groups and each inner
 * list holds the items of one group. Counts and items are read straight from it by index. Group
 * and child rows are both plain TextViews that row makes or reuses. row resets padding, size and
 * typeface on every bind. Ids are positions, and hasStableIds reports false.
 */
package com.ixvelor.sfim.meeting.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A day's agenda: one group each for meetings (type 1), schedules (type 2) and tasks (type 3),
 * one row per item with its time and name.
 */
public class MeetingExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Held by reference; the outer and inner lists must not be null, because the counts call size
     * on them directly.
     */
    private final List<List<MeetingListBean>> groups;

    public MeetingExpandableAdapter(Context context, List<List<MeetingListBean>> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public List<MeetingListBean> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public MeetingListBean getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = row(convertView, 16);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        List<MeetingListBean> group = getGroup(groupPosition);
        // A group's label comes from its first item's type; an empty group falls back to type 0.
        int type = group.isEmpty() ? 0 : group.get(0).getType();
        // Type 1 reads 会议 (meetings), 2 日程 (schedules), 3 待办 (to-dos), and anything else reads an
        // empty name. A group of three meetings shows "会议 (3)", and an empty group shows " (0)".
        String name = type == 1 ? "会议" : type == 2 ? "日程" : type == 3 ? "待办" : "";
        view.setText(name + " (" + group.size() + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = row(convertView, 14);
        MeetingListBean item = getChild(groupPosition, childPosition);
        // Start and end are epoch milliseconds shown as local HH:mm. A 9:00 to 10:30 meeting named
        // Review reads "09:00-10:30  Review", and a null name leaves only the times.
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        String time = hm.format(new Date(item.getExpectedStartTime())) + "-"
                + hm.format(new Date(item.getExpectedEndTime()));
        view.setText(time + "  " + (item.getMeetingName() == null ? "" : item.getMeetingName()));
        return view;
    }

    private TextView row(View convertView, int textSp) {
        // Reuses any TextView passed in and otherwise makes a new one with the adapter's context.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
        // getGroupView sets bold after this call, so the reset here keeps a reused row from
        // carrying bold text into a child.
        view.setTypeface(Typeface.DEFAULT);
        return view;
    }
}
