/*
 * Shows a merged message, a bundle of earlier messages, as a right-side chat bubble with its title
 * and a preview of up to four "name:content" lines. init looks up the views that bind later fills.
 * In selection mode, taps on the whole item or on the bubble flip the selection box. Otherwise a
 * tap on the bubble opens MergedMsgDisplayActivity with the bundle and the current account.
 */
package com.ixvelor.sfim.session.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.ixvelor.sfim.session.model.extension.MergedMsgAttarchment;

import java.util.List;

public class MergedMsgViewHolder extends MsgViewHolder{

    private TextView titleView;
    private LinearLayout contentLayout;
    private RelativeLayout wholeItemLayout;
    private LinearLayout mergeMsgView;

    @Override
    protected void bind(Object object) {
        super.bind(object);
        // The attachment is cast without a check, so this holder must only be bound to messages
        // carrying a MergedMsgAttarchment.
        MergedMsgAttarchment attarchment = (MergedMsgAttarchment) item.getMessage().getAttachment();
        final MergedMsgBean msgBean = attarchment.getMsgBean();
        titleView.setText(msgBean.getTitle());
        fillPreview(msgBean);

        // Outside selection mode a tap on the rest of the item does nothing; only the bubble opens
        // the details.
        wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });
        mergeMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }else{
                    // 打开详情页面
                    Intent intent = new Intent(context, MergedMsgDisplayActivity.class);
                    // The bundle travels as an Intent extra, so MergedMsgBean must be serializable
                    // or parcelable.
                    intent.putExtra("mergedMsg", msgBean);
                    intent.putExtra("account", AccountManager.getAccount());
                    context.startActivity(intent);
                }
            }
        });
    }

    /** 填充具体的内容 */
    private void fillPreview(MergedMsgBean msgBean) {
        List<MergeItemBase> items = msgBean.getContent();
        // Clears lines left from an earlier bind of this holder, which would otherwise pile up.
        contentLayout.removeAllViews();
        for (int i = 0, count = items.size(); i < count; i++) {
            // Each line starts with the sender's display name from the buddy cache.
            String name = BuddyManager.getInstance().getDisplayName(items.get(i).getFromAccount());
            String content = MessageHelper.getMessageText(items.get(i));
            TextView tv = new TextView(context);
            tv.setTextColor(context.getResources().getColor(R.color.text_grave));
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(12);
            tv.setText(name + ":");
            // Only text items get emoji images, scaled by 0.35; other types append their text as
            // is.
            if (items.get(i).getMsgType() == MsgTypeEnum.text) {
                tv.append(EmojiHelper.buildEmojiTextScaled(context, content, 0.35f, 0));
            } else {
                tv.append(content);
            }
            contentLayout.addView(tv);

            //最多填四行预览
            if (i > 2) {
                // The break comes after the line for index 3 is added, so ten items show indices 0
                // to 3.
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multi_msg_chose_view_right;
    }

    @Override
    protected void init() {
        super.init();
        titleView = (TextView) rootView.findViewById(R.id.tv_msg_title);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_merge_msg_list);
        wholeItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        mergeMsgView = (LinearLayout) rootView.findViewById(R.id.merge_msg_view);
        // This message type never shows progress, so the bar is hidden once at init.
        progressBar = (ProgressBar) rootView.findViewById(R.id.msg_progressBar);
        progressBar.setVisibility(View.GONE);
        // contentView is the same bubble view as mergeMsgView.
        contentView = rootView.findViewById(R.id.merge_msg_view);
    }

    @Override
    protected int getSide() {
        // 右侧
        return 1;
    }
}
