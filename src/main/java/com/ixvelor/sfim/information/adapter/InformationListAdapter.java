/*
 * Feeds a ListView of information accounts in which each row shows an avatar, name, latest message
 * title, unread dot and disabled notice. Every view type uses the same layout, and isTop only
 * chooses the background. Each row's holder is stored as the view's tag and read back when a
 * convert view is reused.
 */
package com.ixvelor.sfim.information.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.information.model.InformationItemWrapper;

import java.util.List;

public class InformationListAdapter extends BaseAdapter {

    private Context context;
    private List<InformationItemWrapper> items;
    private InformationType type;

    public InformationListAdapter(Context context, List<InformationItemWrapper> items, InformationType type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public int getCount() {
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

    /**
     * High priority takes precedence over top, so an item that is both gets type 2. Returned
     * values from 0 to 2 must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        InformationItemWrapper item = items.get(position);
        if (item.isHighPriority()) {
            return 2;
        } else if (item.isTop()) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            // The holder's constructor stores itself as the tag, which the else branch reads back.
            convertView = View.inflate(context, R.layout.information_list_item, null);
            holder = new ItemViewHolder(convertView);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        InformationItemWrapper item = items.get(position);
        // Set on every bind because a reused view still has the previous row's background.
        if (item.isTop()) {
            convertView.setBackgroundResource(R.drawable.list_item_bg_sticky_selecter);
        } else {
            convertView.setBackgroundResource(R.drawable.list_item_bg_selecter);
        }

        PickerImageLoader.loadInformationImage(item.getAvatarUrl(), holder.avatar);

        holder.nameText.setText(item.getInformationName());
        // An empty or null title falls back to a thank-you line built from the account name, and
        // the text is the same for either type.
        if (TextUtils.isEmpty(item.getMessageTitle())) {
            if (type == InformationType.OFFICEACCOUNT) {
                holder.messageText.setText("感谢您关注" + item.getInformationName());
            } else {
                holder.messageText.setText("感谢您关注" + item.getInformationName());
            }

        } else {
            holder.messageText.setText(item.getMessageTitle());
        }


        // Both tips are set on every bind so a reused view never shows the previous row's state.
        if (!item.isUnreadStatus()) {
            holder.unreadTip.setVisibility(View.GONE);
        } else {
            holder.unreadTip.setVisibility(View.VISIBLE);
        }


        if (item.isOutOfUse()) {
            holder.banTip.setVisibility(View.VISIBLE);
        } else {
            holder.banTip.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ItemViewHolder {
        XCRoundImageView avatar;
        ImageView unreadTip;
        TextView nameText;
        TextView messageText;
        TextView banTip;

        /**
         * Looks up each child view once and attaches itself to the row view as its tag.
         */
        public ItemViewHolder(View v) {
            avatar = (XCRoundImageView) v.findViewById(R.id.information_imghead);
            unreadTip = (ImageView) v.findViewById(R.id.information_unread_number_tip);
            nameText = (TextView) v.findViewById(R.id.information_list_name);
            messageText = (TextView) v.findViewById(R.id.information_message);
            banTip = (TextView) v.findViewById(R.id.ban_tip);
            v.setTag(this);
        }
    }

    public enum InformationType {
        OFFICEACCOUNT,
        SUBSCRIPTIONS

    }

}
