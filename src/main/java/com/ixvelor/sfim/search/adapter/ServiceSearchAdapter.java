/*
 * Lists services found by search, each entry a JSON object with a name, logo location and extra
 * fields held in a nested JSON string. getView reuses or inflates a row from getItemLayoutId,
 * calls bindItem, and then wires a click on the row root to the listener with the row's position.
 * Subclasses swap the layout and extend bindItem. Names are highlighted with the single keyword
 * set through setKeyword, not with the base adapter's keyword array.
 */
package com.ixvelor.sfim.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.main.adapter.ServiceListAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ServiceSearchAdapter extends SearchBaseAdapter {
    protected Context context;
    private List<JSONObject> items;
    private LayoutInflater inflater;
    private ServiceListAdapter.ServiceActionListener listener;
    /**
     * The single term coloured in service names. Null or empty means no highlight.
     */
    private String keyword;

    public ServiceSearchAdapter(Context context, List<JSONObject> items, ServiceListAdapter.ServiceActionListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the text with a copy of origin in which each literal occurrence of the keyword is
     * red. For example, "Mail Center" with "Ma" gets a red span at 0–2. With no keyword, the plain
     * text already set stays as it is.
     */
    private void highlightKeyword(TextView textView, String origin, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        SpannableString style = new SpannableString(origin);
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        Matcher matcher = pattern.matcher(style);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            style.setSpan(new ForegroundColorSpan(Color.RED),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(style);
    }

    private void bindService(JSONObject info, ServiceViewHolder viewHolder) {
        try {
            // optString returns an empty string for a missing key, so absent fields show as empty
            // text instead of failing.
            String name = info.optString("sysname");
            String host = info.optString("host");
            String smallpicfile = info.optString("smallpicfile");
            String extend1 = info.optString("extend1");
            // A missing or empty extend1 is treated as an empty object. A non-empty extend1 must be
            // valid JSON. If it is not, the constructor throws before any view is set, and the row
            // keeps stale content.
            JSONObject extendJ = TextUtils.isEmpty(extend1) ? new JSONObject() : new JSONObject(extend1);
            String addStatus = extendJ.optString("addstatus");
            String permission = extendJ.optString("permission");
            String intro = extendJ.optString("intro");
            String userCount = extendJ.optString("usercount");

            // The plain name is set first so it still shows when no keyword is set. The highlight
            // call then overwrites it with a coloured copy.
            viewHolder.name.setText(name);
            highlightKeyword(viewHolder.name, name, keyword);
            viewHolder.intro.setText(intro);
            // The host and the file path are joined directly with no separator added, so the host
            // value must end where the path begins.
            PickerImageLoader.loadServiceDefault(host + smallpicfile, viewHolder.logo);
        } catch (Exception e) {
            LogUtil.error("SearchMicroServiceAdapter", Log.getStackTraceString(e));
        }
    }

    protected int getItemLayoutId() {
        return R.layout.search_service_list_item;
    }

    /**
     * Hook for subclasses, which call it first and then add their own binding.
     */
    protected void bindItem(int position, ServiceViewHolder viewHolder) {
        bindService(items.get(position), viewHolder);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ServiceViewHolder viewHolder = null;
        if (view == null ||
                (view.getTag() == null)) {
            view = inflater.inflate(getItemLayoutId(), parent, false);
            viewHolder = new ServiceViewHolder(view);
        } else {
            viewHolder = (ServiceViewHolder) view.getTag();
        }
        //数据绑定
        bindItem(position, viewHolder);
        // The listener is reset on every bind, so a recycled row reports the position it shows now
        // and not the one it showed before.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(position);
            }
        });
        return view;
    }

    /**
     * Holder for service rows that stores itself as the view's tag. splitLine is used only by
     * subclasses that set divider margins.
     */
    static class ServiceViewHolder {
        View root;
        TextView name;
        ImageView logo;
        TextView intro;
        View splitLine;

        ServiceViewHolder(View convertView) {
            root = convertView.findViewById(R.id.root);
            name = (TextView) convertView.findViewById(R.id.service_name);
            logo = (ImageView) convertView.findViewById(R.id.service_logo);
            intro = (TextView) convertView.findViewById(R.id.service_intro);
            splitLine = convertView.findViewById(R.id.view_search_split_line);
            convertView.setTag(this);
        }
    }
}
