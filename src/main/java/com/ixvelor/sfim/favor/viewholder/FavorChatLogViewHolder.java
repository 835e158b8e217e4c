/*
 * Binds a favorited chat-log row: a team or personal avatar, a highlighted name, the favor date,
 * and a preview of the merged messages. The preview has one inflated line per message, showing the
 * sender name and text. Messages stop being added once an estimated line count reaches
 * MAX_LINECOUNT; each message counts as one or two lines, based on a character-width guess. Taps
 * and long presses go to the adapter's listener with the row position.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import evvirel.commons.util.DensityUtils;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.RoundImageViewWithBorder;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.bean.FavorChatLogBean;
import com.ixvelor.sfim.favor.item.FavorDataItem;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.session.helper.MessageHelper;

import java.util.List;

public class FavorChatLogViewHolder extends AbsFavorViewHolder<FavorDataItem> {
    private RoundImageViewWithBorder mFavorAvatarIV;
    private TextView mFavorNameTV;
    private TextView mFavorDateTV;
    private LinearLayout mChatlogOutlineView;

    /**
     * Running estimate of preview lines; it is reset at the start of each refreshChatOutlineView
     * and raised by getSingleOutlineView.
     */
    private int mCurTotalLineCount;
    private static final int CHATLOG_TEXTSIZE = 13;
    private static final int MAX_LINECOUNT = 4;
    /**
     * Horizontal space in dp that is subtracted from the screen width when estimating room for
     * preview text.
     */
    private static final int ITEM_PADDING = 32;

    public FavorChatLogViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        mFavorAvatarIV = (RoundImageViewWithBorder) mConvertView.findViewById(R.id.favor_avatar);
        mFavorNameTV = (TextView) mConvertView.findViewById(R.id.favor_name);
        mFavorDateTV = (TextView) mConvertView.findViewById(R.id.favor_date);
        mChatlogOutlineView = (LinearLayout) mConvertView.findViewById(R.id.layout_chatlog_outline);

    }

    @Override
    public void refreshItem(final FavorDataAdapter adapter, final int position, FavorDataItem item) {
        FavorChatLogBean bean = (FavorChatLogBean) item.mFavorBean;
        // Team favorites use the team icon loader; all others use the default avatar loader.
        if (bean.isShowTeamAvatar()) {
            PickerImageLoader.loadTeamIcon(bean.getHeadAvatarUrl(), mFavorAvatarIV);
        } else {
            PickerImageLoader.loadAvatarDefault(bean.getHeadAvatarUrl(), mFavorAvatarIV);
        }
        mFavorNameTV.setText(adapter.highLightText(bean.getHeadName()));
        mFavorDateTV.setText(TimeUtils.getTimeShowString(bean.getFavorDate(), true));
        refreshChatOutlineView(adapter, bean.getChatLogData());
        mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.mListener != null){
                    adapter.mListener.onFavorClick(position, mConvertView);
                }
            }
        });
        mConvertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapter != null && adapter.mListener != null){
                    adapter.mListener.onFavorLongClick(position, mConvertView);
                    return true;
                }
                return false;
            }
        });
    }

    private void refreshChatOutlineView(FavorDataAdapter adapter, MergedMsgBean chatlogData) {
        // Old preview lines are cleared first, because a recycled holder still has the views added
        // for its previous item.
        mChatlogOutlineView.removeAllViews();

        mCurTotalLineCount = 0;

        if(null == chatlogData) {
            return;
        }

        List<MergeItemBase> contents = chatlogData.getContent();
        if(null == contents || 0 == contents.size()) {
            return;
        }

        int contentsSize = contents.size();
        for(int i = 0; i < contentsSize; i ++) {
            // The limit is checked before each message, so the last message added can push the
            // count past it. For example, at 3 lines a two-line message brings it to 5.
            if(mCurTotalLineCount >= MAX_LINECOUNT) {
                return;
            }

            View view = getSingleOutlineView(adapter, contents.get(i));
            // A null entry is skipped without using any of the line budget.
            if(null == view) {
                continue;
            }

            mChatlogOutlineView.addView(view);
        }
    }

    private View getSingleOutlineView(FavorDataAdapter adapter, MergeItemBase item)
    {
        if(null == item) {
            return null;
        }

        View hisItem = LayoutInflater.from(mContext).inflate(R.layout.favor_chatlog_single_item, null);

        TextView tv_chat_fromname =  (TextView)hisItem.findViewById(R.id.tv_chat_fromname);
        TextView tv_chat_outline =  (TextView)hisItem.findViewById(R.id.tv_chat_outline);

        // The full-width colon follows the display name and counts toward the width estimate.
        String fromName = BuddyManager.getInstance().getDisplayName(item.getFromAccount()) + "：";
        String outline = MessageHelper.getMessageText(item);

        tv_chat_fromname.setText(adapter.highLightText(fromName));
        // Once the count reaches 3 or more, the text is forced onto a single line, so the last
        // preview entry stays short.
        if(mCurTotalLineCount >= MAX_LINECOUNT - 1) {
            tv_chat_outline.setSingleLine(true);
        }

        tv_chat_outline.setText(adapter.hightLightTextAndFace(outline));

        // estimate whether the entry fits in one line of the item
        int screenWidth = ScreenUtil.getScreenWidth();
        int totalView_Width = screenWidth - DensityUtils.dip2px(mContext, ITEM_PADDING);
        int fontWidth = DensityUtils.sp2px(mContext, CHATLOG_TEXTSIZE);
        // Treats every character as one font size wide. For example, with 1080 px of room and 39
        // px per character, 27 characters fit. A name plus text of 20 characters then counts as
        // one line, and 40 characters count as two.
        if((totalView_Width / fontWidth) >= (fromName.length() + outline.length())) {
            mCurTotalLineCount += 1;
        } else {
            mCurTotalLineCount += 2;
        }



        return hisItem;
    }

}
