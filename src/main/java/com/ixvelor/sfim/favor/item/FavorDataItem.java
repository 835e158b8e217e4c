/*
 * Wraps one favorite bean as an item and derives its ItemTypes.FavorTypes code from the bean's
 * concrete class. It also carries two public mutable playback fields.
 */
package com.ixvelor.sfim.favor.item;

import com.ixvelor.sfim.favor.bean.FavorArticleBean;
import com.ixvelor.sfim.favor.bean.FavorAudioBean;
import com.ixvelor.sfim.favor.bean.FavorChatLogBean;
import com.ixvelor.sfim.favor.bean.FavorPictureBean;
import com.ixvelor.sfim.favor.bean.FavorStrategy;
import com.ixvelor.sfim.favor.bean.FavorSubscriptionBean;
import com.ixvelor.sfim.favor.bean.FavorSummaryBean;
import com.ixvelor.sfim.favor.bean.FavorTextBean;

/**
 * 消息收藏的数据结构
 */
public class FavorDataItem extends AbsFavorItem {

    /**
     * Public, and also settable through setmFavorBean, so the reported item type can change
     * between calls. It may be null, which both getFavorId and getItemType tolerate.
     */
    public FavorStrategy mFavorBean;
    public long progress;              //音频播放进度
    public boolean isPlay = false;     //音频正在播放标识

    public FavorDataItem(FavorStrategy mFavorBean) {
        this.mFavorBean = mFavorBean;
    }

    public String getFavorId() {
        // A missing bean yields an empty string rather than null, though a present bean can still
        // return a null favorId.
        if(null == mFavorBean){
            return "";
        }
        return mFavorBean.getFavorId();
    }

    @Override
    public int getItemType() {
        if (mFavorBean == null) {
            return ItemTypes.INVALID;
        }

        // Recomputed on each call from the current bean. The bean classes are siblings under
        // FavorBaseBean, so branch order does not change the result. For example, a
        // FavorPictureBean returns PICTURE, 196610, while any other FavorStrategy implementation
        // falls through to INVALID.
        if (mFavorBean instanceof FavorTextBean) {
            return ItemTypes.FavorTypes.TEXT;
        } else if (mFavorBean instanceof FavorPictureBean) {
            return ItemTypes.FavorTypes.PICTURE;
        } else if (mFavorBean instanceof FavorAudioBean) {
            return ItemTypes.FavorTypes.AUDIO;
        } else if (mFavorBean instanceof FavorArticleBean) {
            return ItemTypes.FavorTypes.ARTICLE;
        } else if (mFavorBean instanceof FavorSubscriptionBean) {
            return ItemTypes.FavorTypes.SUBSCRIPTION;
        } else if (mFavorBean instanceof FavorSummaryBean) {
            return ItemTypes.FavorTypes.MEETING_SUMMARY;
        } else if (mFavorBean instanceof FavorChatLogBean) {
            return ItemTypes.FavorTypes.CHAT_LOG;
        }
        return ItemTypes.INVALID;
    }

    public FavorStrategy getmFavorBean() {
        return mFavorBean;
    }

    public void setmFavorBean(FavorStrategy mFavorBean) {
        this.mFavorBean = mFavorBean;
    }

    @Override
    public String toString() {
        return getClass() +
                "FavorDataItem{" +
                "mFavorBean=" + mFavorBean +
                ", progress=" + progress +
                ", isPlay=" + isPlay +
                '}';
    }
}
