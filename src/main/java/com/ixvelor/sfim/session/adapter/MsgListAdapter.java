/*
 * Message list adapter that turns each MsgListItem's view-holder type number into a holder class
 * through one static SparseArray, and lets HolderAdapter drive creation and binding through the
 * HolderProvider given in the constructor. The provider reports the array size as the view type
 * count and a key's sorted index as the view type, so type numbers may be sparse or negative. On
 * top of the base binding, logItem applies the multi-select listener, the select mode and each
 * item's isMultiModelChoose flag to the view's MsgViewHolder. setMultiChooseMode and
 * clearPlayingState only reset flags on items; views pick changes up the next time logItem runs
 * for them.
 */
package com.ixvelor.sfim.session.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.ixvelor.sfim.common.adapter.HolderAdapter;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.viewholder.AVChatRightMessageHolder;
import com.ixvelor.sfim.session.viewholder.AudioLeftItem;
import com.ixvelor.sfim.session.viewholder.AudioRightItem;
import com.ixvelor.sfim.session.viewholder.AvChatLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.CustomAttachmentLeftItem;
import com.ixvelor.sfim.session.viewholder.CustomAttachmentRightItem;
import com.ixvelor.sfim.session.viewholder.ExpressionLeftItem;
import com.ixvelor.sfim.session.viewholder.ExpressionRightItem;
import com.ixvelor.sfim.session.viewholder.FailedMsgViewHolder;
import com.ixvelor.sfim.session.viewholder.InformationRightViewHolder;
import com.ixvelor.sfim.session.viewholder.InformationSubscriptionLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.InformationSubscriptionRightViewHolder;
import com.ixvelor.sfim.session.viewholder.LocationLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.LocationRightViewHolder;
import com.ixvelor.sfim.session.viewholder.MarkAssociateTipViewHolder;
import com.ixvelor.sfim.session.viewholder.MeetingSummaryReviewLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.MeetingSummaryReviewRightViewHolder;
import com.ixvelor.sfim.session.viewholder.MeetingSummaryRightViewHolder;
import com.ixvelor.sfim.session.viewholder.MergedMsgLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.MergedMsgViewHolder;
import com.ixvelor.sfim.session.viewholder.MicroServiceLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.MicroServiceRightViewHolder;
import com.ixvelor.sfim.session.viewholder.MsgViewHolder;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderCardLeft;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderCardRight;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderFileLeft;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderFileRight;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderGifLeft;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderGifRight;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderInformation;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderRedPacketGrab;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderRedPacketLeft;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderRedPacketRight;
import com.ixvelor.sfim.session.viewholder.MsgViewHolderUnsupportedRight;
import com.ixvelor.sfim.session.viewholder.MysteryPacketViewHolder2;
import com.ixvelor.sfim.session.viewholder.MysteryPacketViewHolder;
import com.ixvelor.sfim.session.viewholder.NotificationMessageHolder;
import com.ixvelor.sfim.session.viewholder.NotificationViewHolder;
import com.ixvelor.sfim.session.viewholder.OnlineFormLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.OnlineFormRightViewHolder;
import com.ixvelor.sfim.session.viewholder.PictureLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.PictureRightViewHolder;
import com.ixvelor.sfim.session.viewholder.RecallNotificationViewHolder;
import com.ixvelor.sfim.session.viewholder.ReceiptLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.ReceiptRightViewHolder;
import com.ixvelor.sfim.session.viewholder.RobotGreetingViewHolder;
import com.ixvelor.sfim.session.viewholder.RobotPictureUrlViewHolder;
import com.ixvelor.sfim.session.viewholder.SFCloudFileShareLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.SFCloudFileShareRightViewHolder;
import com.ixvelor.sfim.session.viewholder.SummaryMessageLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.SummaryRemindViewHolder;
import com.ixvelor.sfim.session.viewholder.TaskLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.TaskRightViewHolder;
import com.ixvelor.sfim.session.viewholder.TextLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.TextMessageRightHolder;
import com.ixvelor.sfim.session.viewholder.UnsupportedLeftViewHolder;
import com.ixvelor.sfim.session.viewholder.VideoLeftMessageHolder;
import com.ixvelor.sfim.session.viewholder.VideoRightMessageHolder;

import java.util.List;

/**
 * 消息列表adapter
 */
public class MsgListAdapter extends HolderAdapter {
    /**
     * Read by logItem for each view and set by setMultiChooseMode.
     */
    private boolean multiChooseMode;
    /**
     * Stays null until setMultiSelectListener is called; while null, logItem leaves each holder's
     * listener as it was.
     */
    private MsgViewHolder.ItemActionListener multiSelectListener;

