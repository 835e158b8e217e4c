/*
 * Renders a received contact-card message. bind reads a Buddy from the message's GuessAttachment
 * and fills the name, the optional position and the avatar, then wires the clicks. init must run
 * before bind, because bind uses the views init looks up, including the contentView it assigns. In
 * multi-select mode both the card and the surrounding row toggle the row's check box. Outside that
 * mode only the card reacts: it opens the contact detail with the buddy's domain.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.session.model.extension.GuessAttachment;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

public class MsgViewHolderCardLeft extends MsgViewHolder {
    private XCRoundImageView avatarImage;
    private TextView nameLabel;
    private TextView positionLabel;
    private LinearLayout wholeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.card_message_view_left_item;
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        final GuessAttachment attachment = (GuessAttachment) item.getMessage().getAttachment();

        final Buddy buddy = attachment.getValue();
        nameLabel.setText(buddy.friendName);
        // An empty or null position removes the label with GONE so it takes no space. Both
        // branches set visibility, so the label always follows the buddy being bound.
        if (TextUtils.isEmpty(buddy.friendPosition)) {
            positionLabel.setVisibility(View.GONE);
        } else {
            positionLabel.setVisibility(View.VISIBLE);
            positionLabel.setText(buddy.friendPosition);
        }
        PickerImageLoader.loadAvatarDefault(buddy.friendIcon, avatarImage);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //多选中选择本行
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                } else {
                    // The domain is read by casting the buddy to ExternalBuddy and is passed to
                    // the detail screen along with the accid.
                    MyContactDetail.startWithDomain(context, buddy.accid,((ExternalBuddy)buddy).domain);
                }
            }
        });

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
    }

    @Override
    public void init() {
        super.init();
        avatarImage = (XCRoundImageView) rootView.findViewById(R.id.asynCardLayout);
        nameLabel = (TextView) rootView.findViewById(R.id.card_name);
        positionLabel = (TextView) rootView.findViewById(R.id.tv_card_position);
        wholeLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        // contentView is pointed at the card view, so the card listener set in bind lands on the
        // card and not on the whole row.
        contentView = rootView.findViewById(R.id.card_view);
    }

    @Override
    protected int getSide() {
        // Returns 0, the same value as the other left-side holders here; the right-side holders
        // return 1.
        return 0;
    }
}
