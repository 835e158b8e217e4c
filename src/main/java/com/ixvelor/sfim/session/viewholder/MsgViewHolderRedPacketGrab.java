/*
 * Renders the system line reporting that a red packet was taken, worded by the current account's
 * role: recipient, sender, or neither. bind reads the RedPacketBean from the message's grab
 * attachment and resolves both display names through BuddyManager. It then formats one of three
 * string resources and shows or hides the timestamp row.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.redpacket.model.RedPacketBean;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.RedPacketGradAttachment;

public class MsgViewHolderRedPacketGrab extends ItemHolder {

    private TextView grabView;
    protected TextView timeView;

    /**
     * 显示时间
     */
    protected void updateTimeVisibility(MsgListItem item) {
        // Shows the formatted message time only when the item sets needShowTime. Otherwise GONE
        // removes the row from the layout.
        if (item.needShowTime) {
            timeView.setVisibility(View.VISIBLE);
            IMMessage currentMessage = item.getMessage();
            String time = TimeUtils.getTimeShowString(currentMessage.getTime(), false);
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void init() {
        timeView = (TextView) rootView.findViewById(R.id.textViewTime);
        grabView = rootView.findViewById(R.id.redpacket_grab);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_redpacket_grab_item;
    }

    @Override
    protected void bind(Object _data) {
        MsgListItem item = (MsgListItem) _data;
        RedPacketGradAttachment attachment = (RedPacketGradAttachment) item.getMessage().getAttachment();
        RedPacketBean redPacket = attachment.getValue();

        String _nick_from = BuddyManager.getInstance().getDisplayName(redPacket.getFromAccount());
        String _nick_to = BuddyManager.getInstance().getDisplayName(redPacket.getToAccount());
        String _uuid = AccountManager.getAccount();

        String desc = null;
        // The logged-in account is compared with the recipient first, then the sender. If it
        // matches both, the recipient wording wins.
        if (_uuid.equals(redPacket.getToAccount())) {
            desc = String.format(context.getString(R.string.open_red_packet_me), _nick_from);
        } else if (_uuid.equals(redPacket.getFromAccount())) {
            desc = String.format(context.getString(R.string.open_red_packet_other), _nick_to);
        } else {
            // In the third-party case the recipient name comes before the sender name in the
            // format arguments.
            desc = String.format(context.getString(R.string.open_red_packet_other_grad_other), _nick_to, _nick_from);
        }

        // The text is parsed as HTML, so the string resources may carry markup around the names.
        grabView.setText(Html.fromHtml(desc));
        updateTimeVisibility(item);
    }
}
