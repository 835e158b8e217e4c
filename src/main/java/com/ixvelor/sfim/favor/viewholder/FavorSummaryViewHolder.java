/*
 * Binds a favorited meeting summary onto a recycled row: a header of avatar, highlighted name and
 * formatted favor date, followed by the meeting title and start time. initViews must be called
 * before refreshItem, whose writes go through the five view fields initViews assigns. refreshItem
 * casts the item's bean to FavorSummaryBean and fills the views. It then rewires click and long
 * click so they report the bound position to the adapter's listener.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.RoundImageViewWithBorder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.bean.FavorSummaryBean;
import com.ixvelor.sfim.favor.item.FavorDataItem;

public class FavorSummaryViewHolder extends AbsFavorViewHolder<FavorDataItem> {

    private RoundImageViewWithBorder mFavorAvatarIV;
    private TextView mFavorNameTV;
    private TextView mFavorDateTV;
    /**
     * Meeting fields, found under the favor_meeting_title and favor_meeting_starttime ids.
     */
    private TextView mMeetingTitleTV;
    private TextView mMeetingStartTimeTV;

    public FavorSummaryViewHolder(View convertView) {
        super(convertView);
    }


    @Override
    public void initViews() {
        mFavorAvatarIV = (RoundImageViewWithBorder) mConvertView.findViewById(R.id.favor_avatar);
        mFavorNameTV = (TextView) mConvertView.findViewById(R.id.favor_name);
        mFavorDateTV = (TextView) mConvertView.findViewById(R.id.favor_date);

        mMeetingTitleTV = (TextView) mConvertView.findViewById(R.id.favor_meeting_title);
        mMeetingStartTimeTV = (TextView) mConvertView.findViewById(R.id.favor_meeting_starttime);

    }

    @Override
    public void refreshItem(final FavorDataAdapter adapter, final int position, FavorDataItem item) {
        // Throws ClassCastException if the item carries another bean type, so only summary items
        // may reach this holder.
        FavorSummaryBean mFavorBean = (FavorSummaryBean) item.mFavorBean;

        PickerImageLoader.loadFavoriteBackground(mFavorBean.getHeadAvatarUrl(), mFavorAvatarIV);
        mFavorNameTV.setText(adapter.highLightText(mFavorBean.getHeadName()));
        // The favor date goes through TimeUtils, while the meeting start time below is set exactly
        // as the bean returns it, with no formatting or highlighting; the meeting title is
        // highlighted like the name.
        mFavorDateTV.setText(TimeUtils.getTimeShowString(mFavorBean.getFavorDate(), true));

        //会议主题
        mMeetingTitleTV.setText(adapter.highLightText(mFavorBean.getMeetingTitle()));
        //会议时间
        mMeetingStartTimeTV.setText(mFavorBean.getMeetingStartTime());

        // Rebound on every refresh so the captured position follows row recycling instead of
        // pointing at an item the row showed earlier.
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
                    // Consumes the long press only when a listener received it.
                    return true;
                } else {
                    return false;
                }

            }
        });

    }
}
