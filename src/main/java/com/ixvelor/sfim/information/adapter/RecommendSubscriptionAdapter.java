/*
 * Lists recommended subscriptions in a list view, with one row per InformationBean showing avatar,
 * name and a checkbox that reflects whether it is followed. Rows are recycled: the view holder is
 * stored as the view's tag on first inflation and read back on reuse. Tapping a row only reports
 * its position to the listener; the caller updates the bean and refreshes the list.
 */
package com.ixvelor.sfim.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.information.model.InformationBean;

import java.util.List;

/**
 * 推荐订阅号Adapter
 */
public class RecommendSubscriptionAdapter extends BaseAdapter {

    private Context context;
    private List<InformationBean> beans;
    private OnSubscribeClickListener listener;

    public RecommendSubscriptionAdapter(Context context, List<InformationBean> beans, OnSubscribeClickListener listener) {
        this.context = context;
        this.beans = beans;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecommendSubscriptionAdapter.SubscriptionViewHolder holder;
        // On the first inflation the holder's constructor sets itself as the view's tag, which the
        // else branch relies on when the view is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_subscription_item, null);
            holder = new SubscriptionViewHolder(convertView);
        } else {
            holder = (SubscriptionViewHolder) convertView.getTag();
        }
        InformationBean bean = beans.get(position);
        PickerImageLoader.loadFavoriteBackground(bean.getHeadImgUrl(), holder.avatarView);
        holder.nameView.setText(bean.getName());
        holder.checkView.setImageResource(bean.isFollowed() ? R.drawable.g_checkbox_checked_green : R.drawable.g_checkbox_unchecked);
        // The click listener is replaced on every call, so a recycled view reports its current
        // position and not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case taps do nothing.
                if (listener != null) {
                    listener.onSubscribeClick(position);
                }
            }
        });
        return convertView;
    }

    class SubscriptionViewHolder {
        XCRoundImageView avatarView;
        ImageView checkView;
        TextView nameView;

        public SubscriptionViewHolder(View view) {
            avatarView = (XCRoundImageView) view.findViewById(R.id.subscribe_avatar);
            checkView = (ImageView) view.findViewById(R.id.subscribe_check);
            nameView = (TextView) view.findViewById(R.id.subscribe_name);
            view.setTag(this);
        }
    }

    public interface OnSubscribeClickListener {
        void onSubscribeClick(int position);
    }
}
