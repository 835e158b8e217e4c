/*
 * Binds push notifications to rows of a RecyclerView, showing title, content, receive time, an
 * unread dot and an arrow for items that can jump. Rows of type "100" also get a SystemMessage
 * rebuilt from the JSON extend field, so the content can carry a clickable applicant name and
 * agree/reject buttons or a result label. Row taps, name taps and agree/reject taps all go to one
 * PushMessageListener, so the hosting screen decides what each action does. Because holders are
 * recycled, every bind sets each visibility and margin it touches in both branches.
 */
package com.ixvelor.sfim.notification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.main.helper.MsgContentResolveUtils;
import com.ixvelor.sfim.main.helper.NameResolver;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.team.helper.BuddyFilter;

import java.util.List;

/**
 * Description：通知分类详情页面适配器
 */
public class PushMessageAdapter extends RecyclerView.Adapter {

    /**
     * Optional callback; every row tap and button tap is checked against null first, but the name
     * span calls it without a check.
     */
    private PushMessageListener listener;
    /**
     * Held by reference, not copied, so the caller must notify the adapter after changing this
     * list.
     */
    private List<PushMessageBean> messages;
    private Context context;

    public PushMessageAdapter(Context context, List<PushMessageBean> messages, PushMessageListener listener) {
        super();
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the view shows no rows rather than throwing.
        if(messages == null) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PushMessageViewHolder viewHolder = (PushMessageViewHolder) holder;
        final PushMessageBean msg = messages.get(position);
        viewHolder.titleView.setText(msg.getTitle());
        viewHolder.contentView.setText(msg.getContent());
        viewHolder.timeView.setText(TimeUtils.formatTime(msg.getReceiveTime()));
        // Unread rows get a visible dot and dark text; read rows use INVISIBLE rather than GONE,
        // so the dot still takes up its space and the text does not shift.
        if(msg.isUnread()) {
            viewHolder.unreadDotView.setVisibility(View.VISIBLE);
            viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.black_333333));
        } else {
            viewHolder.unreadDotView.setVisibility(View.INVISIBLE);
            viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.color_grey_999999));
        }

        RelativeLayout.LayoutParams layoutParams;
        // Only the exact string "0" marks a row that cannot jump; null or any other value shows
        // the arrow and uses the wider 44 margin so the time clears the arrow.
        if(TextUtils.equals("0", msg.getCanJump())) { // 非跳转
            viewHolder.arrowView.setVisibility(View.GONE);
            layoutParams = (RelativeLayout.LayoutParams) viewHolder.timeView.getLayoutParams();
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_mid);
        } else {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) viewHolder.timeView.getLayoutParams();
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_largest_44);
        }
        viewHolder.timeView.setLayoutParams(layoutParams);
        // The listener reports the adapter position that was bound, and the host looks the item up
        // from it.
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onItemClick(position);
            }
        });

        // 添加好友、进群
        if(TextUtils.equals(msg.getType(), "100")) {
            // Friend and team requests never show the arrow even if they can jump, so the margin
            // set above is reset to the narrow value here.
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            viewHolder.arrowView.setVisibility(View.GONE);
            layoutParams = (RelativeLayout.LayoutParams) viewHolder.timeView.getLayoutParams();
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_mid);
            viewHolder.timeView.setLayoutParams(layoutParams);
            JSONObject ext = JSONObject.parseObject(msg.getExtend());
            String fromAccount = ext.getString("fromAccount"); // 申请人ID
            String msgStatus = ext.getString("status");
            final String targetId = ext.getString("targetId");
            SystemMessageStatus status = BuddyFilter.stringToSystemMessageStatus(msgStatus);
            SystemMessageType type = BuddyFilter.stringToSystemMessageType(ext.getString("type"));
            final SystemMessage message = new SystemMessage();
            message.setFromAccount(fromAccount);
            message.setStatus(status);
            message.setType(type.getValue());
            message.setTargetId(targetId);
            message.setContent(ext.getString("memo"));
            // The msgid must be a decimal number; any other text makes Long.parseLong throw
            // NumberFormatException and the bind fails.
            message.setMessageId(Long.parseLong(msg.getMsgid()));
            // Team applications and rejected team applications get a fixed title in place of the
            // pushed one.
            if(message.getType() == SystemMessageType.ApplyJoinTeam
                    || message.getType() == SystemMessageType.RejectTeamApply){
                viewHolder.titleView.setText(context.getString(R.string.apply_team));
            }

            // 申请人备注名
            final String accountName = BuddyManager.getInstance().getDisplayName(fromAccount);
            // 消息内容
            String content = MsgContentResolveUtils.resolveContent(message);
            SpannableString spannableContent = new SpannableString(content);
            // The span covers the first accountName.length() characters, so the resolved content
            // must begin with the display name; if the content is shorter than the name, setSpan
            // throws.
            spannableContent.setSpan(new AccountLinkSpan(listener, fromAccount), 0, accountName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not send touches to the ClickableSpan,
            // so the name would not respond to taps.
            viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.contentView.setText(spannableContent);

            // Requests that need verification show the buttons only while the status is still
            // init; once handled, the buttons are hidden and the result text is shown. Rows that
            // need no verification hide all three views.
            if(NameResolver.needsVerify(message)) {
                if(status != SystemMessageStatus.init) {
                    viewHolder.agreeView.setVisibility(View.GONE);
                    viewHolder.rejectView.setVisibility(View.GONE);
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    viewHolder.statusView.setText(NameResolver.getVerifyResult(message));
                } else {
                    viewHolder.agreeView.setVisibility(View.VISIBLE);
                    viewHolder.rejectView.setVisibility(View.VISIBLE);
                    viewHolder.statusView.setVisibility(View.GONE);
                }

            } else {
                viewHolder.agreeView.setVisibility(View.GONE);
                viewHolder.rejectView.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.GONE);
            }

            // The handlers are set again on every bind so that each one captures this row's
            // rebuilt SystemMessage and not one left over from a recycled row.
            viewHolder.agreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onAgree(message);
                }
            });
            viewHolder.rejectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onReject(message);
                }
            });

        } else {
            // Other types hide the button row so that a recycled holder does not keep the buttons
            // from an earlier request row.
            viewHolder.buttonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Every row uses the same layout, so the viewType argument is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification_classify_detail, null);
        return new PushMessageViewHolder(view);
    }

    class PushMessageViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView contentView;
        TextView timeView;
        ImageView unreadDotView;
        RelativeLayout contentLayout;
        ImageView arrowView;
        LinearLayout buttonLayout;
        TextView agreeView, rejectView, statusView;

        public PushMessageViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_notification_classify_detail_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_notification_classify_detail_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_notification_classify_detail_time);
            unreadDotView = (ImageView) itemView.findViewById(R.id.iv_notification_classify_detail_unread_tip);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_notification_classify_detail_content);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_notification_classify_detail_centre_arrow);
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.ll_notification_classify_detail_button);
            agreeView = (TextView) itemView.findViewById(R.id.tv_notification_classify_detail_group_agree);
            rejectView = (TextView) itemView.findViewById(R.id.tv_notification_classify_detail_group_reject);
            statusView = (TextView) itemView.findViewById(R.id.tv_notification_classify_detail_group_status);
        }
    }

    /**
     * Colours the applicant's name and reports its account when tapped.
     */
    class AccountLinkSpan extends ClickableSpan {
        private final PushMessageListener listener;
        private String account;

        public AccountLinkSpan(PushMessageListener listener, String account) {
            this.listener = listener;
            this.account = account;
        }

        @Override
        public void onClick(View widget) {
            listener.onAccountClick(this.account);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super skips ClickableSpan's default link colour and
            // underline, so the name shows in this blue with no underline.
            ds.setColor(context.getResources().getColor(R.color.blue_399ae9)); // 设置文字颜色
        }
    }

    public interface PushMessageListener {
        void onItemClick(int position);

        void onAccountClick(String account);
        void onAgree(SystemMessage message);
        void onReject(SystemMessage message);
    }

}
