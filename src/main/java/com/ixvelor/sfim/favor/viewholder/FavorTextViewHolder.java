/*
 * Binds a favorited text message onto a recycled row: avatar, highlighted name, formatted favor
 * date and the message body. initViews must run before refreshItem, which writes through the four
 * view fields it assigns. refreshItem casts the item's bean to FavorTextBean. Unlike the other
 * holders here, it loads the avatar by the message's sender account instead of a URL, and it
 * passes the body through the adapter's highlight-and-face method rather than plain highlighting.
 * Click and long click are then rewired to report the bound position to the adapter's listener.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.RoundImageViewWithBorder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.bean.FavorTextBean;
import com.ixvelor.sfim.favor.item.FavorDataItem;

public class FavorTextViewHolder extends AbsFavorViewHolder<FavorDataItem> {

    private RoundImageViewWithBorder mFavorAvatarIV;
    private TextView mFavorNameTV;
    private TextView mFavorTextTV;
    private TextView mFavorDateTV;

    public FavorTextViewHolder(View convertView) {
        super(convertView);
    }

    @Override
    public void initViews() {
        mFavorAvatarIV = (RoundImageViewWithBorder) mConvertView.findViewById(R.id.favor_avatar);
        mFavorNameTV = (TextView) mConvertView.findViewById(R.id.favor_name);
        mFavorDateTV = (TextView) mConvertView.findViewById(R.id.favor_date);
        mFavorTextTV = (TextView) mConvertView.findViewById(R.id.favor_text);
    }


    @Override
    public void refreshItem(final FavorDataAdapter adapter, final int position, FavorDataItem item) {

        // Throws ClassCastException if the item holds a bean that is not a text bean.
        FavorTextBean mFavorBean = (FavorTextBean) item.mFavorBean;
        //SDK头像特殊
        //头像加载
        PickerImageLoader.loadCachedAvatar(mFavorBean.getMessageFromAccount(), mFavorAvatarIV);

        mFavorNameTV.setText(adapter.highLightText(mFavorBean.getHeadName()));
        mFavorDateTV.setText(TimeUtils.getTimeShowString(mFavorBean.getFavorDate(), true));
        mFavorTextTV.setText(adapter.hightLightTextAndFace(mFavorBean.getTextContent()));

        // Replaced on every refresh so the position stays that of the item now shown in the
        // recycled row.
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
                    // Returning true consumes the long press so it goes no further.
                    return true;
                } else {
                    return false;
                }

            }
        });

    }

}
