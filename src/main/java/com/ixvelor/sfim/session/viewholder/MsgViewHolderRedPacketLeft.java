/*
 * Left-side red-packet bubble. bind takes the message and its RedPacketBean from the list item,
 * shows the bless word and wires two click listeners. In select mode a tap toggles the select box.
 * Otherwise a tap on the bubble checks that the packet belongs to this conversation, then sends a
 * grab request whose reply goes to the base class's grabCallback.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.http.redpacket.RedPacketGrabProtocol;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.session.model.extension.RedPacketAttachment;

/**
 * 自定义消息Viewholder
 */
public class MsgViewHolderRedPacketLeft extends MsgViewHolderRedPacketBase {

    private TextView titleView;
    private LinearLayout wholeItem;

    @Override
    protected void bind(Object _data) {
        super.bind(_data);

        // Both fields must be set here, before any click, because the base callbacks and dialog
        // read them.
        message = item.getMessage();
        redPacket = ((RedPacketAttachment) message.getAttachment()).getValue();

        titleView.setText(redPacket.getBlessWord());

        // Taps on the whole item do something only in select mode, where they flip the checkbox.
        wholeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In select mode a bubble tap only toggles selection and never starts a grab.
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                    return;
                }
                // A packet missing either account cannot be matched to the session, so it is
                // refused with a toast.
                if (TextUtils.isEmpty(redPacket.getFromAccount()) || TextUtils.isEmpty(redPacket.getToAccount())) {
                    ToastUtil.show(context, context.getString(R.string.unable_to_get_redpacket));
                    return;
                }
                // In a team, the packet's recipient must equal this team's session id; a packet
                // addressed anywhere else is refused. Session types other than Team and P2P fall
                // through with no action.
                if (message.getSessionType() == SessionTypeEnum.Team) {
                    if (redPacket.getToAccount().equals(message.getSessionId())) {
                        LoadingDialog.show(context, context.getString(R.string.loading), false);
                        RedPacketGrabProtocol grab = new RedPacketGrabProtocol(redPacket.getReBatchNo(), grabCallback);
                        grab.execute();
                    } else {
                        ToastUtil.show(context, context.getString(R.string.unable_to_get_redpacket));
                    }
                } else if (message.getSessionType() == SessionTypeEnum.P2P) {
                    // 个人发给我 or 我发给个人
                    if ((redPacket.getFromAccount().equals(AccountManager.getCurrentUser().accid) && redPacket.getToAccount().equals(message.getSessionId()))
                            || ((redPacket.getToAccount().equals(AccountManager.getCurrentUser().accid) && redPacket.getFromAccount().equals(message.getSessionId())))) {
                        // Reached only when the current user sent the packet to this peer, or this
                        // peer sent it to the current user.
                        LoadingDialog.show(context, context.getString(R.string.loading), false);
                        RedPacketGrabProtocol grab = new RedPacketGrabProtocol(redPacket.getReBatchNo(), grabCallback);
                        grab.execute();
                    } else {
                        ToastUtil.show(context, context.getString(R.string.unable_to_get_redpacket));
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.redpacket_message_view_left;
    }

    @Override
    protected void init() {
        super.init();

        titleView = (TextView) rootView.findViewById(R.id.redpacket_title);
        wholeItem = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        // contentView is pointed at the packet bubble, so the grab listener set in bind is
        // attached there.
        contentView = rootView.findViewById(R.id.redpacket_view);
    }

    @Override
    protected int getSide() {
        return 0;
    }
}
