/*
 * Renders a sent contact-card message. It fills the name, the optional position and the avatar
 * from the Buddy in the message's GuessAttachment. init must run before bind so that the views and
 * contentView exist when bind uses them. In multi-select mode the row and the card toggle the
 * row's check box. Otherwise the card opens the contact detail by accid alone, with no domain.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.session.model.extension.GuessAttachment;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

public class MsgViewHolderCardRight extends MsgViewHolder {
    public XCRoundImageView avatarImage;
    public TextView nameLabel;
    private TextView positionLabel;
    private RelativeLayout wholeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.card_message_view_right_item;
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        GuessAttachment attachment = (GuessAttachment) item.getMessage().getAttachment();

        final Buddy buddy = attachment.getValue();
        nameLabel.setText(buddy.friendName);
        // A null or empty position hides the label with GONE. Otherwise it is made visible and
        // filled, so its state always matches the current buddy.
        if (TextUtils.isEmpty(buddy.friendPosition)) {
            positionLabel.setVisibility(View.GONE);
        } else {
            positionLabel.setVisibility(View.VISIBLE);
            positionLabel.setText(buddy.friendPosition);
        }
        PickerImageLoader.loadAvatarDefault(buddy.friendIcon, avatarImage);

        wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //多选中选择本行
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //多选中选择本行
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }else {
                    // Unlike the left-side card, this opens the detail with only the accid.
                    MyContactDetail.start(context, buddy.accid);
                }
            }
        });
    }

    @Override
    public void init() {
        super.init();
        avatarImage = (XCRoundImageView) rootView.findViewById(R.id.asynCardLayout);
        nameLabel = (TextView) rootView.findViewById(R.id.card_name);
        positionLabel = (TextView) rootView.findViewById(R.id.tv_card_position);
        wholeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // The card view becomes contentView, so the click listener set in bind for the card
        // attaches here.
        contentView = rootView.findViewById(R.id.card_view);
    }

    @Override
    protected int getSide() {
        // Returns 1, the value the right-side holders return; the left-side ones return 0.
        return 1;
    }
}
