/*
 * Renders a centred notice row for a message whose attachment describes a delivery failure: an
 * optional time header followed by the failure text. It reuses the notification row layout and,
 * unlike the chat bubble holders, has no avatar, status or click handling. init must look up both
 * views before bind runs.
 */
package com.ixvelor.sfim.session.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.model.extension.NCDCMsgFailedAttachment;

public class FailedMsgViewHolder extends ItemHolder {
    protected TextView timeView;
    private TextView failedDescView;

    @Override
    protected int getLayoutId() {
        return R.layout.message_notification_view_item;
    }

    @Override
    protected void init() {
        timeView = (TextView) rootView.findViewById(R.id.textViewTime);
        failedDescView = (TextView) rootView.findViewById(R.id.textViewNotification);
    }

    protected void bindTime(MsgListItem item) {
        // The item's needShowTime flag chooses between the formatted time and a header removed
        // with GONE, so that it takes no space.
        if (item.needShowTime) {
            timeView.setVisibility(View.VISIBLE);
            String smallerTime = TimeUtils.getTimeShowString(item.getMessage().getTime(), false);
            timeView.setText(smallerTime);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bind(Object data) {
        MsgListItem item = (MsgListItem) data;
        bindTime(item);

        // The cast assumes only messages carrying this attachment type are bound to this holder.
        NCDCMsgFailedAttachment attach = (NCDCMsgFailedAttachment)item.getMessage().getAttachment();

        failedDescView.setText(attach.getFailedDesc());
    }
}
