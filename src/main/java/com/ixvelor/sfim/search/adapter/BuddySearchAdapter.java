/*
 * Shows a mixed list of search rows, where each entry is either a contact row or a section title,
 * and getView picks a layout for each entry by its type. Contact rows are filled by the inherited
 * bindBuddy, which highlights the keywords set on the base adapter. Title rows show the item's
 * title text. A recycled view is reused only when its tag holds the holder type the entry needs;
 * otherwise a fresh view is inflated.
 */
package com.ixvelor.sfim.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.search.model.SearchItem;

import java.util.List;

import evvirel.commons.util.Logger2;

public class BuddySearchAdapter extends SearchBaseAdapter {
    protected Context context;
    private List<Buddy> buddies;
    private LayoutInflater inflater;

    public BuddySearchAdapter(Context context, List buddies) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.buddies = buddies;

    }

    private void bindTitle(SearchItem item, TitleViewHolder viewHolder, int position) {
        // The top spacer is hidden on the first row so the list starts without a gap, while every
        // later title gets a gap above it to separate the sections.
        viewHolder.topMarginView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        viewHolder.title.setText(item.getTitle());
    }

    @Override
    public int getCount() {
        return buddies.size();
    }

    @Override
    public Object getItem(int position) {
        return buddies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchItem item = null;
        View view = convertView;
        try {
            item = (SearchItem) getItem(position);
            if (item.getType() == SearchItem.Type.BUDDY) {
                //优化ViewHolder
                SearchViewHolder viewHolder;
                // Both row types share one list, so a recycled view may belong to the other type.
                // Checking the tag's holder class keeps a title holder from being cast to a
                // contact holder.
                if (view == null ||
                        (view.getTag() == null) ||
                        !(view.getTag() instanceof SearchViewHolder)) {
                    view = inflater.inflate(R.layout.commoncontacts_search_item, parent, false);
                    viewHolder = new SearchViewHolder(view);
                } else {
                    viewHolder = (SearchViewHolder) view.getTag();
                }
                //数据绑定
                bindBuddy(item, viewHolder);
            } else if (item.getType() == SearchItem.Type.TITLE) {
                TitleViewHolder viewHolder;
                if (view == null ||
                        (view.getTag() == null) ||
                        !(view.getTag() instanceof TitleViewHolder)) {
                    view = inflater.inflate(R.layout.search_title_item, parent, false);
                    viewHolder = new TitleViewHolder(view);
                } else {
                    viewHolder = (TitleViewHolder) view.getTag();
                }
                //数据绑定
                bindTitle(item, viewHolder, position);
            }

        } catch (Exception e) {
            // Any exception while binding is logged and the view is still returned, possibly
            // unbound, so one bad entry does not break the whole list.
            Logger2.error(BuddySearchAdapter.class, "Exception.", e);

        }
        return view;
    }

    /**
     * Caches the title row's views and stores itself as the view's tag, which is what the
     * instanceof checks in getView look for.
     */
    static class TitleViewHolder {
        TextView title;
        View topMarginView;

        public TitleViewHolder(View view) {
            this.title = (TextView) view.findViewById(R.id.search_title);
            this.topMarginView = view.findViewById(R.id.search_top_margin_view);
            view.setTag(this);
        }
    }


}