    /**
     * Maps the number from MsgListItem.getViewHolderType to a holder class; static, so every
     * adapter instance shares one table filled once when the class loads.
     */
    private static SparseArray<Class> viewHolderTypes;

    static {
        // 初始化各类消息的ViewHolder
        viewHolderTypes = new SparseArray<>();

        // SparseArray keeps keys sorted whatever the order of put calls, so entries may be added
        // in any order; a second put for the same key would replace the first class.
        viewHolderTypes.put(-2, UnsupportedLeftViewHolder.class);
        viewHolderTypes.put(-1, MsgViewHolderUnsupportedRight.class);
        viewHolderTypes.put(0, NotificationViewHolder.class);
        viewHolderTypes.put(2, TextMessageRightHolder.class);
        viewHolderTypes.put(1, TextLeftViewHolder.class);
        viewHolderTypes.put(5, PictureLeftViewHolder.class);
        viewHolderTypes.put(6, PictureRightViewHolder.class);
        viewHolderTypes.put(3, AudioLeftItem.class);
        viewHolderTypes.put(4, AudioRightItem.class);
        viewHolderTypes.put(7, VideoLeftMessageHolder.class);
        viewHolderTypes.put(8, VideoRightMessageHolder.class);
        viewHolderTypes.put(9, LocationLeftViewHolder.class);
        viewHolderTypes.put(10, LocationRightViewHolder.class);
        viewHolderTypes.put(11, MsgViewHolderCardLeft.class);
        viewHolderTypes.put(12, MsgViewHolderCardRight.class);
        viewHolderTypes.put(13, CustomAttachmentLeftItem.class);
        viewHolderTypes.put(14, CustomAttachmentRightItem.class);
        viewHolderTypes.put(15, MsgViewHolderFileLeft.class);
        viewHolderTypes.put(16, MsgViewHolderFileRight.class);
        viewHolderTypes.put(17, AvChatLeftViewHolder.class);
        viewHolderTypes.put(18, AVChatRightMessageHolder.class);
        viewHolderTypes.put(19, MsgViewHolderGifLeft.class);
        viewHolderTypes.put(20, MsgViewHolderGifRight.class);
        viewHolderTypes.put(21, MsgViewHolderInformation.class);
        viewHolderTypes.put(22, InformationRightViewHolder.class);
        viewHolderTypes.put(23, RecallNotificationViewHolder.class);
        viewHolderTypes.put(24, SummaryMessageLeftViewHolder.class);
        viewHolderTypes.put(25, MeetingSummaryRightViewHolder.class);
        viewHolderTypes.put(26, MsgViewHolderRedPacketLeft.class);
        viewHolderTypes.put(27, MsgViewHolderRedPacketRight.class);
        viewHolderTypes.put(28, MsgViewHolderRedPacketGrab.class);

        // Keys 29 and 30 are put after 31 to 34, yet they still sit between 28 and 31 in index
        // order.
        viewHolderTypes.put(31, ExpressionLeftItem.class);
        viewHolderTypes.put(32, ExpressionRightItem.class);
        viewHolderTypes.put(33, OnlineFormLeftViewHolder.class);
        viewHolderTypes.put(34, OnlineFormRightViewHolder.class);
        viewHolderTypes.put(29, MysteryPacketViewHolder2.class);
        viewHolderTypes.put(30, MysteryPacketViewHolder.class);
        viewHolderTypes.put(35, MeetingSummaryReviewLeftViewHolder.class);
        viewHolderTypes.put(36, MeetingSummaryReviewRightViewHolder.class);
        viewHolderTypes.put(37, TaskLeftViewHolder.class);
        viewHolderTypes.put(38, TaskRightViewHolder.class);
        viewHolderTypes.put(39, MicroServiceLeftViewHolder.class);
        viewHolderTypes.put(40, MicroServiceRightViewHolder.class);
        viewHolderTypes.put(41, MergedMsgLeftViewHolder.class);
        viewHolderTypes.put(42, MergedMsgViewHolder.class);
        viewHolderTypes.put(43, SummaryRemindViewHolder.class);
        viewHolderTypes.put(46, ReceiptLeftViewHolder.class);
        viewHolderTypes.put(47, ReceiptRightViewHolder.class);
        viewHolderTypes.put(44, SFCloudFileShareLeftViewHolder.class);
        viewHolderTypes.put(45, SFCloudFileShareRightViewHolder.class);
        viewHolderTypes.put(48, InformationSubscriptionLeftViewHolder.class);
        viewHolderTypes.put(49, InformationSubscriptionRightViewHolder.class);
        viewHolderTypes.put(50, FailedMsgViewHolder.class);
        viewHolderTypes.put(51, RobotGreetingViewHolder.class);
        viewHolderTypes.put(53, RobotPictureUrlViewHolder.class);
        viewHolderTypes.put(52, MarkAssociateTipViewHolder.class);
        // The keys are -2, -1, every number from 0 to 53, and 100, which gives 57 entries; 100
        // sits last at index 56.
        viewHolderTypes.put(100, NotificationMessageHolder.class); // 消息通知条
    }

