/*
 * Right-side red-packet bubble, matching the left holder apart from its layout, a RelativeLayout
 * root and side 1. bind reads the message and RedPacketBean, shows the bless word and installs the
 * select-mode and grab listeners. A grab request is sent only for a packet that belongs to the
 * open conversation. Its reply is handled by grabCallback in MsgViewHolderRedPacketBase.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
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
public class MsgViewHolderRedPacketRight extends MsgViewHolderRedPacketBase {

    private TextView titleView;
    private RelativeLayout wholeItem;

    @Override
    protected void bind(Object _data) {
        super.bind(_data);
        // Set before the listeners below, since the base callbacks and the open dialog read
        // message and redPacket.
        message = item.getMessage();
        redPacket = ((RedPacketAttachment) message.getAttachment()).getValue();

        titleView.setText(redPacket.getBlessWord());

        // In select mode, a tap anywhere on the item flips the select box. Outside select mode it
        // does nothing.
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
                // Selection takes priority: while selecting, a bubble tap toggles the box and
                // returns before any grab.
                if (selectMode) {
                    boolean checked = selectBox.isChecked();
                    selectBox.setChecked(!checked);
                    return;
                }
                // Both accounts are needed for the session checks below, so a packet missing
                // either is refused.
                if (TextUtils.isEmpty(redPacket.getFromAccount()) || TextUtils.isEmpty(redPacket.getToAccount())) {
                    ToastUtil.show(context, context.getString(R.string.unable_to_get_redpacket));
                    return;
                }

                // Team packets are grabbed only when their recipient is this team's session id.
                // Sessions that are neither Team nor P2P are ignored.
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
                        // The pair matched: current user to this peer, or this peer to the current
                        // user. Any other pairing gets the unable_to_get_redpacket toast.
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
        return R.layout.redpacket_message_view_right;
    }

    @Override
    protected void init() {
        super.init();

        titleView = (TextView) rootView.findViewById(R.id.redpacket_title);
        wholeItem = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // The grab listener in bind attaches to the bubble found here, not to the whole item.
        contentView = rootView.findViewById(R.id.redpacket_view);

    }

    @Override
    protected int getSide() {
        // Returns 1, where MsgViewHolderRedPacketLeft returns 0.
        return 1;
    }

}
