/*
 * Mark row for a shared contact card. After the base header is bound, it shows the card's avatar,
 * name and post from the attachment content. A content click opens the contact detail page for the
 * card's account.
 */
package com.ixvelor.sfim.mark.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

public class MarkCardViewHolder extends MarkBaseViewHolder {
    private XCRoundImageView cardHeadImage;
    private TextView nameText;
    private TextView positionText;


    public MarkCardViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initContent() {
        super.initContent();
        cardHeadImage = (XCRoundImageView) itemView.findViewById(R.id.iv_mark_card_head);
        nameText = (TextView) itemView.findViewById(R.id.tv_mark_card_name);
        positionText = (TextView) itemView.findViewById(R.id.tv_mark_card_position);
    }

    @Override
    public void bindData(final TimelineAdapter timelineAdapter, final int groupPosition, final int itemPosition, final ItemData item, boolean isGroupLastItem) {
        super.bindData(timelineAdapter, groupPosition, itemPosition, item, isGroupLastItem);
        // Without an attachment or its content, the card fields keep whatever the previous binding
        // left in them.
        if (null == msgAttachment) {
            return;
        }

        if (null == msgAttachment.content) {
            return;
        }
        String name = msgAttachment.content.name;
        String post =  msgAttachment.content.post;
        // The avatar comes from the card's own image url, not from the sender's cached avatar.
        PickerImageLoader.loadDefaultAvatar(msgAttachment.content.imgUrl, cardHeadImage);
        nameText.setText(name);
        positionText.setText(post);
    }

    @Override
    public void onContentClick() {
        if (null == msgAttachment) {
            return;
        }

        if (null == msgAttachment.content) {
            return;
        }

        String account = msgAttachment.content.account;
        // A card with no account opens nothing.
        if (TextUtils.isEmpty(account)) return;
        MyContactDetail.start(context, account);
    }
}
