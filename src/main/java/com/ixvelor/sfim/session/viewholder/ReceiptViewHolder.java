/*
 * Holds one row of a receipt list in a RecyclerView. The round avatar, name, position and
 * department views are looked up once when the holder is built and handed out through getters. An
 * adapter can then fill them for each row without repeating the lookups.
 */
package com.ixvelor.sfim.session.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;

public class ReceiptViewHolder extends RecyclerView.ViewHolder {
    private XCRoundImageView avatarImage;
    private TextView nameText;
    private TextView positionText;
    private TextView deptText;

    public ReceiptViewHolder(View itemView) {
        // itemView must come from a layout containing these four ids for the getters to return
        // views.
        super(itemView);
        avatarImage = (XCRoundImageView)itemView.findViewById(R.id.riv_receipt_message_head);
        nameText = (TextView) itemView.findViewById(R.id.tv_receipt_message_name);
        positionText = (TextView) itemView.findViewById(R.id.tv_receipt_message_position);
        deptText = (TextView)itemView.findViewById(R.id.tv_receipt_message_dept);
    }

    public XCRoundImageView getAvatarImage() {
        return avatarImage;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getPositionText() {
        return positionText;
    }

    public TextView getDeptText() {
        return deptText;
    }
}