    /**
     * items goes to HolderAdapter unchanged; the provider casts each item it receives to
     * MsgListItem, so any other item type there throws ClassCastException.
     */
    public MsgListAdapter(Context context, List<?> items) {
        super(context, items, new HolderProvider() {
            @Override
            public int getViewTypeCount() {
                // Returns 57, one view type per registered holder class.
                return viewHolderTypes.size();
            }

            @Override
            public int getItemViewType(int position, Object item) {
                int viewHolderType = ((MsgListItem) item).getViewHolderType();

                // Returns the key's position in sorted order, e.g. type -2 gives 0, type 0 gives 2
                // and type 100 gives 56, so results stay in 0..56 for registered types; a type not
                // in the table gets a negative value from indexOfKey.
                return viewHolderTypes.indexOfKey(viewHolderType);
            }

            @Override
            public boolean isItemEnabled(int position) {
                // Every row reports disabled, whatever its position.
                return false;
            }

            @Override
            public ItemHolder createHolder(int position, Object item) {
                int viewHolderType = ((MsgListItem) item).getViewHolderType();
                try {
                    // Each holder class needs a no-argument constructor reachable by newInstance;
                    // for an unregistered type get returns null, and the resulting
                    // NullPointerException, like any reflection failure, is rethrown as a
                    // RuntimeException.
                    return (ItemHolder) viewHolderTypes.get(viewHolderType).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    protected void logItem(int position, View view) {
        // The base logItem runs first, then the holder stored as the view's tag is updated.
        super.logItem(position, view);
        Object tag = view.getTag();
        // Views whose tag is not a MsgViewHolder get only the base behavior; for holders, select
        // mode is set on both branches so a holder reused for another position never keeps the
        // previous mode.
        if (tag instanceof MsgViewHolder) {
            //绑定消息点击事件
            if (multiSelectListener != null) {
                ((MsgViewHolder) tag).setListener(multiSelectListener);
            }
            //进入或者退出多选模式
            if (multiChooseMode) {
                ((MsgViewHolder) tag).enterSelectMode();
            } else {
                ((MsgViewHolder) tag).exitSelectMode();
            }
            // getItem is resolved by HolderAdapter; an item that is not a MsgListItem leaves the
            // holder's selection untouched.
            Object item = getItem(position);
            //总是刷新当前条目的选中状态
            if (item instanceof MsgListItem) {
                // isMultiModelChoose is the per-item selection flag; setMultiChooseMode(false)
                // clears it on every item.
                boolean isSelected = ((MsgListItem) item).isMultiModelChoose;
                ((MsgViewHolder) tag).setSelected(isSelected);
            }
        }
    }


    /**
     * Takes effect for each view the next time logItem runs for it; views bound earlier keep the
     * listener they had.
     */
    public void setMultiSelectListener(MsgViewHolder.ItemActionListener multiSelectListener) {
        this.multiSelectListener = multiSelectListener;
    }

    /**
     * Enabling leaves existing selections as they are; disabling clears isMultiModelChoose on
     * every item, e.g. three selected messages all become unselected. Either way only flags
     * change, so holders show the new mode only after logItem runs for them again.
     */
    public void setMultiChooseMode(boolean enable) {
        this.multiChooseMode = enable;
        //退出多选模式切换时恢复所有选中的条目
        if (!enable) {
            // Each item is cast to MsgListItem without a check, so the list must hold only
            // MsgListItem objects when selection mode is turned off.
            for (int i = 0; i < getCount(); i++) {
                ((MsgListItem) getItemAt(i)).isMultiModelChoose = false;
            }
        }
    }

    /**
     * Sets isPlay to false on every MsgListItem in the list and skips any other item type; no view
     * is refreshed here.
     */
    public void clearPlayingState() {
        for (int i = 0; i < getCount(); i++) {
            Object item = getItemAt(i);
            if (item instanceof MsgListItem) {
                MsgListItem msgListItem = (MsgListItem) item;
                msgListItem.isPlay = false;
            }
        }
    }


}
