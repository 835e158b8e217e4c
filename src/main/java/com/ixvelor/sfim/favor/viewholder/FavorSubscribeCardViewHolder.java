/*
 * Binds a favorited subscription card onto a recycled row: a header with avatar, highlighted name
 * and formatted favor date, plus the card's source avatar and highlighted source name. initViews
 * must run first, since refreshItem writes through the five view fields it assigns. refreshItem
 * casts the item's bean to FavorSubscriptionBean and loads both avatars through the same loader
 * call. It then wires click and long click so they report the bound position to the adapter's
 * listener.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.RoundImageViewWithBorder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.bean.FavorSubscriptionBean;
import com.ixvelor.sfim.favor.item.FavorDataItem;

public class FavorSubscribeCardViewHolder extends AbsFavorViewHolder<FavorDataItem> {

    private RoundImageViewWithBorder mFavorAvatarIV;
    private TextView mFavorNameTV;
    private TextView mFavorDateTV;

    /**
     * Second avatar and name pair, filled from the bean's source fields rather than its header
     * fields.
     */
    private RoundImageViewWithBorder mSourceAvatarIV;
    private TextView mSourceNameTV;


    public FavorSubscribeCardViewHolder(View convertView) {
        super(convertView);
    }

    @Override
    public void initViews() {

        mFavorAvatarIV = (RoundImageViewWithBorder) mConvertView.findViewById(R.id.favor_avatar);
        mFavorNameTV = (TextView) mConvertView.findViewById(R.id.favor_name);
        mFavorDateTV = (TextView) mConvertView.findViewById(R.id.favor_date);

        mSourceAvatarIV = (RoundImageViewWithBorder) mConvertView.findViewById(R.id.favor_subscribe_avatar);
        mSourceNameTV = (TextView) mConvertView.findViewById(R.id.favor_subscribe_name);

    }

    @Override
    public void refreshItem(final FavorDataAdapter adapter, final int position, FavorDataItem item) {

        // Throws ClassCastException when the item holds any other bean type, so only subscription
        // items may be routed here.
        FavorSubscriptionBean mFavorBean = (FavorSubscriptionBean) item.mFavorBean;
        //头像加载
        PickerImageLoader.loadFavoriteBackground(mFavorBean.getHeadAvatarUrl(), mFavorAvatarIV);
        mFavorNameTV.setText(adapter.highLightText(mFavorBean.getHeadName()));
        mFavorDateTV.setText(TimeUtils.getTimeShowString(mFavorBean.getFavorDate(), true));

        // Loaded with loadFavoriteBackground like the header avatar, while the picture holder
        // loads its header avatar with loadAvatarDefault.
        PickerImageLoader.loadFavoriteBackground(mFavorBean.getSourceAvatarUrl(), mSourceAvatarIV);
        mSourceNameTV.setText(adapter.highLightText(mFavorBean.getSourceName()));

        // Replaced on each refresh so a recycled row reports the position of its current item, not
        // the one it showed before.
        mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.mListener != null) {
                    adapter.mListener.onFavorClick(position, mConvertView);
                }
            }
        });

        mConvertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapter != null && adapter.mListener != null) {
                    adapter.mListener.onFavorLongClick(position, mConvertView);
                    // True marks the long press as handled; false, when no listener is set, lets
                    // it pass on.
                    return true;
                } else {
                    return false;
                }
            }
        });


    }


}
