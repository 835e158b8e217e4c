/*
 * Expandable list adapter with one group per day and one child row per message. Group headers are
 * built here with a date label, an expand arrow and a divider that is hidden on the first group.
 * Child rows come from holders that TimelineRegistry's view factory creates from a type code; for
 * custom messages that code is taken from the attachment's type. Every lookup reads dayGroups by
 * position.
 */
package com.zenrinex.timeline.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinex.baselibrary.util.TimeFormatter;
import com.zenrinex.timeline.R;
import com.zenrinex.timeline.bridge.TimelineRegistry;
import com.zenrinex.timeline.model.DayGroup;
import com.zenrinex.timeline.model.MessageEntry;
import com.zenrinex.timeline.model.TimelineMessage;
import com.zenrinex.timeline.model.net.MarkResultItemModel;
import com.zenrinex.timeline.ui.listener.MarkTagsListener;
import com.zenrinex.timeline.ui.holder.BaseItemHolder;
import com.zenrinex.timeline.ui.holder.ItemData;
import com.zenrinex.timeline.ui.holder.ItemViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 消息展开列表适配器
 */
public class TimelineAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "a";
    //数据源
    protected List<DayGroup> dayGroups;
    protected Context context;

    //自定义标签点击监听
    private MarkTagsListener listener;

    public TimelineAdapter(List<DayGroup> dayGroups, Context context) {
        this.dayGroups = dayGroups;
        this.context = context;
    }

    /**
     * Ignores parent and item; only the type code picks the holder.
     */
    private BaseItemHolder createHolder(ViewGroup parent, int type, ItemData item) {
        return TimelineRegistry.getViewFactory().createView(type);
    }

    @Override
    public int getGroupTypeCount() {
        // The list expects group types from 0 to 2, so each group's count, returned below, must
        // fall in that range.
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return dayGroups.get(groupPosition).getCount();
    }

    @Override
    public int getGroupCount() {
        if (dayGroups != null)
            return dayGroups.size();
        else return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null list or a null group; a position past the end still throws from
        // get.
        if (dayGroups == null || getDayGroup(groupPosition) == null) {
            return 0;
        }

        return getDayGroup(groupPosition).getItemCount();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return getDayGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so ids are not kept across data changes.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View itemView = bindGroupView(convertView, isExpanded, groupPosition);


        return itemView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // If any step below throws, item and type keep whatever values were reached, starting from
        // null and -1.
        ItemData item = null;
        int type = -1;
        try {
            item = getDayGroup(groupPosition).getItem(childPosition);

            TimelineMessage m = item.getTimelineModel();

            int itemType = item.getItemType();

            //自定义消息数据
            if(itemType == 100 ){

                // Custom messages (code 100) take the row type from their attachment, so an
                // attachment type of 5 selects holder type 5. A null content, or a null attachment
                // type at the assignment below, throws and is caught.
                MarkResultItemModel.MsgAttach attach = m.getContent().getMsgAttach();
                if( attach!= null ){

                    type = attach.type;
                }
            } else {
                type = itemType;
            }
        } catch (Exception e) {

            // The error is only logged, and the row is still built.
            Log.d(TAG, Log.getStackTraceString(e));
        }

        // convertView is not reused; the holder comes from the factory for this type.
        BaseItemHolder holder = createHolder(parent, type, item);

        // attach runs only for holders that are not yet ready, giving them the context before
        // binding.
        if (!holder.isReady()) {
            holder.attach(context);
        }

        holder.bindData(this, groupPosition, childPosition, item, isLastChild);
        holder.setListener(listener);

        return holder.getItemView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return false;
    }

    private View bindGroupView(View headView, boolean isExpand, int groupPosition) {


        return createGroupView(headView, isExpand, groupPosition);
    }


    /**
     * 创建组view
     */
    protected View createGroupView(View headView, boolean isExpand, int groupPosition) {

        ItemViews holder;
        // Reuses a recycled header and its ItemViews tag when one is passed in; otherwise inflates
        // the header and looks up its arrow, date, point and divider views once.
        if (headView == null) {
            headView = LayoutInflater.from(context).inflate(R.layout.time_line_group_item_head, null);
            holder = new ItemViews();

            holder.moreView = (ImageView) headView.findViewById(R.id.iv_arrow);

            //时间
            holder.titleView = (TextView) headView.findViewById(R.id.tv_date);
            holder.avatarView = (ImageView) headView.findViewById(R.id.iv_round);
            //分割线
            holder.badgeView = (ImageView) headView.findViewById(R.id.iv_read_line);
            headView.setTag(holder);
        } else {
            holder = (ItemViews) headView.getTag();
        }

        DayGroup item = dayGroups.get(groupPosition);
        // Today shows the today string. Any date before the current year falls under one label
        // built from the current year minus one. Other dates in this year show as month-day in the
        // default time zone.
        if (TimeFormatter.isToday(item.getTimestamp())) {
            holder.titleView.setText(R.string.time_line_today);
        } else if (TimeFormatter.isBeforeThisYear(item.getTimestamp())) {
            int y = Calendar.getInstance().get(Calendar.YEAR);
            holder.titleView.setText((y - 1) + "年及以前");
        } else {

            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            holder.titleView.setText(sdf.format(new Date(item.getTimestamp())));
        }

        if (isExpand) {

            holder.moreView.setImageResource(R.drawable.time_line_mark_icon_up);

        } else {
            //箭头
            holder.moreView.setImageResource(R.drawable.time_line_mark_icon_down);
        }

        // The first header hides its divider with INVISIBLE, which keeps its space in the layout;
        // later headers show the grey line.
        if (groupPosition == 0) {
            //第一个组头  分割线不显示
            holder.badgeView.setVisibility(View.INVISIBLE);

        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setImageResource(R.drawable.time_line_team_mark_time_grey_line);
        }

        //点
        holder.avatarView.setImageResource(R.drawable.time_line_sjz_ic_point);

        return headView;
    }


    /**
     * 获取组数据
     */
    public DayGroup getDayGroup(int groupPosition) {

        // A null list gives a new empty group rather than null; a position outside the list
        // throws.
        if (dayGroups != null) {

            return dayGroups.get(groupPosition);
        }
        return new DayGroup();
    }

    /**
     * 获取子数据
     */
    public ItemData getChildItem(int groupPosition, int childPosition) {
        // A null list or null group gives a new empty MessageEntry, whose item type is -1.
        if (dayGroups == null) {

            return new MessageEntry();
        }

        if (dayGroups.get(groupPosition) == null) {

            return new MessageEntry();
        }

        return dayGroups.get(groupPosition).getItem(childPosition);

    }

    /**
     * 获取所有组数据
     */
    public List<DayGroup> getDayGroups() {
        // Returns the adapter's own list, so changes made to it appear once the adapter is
        // notified.
        return dayGroups;
    }

    /**
     * 设置标签编辑监听器
     */
    public void setMarkTagsListener(MarkTagsListener listener) {
        this.listener = listener;
    }
}
