/*
 * Shows a marked text message with emoji and tappable links. On tap, it opens the receipt status
 * screen for the message id parsed from the raw attachment JSON.
 */
package com.ixvelor.sfim.mark.item;

import android.text.method.LinkMovementMethod;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.ui.textview.AutoLinkTextView;
import com.ixvelor.sfim.session.activity.ReceiptMessageStatusActivity;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.model.ReceiptMessageBean;
import com.ixvelor.sfim.session.model.extension.ReceiptMessageAttachment;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

public class TextMessageHolder extends MarkBaseViewHolder{
    private AutoLinkTextView textView;

    public TextMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContent() {
        super.initContent();

        textView = (AutoLinkTextView) itemView.findViewById(R.id.tv_mark_TextMessage);
        // The font size comes from the chat background settings and is applied once when the views
        // are set up, not on each bind.
        textView.setTextSize(ChatBackgroundHelper.getFontSize(null));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);
        if (msgAttachment == null) {
            return;
        }

        if (msgAttachment.content == null) {
            return;
        }

        // The displayed text is the nested content object's content field.
        EmojiHelper.showEmoji(context, textView, msgAttachment.content.content, 0);
    }

    @Override
    public void onContentClick() {
        if (msgAttachment == null) {
            return;
        }

        // The raw JSON is parsed again on every tap through ReceiptMessageAttachment, and the
        // screen opens only when this yields a bean.
        ReceiptMessageAttachment cloudMsgAttach = new ReceiptMessageAttachment();
        cloudMsgAttach.fromJson(JSONObject.parseObject(msgAttachRaw));

        ReceiptMessageBean bean = cloudMsgAttach.getValue();
        if (bean != null) {
            ReceiptMessageStatusActivity.start(context, bean.getId());
        }
    }
}
