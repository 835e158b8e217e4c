/*
 * Lists contacts found by search, each row with a phone icon that dials the contact when dialing
 * is possible. getView reuses or inflates a contact row, and bindPhoneItem then sets up the icon
 * and the divider. The shared bindBuddy fills in the name, position, department and the matching
 * numbers. Entries are read as SearchItem objects, and only contact-type entries get a bound row.
 */
package com.ixvelor.sfim.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.search.model.SearchItem;
import com.ixvelor.sfim.utils.CallUtils;

import java.util.List;

public class ContactPhoneSearchAdapter extends SearchBaseAdapter {
    protected Context context;
    private List<Buddy> buddies;

    public ContactPhoneSearchAdapter(Context context, List buddies) {
        super(context);
        this.context = context;
        this.buddies = buddies;
    }

    private void bindPhoneItem(int position, SearchItem item, SearchViewHolder holder) {
        final Buddy buddy = item.getBuddy();
        holder.phoneIcon.setVisibility(View.VISIBLE);

        // Computed once at bind time and captured by the click listener, so the icon image and the
        // click behaviour always agree within one binding.
        final boolean dialable = CallUtils.canDial(buddy);
        if (dialable) {
            holder.phoneIcon.setImageResource(R.drawable.icon_search_phone_enable_selector);
        } else {
            holder.phoneIcon.setImageResource(R.drawable.icon_search_phone_disable_selector);
        }
        // The listener is replaced on every bind, so a recycled row never dials the contact it
        // showed before. A tap on a disabled icon does nothing.
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialable) {
                    // Records a tap event, tagged with the search screen as its source, before
                    // dialing.
                    Analytics.onEventParam("tel_tap", "src", "srch_tap");
                    CallUtils.dialBuddy(buddy, context);
                }
            }
        });
        applyDividerMargin(context, position, holder.splitLine);
        super.bindBuddy(item, holder);
    }

    @Override
    public int getCount() {
        if (buddies == null) {
            return 0;
        }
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
        SearchItem item = (SearchItem) getItem(position);
        if (item.getType() == SearchItem.Type.BUDDY) {
            //优化ViewHolder
            View view = convertView;
            SearchViewHolder viewHolder = null;
            if (view == null ||
                    (view.getTag() == null) ||
                    !(view.getTag() instanceof SearchViewHolder)) {
                view = LayoutInflater.from(context).inflate(R.layout.item_search_contact, parent, false);
                viewHolder = new SearchViewHolder(view);
            } else {
                viewHolder = (SearchViewHolder) view.getTag();
            }
            //数据绑定
            bindPhoneItem(position, item, viewHolder);
            return view;
        }
        // Entries of any other type get the recycled view back without binding.
        return convertView;
    }
}
