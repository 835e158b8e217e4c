/*
 * Collects the messages a user selects, one MergeSelectionItem per distinct uuid, and turns them
 * into a MergedMsgBean. add converts long-press text custom messages into plain text copies. build
 * filters the selection by a usage code, copies each remaining item into a MergeItemBase and sets
 * the bundle's flags from the whole selection.
 */
package com.ixvelor.sfim.multimsg.builder;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.multimsg.bean.MergeSelectionItem;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;

import java.util.ArrayList;
import java.util.List;

public class MergedMsgBuilder {

    /**
     * Keeps insertion order; getItems returns this same list, so a caller that changes it changes
     * what build sees.
     */
    private List<MergeSelectionItem> items = new ArrayList<>();

    private String title;

    /**
     * Returns a new list even when nothing is selected; a usage other than 101 or 102 takes every
     * item.
     */
    private List<MergeItemBase> collectItems(int usage) {

        List<MergeItemBase> ret = new ArrayList<>();

        if (items.size() == 0)
            return ret;

        for (MergeSelectionItem item : items) {
            // usage 102 takes only keepable items, usage 101 only transferable ones
            if (usage == 102 && !item.isCanKeep())
                continue;
            if (usage == 101 && !item.isCanTrans())
                continue;
            ret.add(new MergeItemBase(item.getMessage()));
        }

        return ret;
    }

    public MergedMsgBean build(int usage, String title) {
        List<MergeItemBase> content = collectItems(usage);

        // No bundle is made when the filter leaves nothing, so callers must handle null.
        if (content == null || content.isEmpty())
            return null;

        // These flags check every selected item, including items the usage filter dropped.
        boolean isTransable = isAllTransable();
        boolean isKeepable = isAllKeepable();

        return new MergedMsgBean(title, content, isTransable, isKeepable);
    }

    public void clear() {
        if (items == null)
            return;
        items.clear();
    }

    public void add(IMMessage message) {
        String uuid = message.getUuid();
        MergeSelectionItem item;
        // Rebuilds a long-press text custom message as a text message with the same session,
        // sender and time and a success status, so it gets the flags of ordinary text.
        if (message.getMsgType() == MsgTypeEnum.custom && ((CustomAttachment) message.getAttachment()).isLongClickTextMessage()) {
            IMMessage src = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(), ((CustomAttachment) message.getAttachment()).getContent());
            src.setFromAccount(message.getFromAccount());
            src.setStatus(MsgStatusEnum.success);
            MergeItemBase tmp = new MergeItemBase(src);
            tmp.setTime(message.getTime());
            item = new MergeSelectionItem(tmp);
        } else {
            item = new MergeSelectionItem(message);
        }

        // A duplicate is found by comparing the incoming message's uuid with each stored item's
        // message uuid; a match discards the new item.
        for (MergeSelectionItem it : items)
            if (TextUtils.equals(uuid, it.getMessage().getUuid()))
                return;

        items.add(item);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAllTransable() {
        for (MergeSelectionItem item : items) {
            if (!item.isCanTrans())
                return false;
        }
        return true;
    }

    public boolean isAllKeepable() {
        for (MergeSelectionItem item : items) {
            if (!item.isCanKeep())
                return false;
        }
        return true;
    }

    public List<MergeSelectionItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
