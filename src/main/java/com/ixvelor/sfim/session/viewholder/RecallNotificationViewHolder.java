/*
 * Shows the notice row for a recalled message in the chat list, with an optional time label above
 * it. A message carrying a RecallMsgTipAttachment shows its tip text, never shows a time, and may
 * offer a re-edit link; any other message gets a generated notice saying whether the current
 * account or another user recalled it. Re-edit is coordinated through two refresh broadcasts: one
 * that starts a countdown, sent once per message id tracked in NameResolver.reEditMessageIds, and
 * one that carries the original content when the link is tapped.
 */
package com.ixvelor.sfim.session.viewholder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.main.helper.NameResolver;
import com.ixvelor.sfim.me.model.RecallMsgTipBean;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.RecallMsgTipAttachment;

import evvirel.commons.ui.GenericActivity;

/**
 * 撤回消息的banner视图
 */
public class RecallNotificationViewHolder extends ItemHolder {

    protected TextView timeText;

    private TextView notificationText;

    private TextView recallText;


    /**
     * 根据消息的时间显示
     *
     * @param item 消息项
     */
    protected void updateTime(MsgListItem item) {
        IMMessage msg = item.getMessage();
        MsgAttachment msgAttachment = msg.getAttachment();
        // Recall tip attachments never show a time; other messages show it only when needShowTime
        // is set, formatted by TimeUtils.
        if (msgAttachment != null && msgAttachment instanceof RecallMsgTipAttachment) {
            timeText.setVisibility(View.GONE);
            return;
        }
        if (item.needShowTime) {
            timeText.setVisibility(View.VISIBLE);
            String showTime = TimeUtils.getTimeShowString(item.getMessage().getTime(), false);
            timeText.setText(showTime);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(Object item){
        MsgListItem musItem = (MsgListItem) item;
        updateTime(musItem);
        IMMessage message = musItem.getMessage();
        MsgAttachment msgAttachment = message.getAttachment();

        if (msgAttachment!=null && (msgAttachment instanceof RecallMsgTipAttachment)) {
            final RecallMsgTipBean bean = ((RecallMsgTipAttachment) msgAttachment).getValue();
            notificationText.setText(bean.getRecallTip());
            if (bean.canReEdit()) {
                // The shared id set makes the countdown broadcast go out once per message id,
                // however often the row is bound again.
                if(!NameResolver.reEditMessageIds.contains(bean.getMsgId())){
                    //根据bean.RecallTime的时间请求再次编辑按钮倒计时
                    NameResolver.reEditMessageIds.add(bean.getMsgId());
                    Bundle extras = new Bundle();
                    // The broadcast action and the extras key share one name, and the value is the
                    // recall time the countdown is based on.
                    extras.putLong("NOTIFICATION_RE_EDIT_TIMER",bean.getRecallTime());
                    GenericActivity.sendRefreshBroadcast(context,
                            "NOTIFICATION_RE_EDIT_TIMER",extras);
                }
                recallText.setVisibility(View.VISIBLE);
                final String content = bean.getMessageContent();
                // The tap broadcasts the message content captured when this row was bound.
                recallText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putString("NOTIFICATION_RE_EDIT",content);
                        GenericActivity.sendRefreshBroadcast(context,
                                "NOTIFICATION_RE_EDIT",extras);
                    }
                });
            } else {
                recallText.setVisibility(View.GONE);
            }
        }else {
            // getFromAccount is compared with the logged-in account. For another sender, a
            // resolved name N gives the quoted "N" and a space, followed by the recall_by_other
            // text.
            if(message.getFromAccount().equals(AccountManager.getAccount())){
                notificationText.setText(context.getString(R.string.recall_by_myself));
            }else{
                String who = "\"" + NameResolver.resolveName(SessionTypeEnum.P2P, message
                        .getFromAccount(), "") + "\" ";
                who += context.getString(R.string.recall_by_other);
                notificationText.setText(who);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_notification_view_item;
    }

    @Override
    public void init() {
        // Unlike the message holders, init makes no super.init call and sets no contentView.
        timeText = (TextView) rootView.findViewById(R.id.textViewTime);
        notificationText = (TextView) rootView.findViewById(R.id.textViewNotification);
        recallText = (TextView) rootView.findViewById(R.id.textViewRecall);
    }
}
