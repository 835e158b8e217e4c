/*
 * Binds an article favorite row. It loads the favoriter's avatar, shows the name and article title
 * through the adapter's highlighting, shows a formatted favor date, and loads a thumbnail whose
 * host is rewritten first. Taps and long presses go to the adapter's listener along with the row
 * position.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.RoundImageViewWithBorder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.bean.FavorArticleBean;
import com.ixvelor.sfim.favor.item.FavorDataItem;
import com.ixvelor.sfim.information.dialog.InformationConverter;

public class FavorArticleViewHolder extends AbsFavorViewHolder<FavorDataItem> {
    private RoundImageViewWithBorder mFavorAvatarIV;
    private TextView mFavorNameTV;
    private TextView mFavorDateTV;
    private ImageView mArticleThumbIV;
    private TextView mArticleTitleTV;

    public FavorArticleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        mFavorAvatarIV = (RoundImageViewWithBorder) mConvertView.findViewById(R.id.favor_avatar);
        mFavorNameTV = (TextView) mConvertView.findViewById(R.id.favor_name);
        mFavorDateTV = (TextView) mConvertView.findViewById(R.id.favor_date);
        mArticleThumbIV = (ImageView) mConvertView.findViewById(R.id.favor_article_thumb);
        mArticleTitleTV = (TextView) mConvertView.findViewById(R.id.favor_article_title);
    }

    @Override
    public void refreshItem(final FavorDataAdapter adapter, final int position, FavorDataItem item) {
        // The cast assumes the adapter gave this holder an item whose bean is an article; any
        // other bean type throws ClassCastException here.
        FavorArticleBean bean = (FavorArticleBean) item.mFavorBean;
        PickerImageLoader.loadFavoriteBackground(bean.getHeadAvatarUrl(), mFavorAvatarIV);
        mFavorNameTV.setText(adapter.highLightText(bean.getHeadName()));
        mFavorDateTV.setText(TimeUtils.getTimeShowString(bean.getFavorDate(), true));
        // Only the thumbnail address goes through replaceServerHost before loading; the avatar URL
        // above is loaded as it is.
        String thumbUrl = InformationConverter.replaceServerHost(bean.getArticleThumb());
        // The cast requires that the context passed to init is an Activity; fav_infor_def_bg is
        // the placeholder for the thumbnail.
        PickerImageLoader.loadImage((Activity) mContext, thumbUrl, mArticleThumbIV, R.drawable.fav_infor_def_bg);
        mArticleTitleTV.setText(adapter.highLightText(bean.getArticleTitle()));
        // Both listeners are replaced on each bind, so the captured position and adapter belong to
        // the latest bind of this recycled row.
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
                // Returns true only when a listener received the press; otherwise it returns
                // false, so the view treats the long press as not consumed.
                if (adapter != null && adapter.mListener != null) {
                    adapter.mListener.onFavorLongClick(position, mConvertView);
                    return true;
                }
                return false;
            }
        });
    }

}
