/*
 * Shows a forwarded bundle of chat messages as a title plus up to four one-line previews, and
 * opens the full bundle on tap. bindData reparses the raw attachment JSON into a MergedMsgBean,
 * keeps it in a field and fills the preview list from it. onContentClick hands that same bean,
 * with the current account, to MergedMsgDisplayActivity. Preview rows are built in code as
 * TextViews rather than inflated.
 */
package com.ixvelor.sfim.mark.item;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.multimsg.activity.MergedMsgDisplayActivity;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.model.extension.MergedMsgAttarchment;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

import java.util.List;

public class MergedMessageHolder extends MarkBaseViewHolder{
    private TextView titleView;
    private LinearLayout messageListLayout;
    private MergedMsgBean mergedMsg;

    public MergedMessageHolder(View itemView) {
        super(itemView);
    }

    /**
     * Rebuilds the preview list from scratch. Calling removeAllViews first keeps a recycled row
     * from showing the previous bundle's lines.
     */
    private void bindMergedMessages(MergedMsgBean msg) {
        List<MergeItemBase> itemList = msg.getContent();
        messageListLayout.removeAllViews();
        int size = itemList.size();

        for (int i = 0; i < size; i++) {
            MergeItemBase item = itemList.get(i);

            String fromAccount = item.getFromAccount();


            // Each line reads "nickname:" followed by the message text, and the name is resolved
            // from the contact cache by account.
            String nickname = BuddyManager.getInstance().getDisplayName(fromAccount);
            String content = MessageHelper.getMessageText(item);

            TextView messageView = new TextView(context);
            messageView.setTextColor(context.getResources().getColor(R.color.text_grave));
            messageView.setMaxLines(1);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            messageView.setTextSize(12.0F);
            messageView.setText(nickname + ":");

            // Text messages go through emoji rendering scaled by 0.35. Other types use the
            // helper's summary text, or the unsupported-type string when that summary is empty.
            if (item.getMsgType() == MsgTypeEnum.text) {
                CharSequence spannable = EmojiHelper.buildEmojiTextScaled(context, content,
                        0.35F, 0);
                messageView.append(spannable);
            } else {
                if (!TextUtils.isEmpty(content)) {
                    messageView.append(content);
                } else {
                    content = context.getString(R.string.unsupport_desc);
                    messageView.append(content);
                }
            }

            messageListLayout.addView(messageView);

            // The break comes after the add, so items 0 through 3 are shown. A bundle of 6
            // messages gives 4 lines, and one of 2 gives 2.
            if (i >= 3) {
                break;
            }
        }
    }

    @Override
    public void initContent() {
        super.initContent();

        titleView = (TextView) itemView.findViewById(R.id.tv_mark_msg_title);
        messageListLayout = (LinearLayout) itemView.findViewById(R.id.layout_mark_merge_msg_list);
    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);
        if (msgAttachment == null) {
            return ;
        }

        if (msgAttachment.content == null) {
            return ;
        }

        // The bean is rebuilt from the raw JSON string msgAttachRaw through the extension's own
        // fromJson, not from the parsed msgAttachment fields.
        MergedMsgAttarchment mergedMsgAttarchment = new MergedMsgAttarchment();
        mergedMsgAttarchment.fromJson(JSONObject.parseObject(msgAttachRaw));
        mergedMsg = mergedMsgAttarchment.getMsgBean();

        titleView.setText(mergedMsg.getTitle());
        bindMergedMessages(mergedMsg);
    }

    /**
     * Passes the bean from the last successful bind. Because it goes through putExtra,
     * MergedMsgBean must be Parcelable or Serializable.
     */
    @Override
    public void onContentClick() {
        Intent intent = new Intent(context, MergedMsgDisplayActivity.class);
        intent.putExtra("mergedMsg", mergedMsg);
        intent.putExtra("account", AccountManager.getAccount());
        context.startActivity(intent);
    }
}
