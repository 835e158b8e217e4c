/*
 * Displays an incoming receipt message, whose text comes from a ReceiptMessageAttachment and is
 * rendered with emoji. Each bind also reports the message as read unless its local extension holds
 * a receiptUnread key. It then wires taps: selection toggling in select mode, a receipt-list link
 * that opens the status screen for the attachment's id and logs an analytics event, and a double
 * tap on the text that opens an enlarged view.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.http.receipt.ReadReceiptProtocol;
import com.ixvelor.sfim.session.activity.ChatMessageEnlargeActivity;
import com.ixvelor.sfim.session.activity.ReceiptMessageStatusActivity;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.model.extension.ReceiptMessageAttachment;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;

import java.util.Map;

public class ReceiptLeftViewHolder extends MsgViewHolder {
    private TextView textMessage;
    private LinearLayout wholeLayout;
    private TextView receiptListText;
    private long lastClickTime = 0;
    
    /**
     * Called on every bind; only a local extension containing the receiptUnread key stops the read
     * request from being executed again.
     */
    private void markReceiptRead() {
        IMMessage message = item.getMessage();
        Map<String, Object> map = message.getLocalExtension();
        if (map != null && map.containsKey("receiptUnread")) {
        	return;
        }
        new ReadReceiptProtocol(message).execute();
    }

    @Override
    protected void bind(final Object item) {
    	super.bind(item);
        // this.item is the base class field filled by super.bind; the parameter named item shadows
        // it.
        ReceiptMessageAttachment attachment = (ReceiptMessageAttachment) this.item.getMessage().getAttachment();
        EmojiHelper.showEmoji(NimApplication.getInstance(), textMessage, attachment.getValue().getContent(), 0);
        markReceiptRead();
        wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean res = selectBox.isChecked();
                    selectBox.setChecked(!res);
                }
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean res = selectBox.isChecked();
                    selectBox.setChecked(!res);
                }
            }
        });
        receiptListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the attachment captured during this bind, so the id belongs to the row as
                // it was last bound.
                ReceiptMessageStatusActivity.start(context, attachment.getValue().getId());

                Analytics.onEvent("receiptlist_tap");
            }
        });
        textMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean res = selectBox.isChecked();
                    selectBox.setChecked(!res);
                }
                // 双击放大显示
                if ((System.currentTimeMillis() - lastClickTime) < 1001L){
                    ChatMessageEnlargeActivity.startWithMessage(context, ReceiptLeftViewHolder.this.item.getMessage());
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
    }
    
    @Override
    protected int getLayoutId() {
    	return R.layout.item_message_view_receipt_left;
    }

    @Override
    protected void init() {
    	super.init();
    	textMessage = (TextView)rootView.findViewById(R.id.textViewTextMessage);
    	// The font size is read once here at init, not on each bind.
    	textMessage.setTextSize(ChatBackgroundHelper.getFontSize(null));//设置字体大小
    	textMessage.setMovementMethod(LinkMovementMethod.getInstance()); //设置可点击的超链接
		wholeLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
		receiptListText = (TextView)rootView.findViewById(R.id.tv_receipt_list);
    	// Makes the text view the base class's contentView, whose listener in bind only toggles
    	// selection.
    	contentView = textMessage;
    }

    @Override
    protected int getSide() {
        return 0;
    }
}
