/*
 * Displays an outgoing receipt message with the same emoji rendering and tap handling as the
 * incoming holder, but sends no read report on bind. Taps toggle selection in select mode. The
 * receipt-list link opens the status screen for the attachment's id and logs an event, and a
 * double tap on the text opens an enlarged view, timed through the holder's own lastClickTime.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.session.activity.ChatMessageEnlargeActivity;
import com.ixvelor.sfim.session.activity.ReceiptMessageStatusActivity;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.model.extension.ReceiptMessageAttachment;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;

public class ReceiptRightViewHolder extends MsgViewHolder {
    private TextView textMessage;
    private RelativeLayout wholeLayout;
    private TextView receiptListText;
    private long lastClickTime = 0;

    @Override
    protected void bind(final Object item) {
        super.bind(item);
        // this.item is the base class field filled by super.bind; the parameter named item shadows
        // it.
        ReceiptMessageAttachment attachment = (ReceiptMessageAttachment) this.item.getMessage().getAttachment();
        EmojiHelper.showEmoji(NimApplication.getInstance(), textMessage, attachment.getValue().getContent(), 0);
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
                // Uses the attachment captured during this bind to pick the status screen's id.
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
                    ChatMessageEnlargeActivity.startWithMessage(context, ReceiptRightViewHolder.this.item.getMessage());
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
    }
    
    @Override
    protected int getLayoutId() {
    	return R.layout.item_message_view_receipt_right;
    }

    @Override
    protected void init() {
    	super.init();
    	textMessage = (TextView)rootView.findViewById(R.id.textViewTextMessage);
    	// The font size is read once at init and is not refreshed on each bind.
    	textMessage.setTextSize(ChatBackgroundHelper.getFontSize(null));//设置字体大小
    	textMessage.setMovementMethod(LinkMovementMethod.getInstance()); //设置可点击的超链接
		wholeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
		receiptListText = (TextView)rootView.findViewById(R.id.tv_receipt_list);
    	// Set after super.init so the text view is the contentView that bind's selection listener
    	// attaches to.
    	contentView = textMessage;
    }

    @Override
    protected int getSide() {
        // 1 marks this holder as the right side, where the left receipt holder returns 0.
        return 1;
    }
}
