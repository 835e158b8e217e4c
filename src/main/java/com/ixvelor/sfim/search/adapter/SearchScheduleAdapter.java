/*
 * Adapts a list of ScheduleItem search results to list rows showing a title, an abstract and a
 * time. Each row's view holder is reused through the view tag.
 */
package com.ixvelor.sfim.search.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.search.model.ScheduleItem;

import java.util.List;

public class SearchScheduleAdapter extends SearchBaseAdapter {

    private LayoutInflater inflater;
    private List<ScheduleItem> items;
    private Context context;
    private String logTag = "SearchScheduleAdapter";

    public SearchScheduleAdapter(Context context, List<ScheduleItem> data) {
        super(context);
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder scheduleViewHolder;
        // A recycled row is reused only when it carries the holder set by the ScheduleViewHolder
        // constructor; otherwise a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.search_schedule_list_item, parent, false);
            scheduleViewHolder = new ScheduleViewHolder(convertView);
        } else {
            scheduleViewHolder = (ScheduleViewHolder) convertView.getTag();
        }
        ScheduleItem item = items.get(position);
        bindItem(item, scheduleViewHolder);
        return convertView;
    }

    private void bindItem(ScheduleItem item, ScheduleViewHolder viewHolder) {
        try {
            // The title and abstract are rendered as HTML, so any markup in them is shown
            // formatted. If any step throws, the exception is logged and the fields not yet set
            // keep whatever text the recycled row last showed.
            viewHolder.titleView.setText(Html.fromHtml(item.getTitle()));
            viewHolder.abstractView.setText(Html.fromHtml(item.getAbstractContent()));
            viewHolder.timeView.setText(item.getTime());
        } catch (Exception ex) {
            LogUtil.error(logTag, Log.getStackTraceString(ex));
        }
    }

    private static class ScheduleViewHolder {
        private View rootView;
        private TextView titleView;
        private TextView abstractView; // 内容摘要
        private TextView timeView;

        ScheduleViewHolder(View scheduleView) {
            rootView = scheduleView.findViewById(R.id.root);
            titleView = (TextView) scheduleView.findViewById(R.id.tv_title);
            abstractView = (TextView) scheduleView.findViewById(R.id.tv_abstract_content);
            timeView = (TextView) scheduleView.findViewById(R.id.tv_time);
            // Storing the holder as the view's tag is what lets getView reuse the row.
            scheduleView.setTag(this);
        }
    }
}
