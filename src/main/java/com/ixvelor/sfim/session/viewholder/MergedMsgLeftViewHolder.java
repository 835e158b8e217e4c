/*
 * Shows a merged message as a card with a title and up to four one-line previews in the form
 * sender:text. bind reads the MergedMsgBean from the attachment, sets the title, rebuilds the
 * previews through fillPreview and installs the tap handlers. Tapping the card opens
 * MergedMsgDisplayActivity with the bean and the current account. In the inherited selectMode,
 * both the card and the whole row only flip selectBox.
 */
package com.ixvelor.sfim.session.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.multimsg.activity.MergedMsgDisplayActivity;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.MergedMsgAttarchment;

import java.util.List;

/**
 * 合并消息viewHolder
 */
public class MergedMsgLeftViewHolder extends MsgViewHolder {
    private LinearLayout mergeMsgView;
    private TextView titleView;
    private LinearLayout msgListLayout;
    private LinearLayout wholeItemLayout;

    @Override
    protected void init() {
        super.init();
        titleView = (TextView) rootView.findViewById(R.id.tv_msg_title);
        msgListLayout = (LinearLayout) rootView.findViewById(R.id.layout_merge_msg_list);
        wholeItemLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        mergeMsgView = (LinearLayout) rootView.findViewById(R.id.merge_msg_view);
        // Assigns the inherited progressBar and hides it; this class never shows it.
        progressBar = (ProgressBar) rootView.findViewById(R.id.sns_audio_download_progressBar);
        progressBar.setVisibility(View.GONE);
        // contentView and mergeMsgView both refer to the merge_msg_view view.
        contentView = rootView.findViewById(R.id.merge_msg_view);
    }

    @Override
    protected void bind(Object data) {
        super.bind(data);
        MsgListItem item = (MsgListItem) data;
        // The cast requires a MergedMsgAttarchment on the message; any other attachment throws
        // ClassCastException.
        final MergedMsgBean msgBean = ((MergedMsgAttarchment)item.getMessage().getAttachment()).getMsgBean();
        titleView.setText(msgBean.getTitle());
        fillPreview(msgBean);
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                }
            }
        });
        mergeMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                    // The return stops a select-mode tap from also opening the display screen.
                    return;
                }

                Intent intent = new Intent(context, MergedMsgDisplayActivity.class);
                intent.putExtra("mergedMsg", msgBean);
                // The bean and the current account are passed to the display activity as the
                // mergedMsg and account extras.
                intent.putExtra("account", AccountManager.getAccount());
                context.startActivity(intent);
            }
        });
    }

    private void fillPreview(MergedMsgBean msgBean) {
        List<MergeItemBase> list = msgBean.getContent();
        // The previews are cleared first because the holder is reused; without this, rows from
        // earlier binds would pile up.
        msgListLayout.removeAllViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Each sender's display name is looked up again through BuddyManager on every bind.
            String fromUserNick = BuddyManager.getInstance().getDisplayName(list.get(i).getFromAccount());
            String msgText = MessageHelper.getMessageText(list.get(i));
            TextView tv = new TextView(context);

            tv.setTextColor(context.getResources().getColor(R.color.text_grave));
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(12.0f);
            tv.setText(fromUserNick + ":");
            if (list.get(i).getMsgType() == MsgTypeEnum.text) {
                // 纯文本消息内容显示表情
                tv.append(EmojiHelper.buildEmojiTextScaled(context, msgText, 0.35f, 0));
            } else {
                // Non-text entries show MessageHelper's text unchanged, with no emoji rendering.
                tv.append(msgText);
            }
            msgListLayout.addView(tv);
            // The loop breaks after adding index 3, so at most four rows appear: a list of 10
            // shows rows 0 to 3, and an empty list shows none.
            if (i >= 3 ) {
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multi_msg_chose_view_left;
    }

    @Override
    protected int getSide() {
        // Side code 0 goes with the left layout.
        return 0;
    }
}
