/*
 * Binds one favorited picture entry of the favorites list onto a recycled row view. initViews
 * looks up the avatar, name, date and picture views in mConvertView, and refreshItem must come
 * after it because it writes through those fields for each item. refreshItem reads a
 * FavorPictureBean out of the item and fills the header with the highlighted name and formatted
 * favor date. It then loads the picture and rewires click and long click so they report the bound
 * position to the adapter's listener.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.RoundImageViewWithBorder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.bean.FavorPictureBean;
import com.ixvelor.sfim.favor.item.FavorDataItem;

public class FavorPictureViewHolder extends AbsFavorViewHolder<FavorDataItem> {

    private RoundImageViewWithBorder mFavorAvatarIV;
    private TextView mFavorNameTV;
    private TextView mFavorDateTV;

    private ImageView mFavorPictureIV;


    public FavorPictureViewHolder(View convertView) {
        super(convertView);
    }

    @Override
    public void initViews() {
        mFavorAvatarIV = (RoundImageViewWithBorder) mConvertView.findViewById(R.id.favor_avatar);
        mFavorNameTV = (TextView) mConvertView.findViewById(R.id.favor_name);
        mFavorDateTV = (TextView) mConvertView.findViewById(R.id.favor_date);
        mFavorPictureIV = (ImageView) mConvertView.findViewById(R.id.favor_picture);

    }

    @Override
    public void refreshItem(final FavorDataAdapter adapter, final int position, FavorDataItem item) {
        // The cast throws ClassCastException if the item's bean is not a picture bean, so only
        // picture items may be handed to this holder.
        FavorPictureBean mFavorBean = (FavorPictureBean) item.mFavorBean;

        PickerImageLoader.loadAvatarDefault(mFavorBean.getHeadAvatarUrl(), mFavorAvatarIV);
        mFavorNameTV.setText(adapter.highLightText(mFavorBean.getHeadName()));
        mFavorDateTV.setText(TimeUtils.getTimeShowString(mFavorBean.getFavorDate(), true));

        PickerImageLoader.loadArticleImage(mFavorBean.getPictureUrl(), mFavorPictureIV);

        // Set again on every refresh so the captured position matches the item now shown; the new
        // listener replaces the one left from the row's earlier item.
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
                    // Returning true consumes the long press; returning false when no listener is
                    // set leaves it unhandled.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


}
