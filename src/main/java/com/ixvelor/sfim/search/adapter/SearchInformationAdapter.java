/*
 * Lists information search results, each row showing a title and an abstract rendered from HTML
 * markup plus a time string. getView reuses any recycled view that has a tag, otherwise inflates
 * search_information_list_item, and then binds the entry at that position. The base adapter's
 * keywords are not used here, so any styling comes from the markup in the item text.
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
import com.ixvelor.sfim.search.model.InfoItem;

import java.util.List;

public class SearchInformationAdapter extends SearchBaseAdapter {

    private Context context;
    private List<InfoItem> infos;
    private LayoutInflater inflater;

    public SearchInformationAdapter(Context context, List<InfoItem> items) {
        super(context);
        this.context = context;
        this.infos = items;
        inflater = LayoutInflater.from(context);
    }

    private void bindInformation(InfoItem info, SearchInformationViewHolder viewHolder) {
        // Any exception during binding is logged, and fields not yet set keep the values they had
        // before.
        try {
            // Html.fromHtml turns tags into styled spans, so bold or font-colour markup shows as
            // styling instead of raw text.
            viewHolder.title.setText(Html.fromHtml(info.getTitle()));
            viewHolder.abstractContent.setText(Html.fromHtml(info.getAbstractContent()));
            viewHolder.time.setText(info.getTime());
        } catch (Exception e) {
            LogUtil.error("SearchMicroServiceAdapter", Log.getStackTraceString(e));
        }
    }

    @Override
    public int getCount() {
        if (infos == null) {
            return 0;
        }
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SearchInformationViewHolder viewHolder = null;
        // This list has a single row type, so any tagged recycled view is taken to hold this
        // adapter's holder.
        if (view == null ||
                (view.getTag() == null)) {
            view = inflater.inflate(R.layout.search_information_list_item, parent, false);
            viewHolder = new SearchInformationViewHolder(view);
        } else {
            viewHolder = (SearchInformationViewHolder) view.getTag();
        }
        //数据绑定
        bindInformation(infos.get(position), viewHolder);
        return view;
    }

    /**
     * Caches the row's views and stores itself as the view's tag.
     */
    private static class SearchInformationViewHolder {
        private View root;
        private TextView title;
        private TextView abstractContent;
        private TextView time;

        SearchInformationViewHolder(View convertView) {
            root = convertView.findViewById(R.id.root);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            abstractContent = (TextView) convertView.findViewById(R.id.tv_abstract_content);
            time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(this);
        }
    }
}
