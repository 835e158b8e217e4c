/*
 * Shows a shared subscription card (image, name line) in a chat message and handles taps on it.
 * init finds the views in rootView once, and bind fills them for each message. bind uses avatar,
 * nameText and contentView, so init must run before it. In select mode a tap flips the inherited
 * selection checkbox. Otherwise it opens the subscription detail page and records a tracking
 * event.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.information.activity.SubscriptionDetailActivity;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;

public class InformationSubscriptionLeftViewHolder extends MsgViewHolder {
    private XCRoundImageView avatar;
    private TextView nameText;

    @Override
    protected void bind(Object data) {
        super.bind(data);
        // The cast assumes every message bound here carries an InformationAttachment; any other
        // attachment type throws ClassCastException.
        final InformationAttachment attachment = (InformationAttachment) item.getMessage().getAttachment();
        final InfoAttachBean attachBean = attachment.getValue();
        PickerImageLoader.loadAvatarDefault(attachBean.getImageUrl(), avatar);
        // The title is preferred; when it is null or empty the describe text fills the name line
        // instead.
        if (!TextUtils.isEmpty(attachBean.getTitle())) {
            nameText.setText(attachBean.getTitle());
        } else {
            nameText.setText(attachBean.getDescribe());
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While selectMode is on, a tap only toggles the checkbox and opens nothing.
                if (selectMode) {
                    boolean isSelected = selectBox.isChecked();
                    selectBox.setChecked(!isSelected);
                } else {
                    SubscriptionDetailActivity.start(context, attachBean.getSubId(), "3");
                    // The tracking bean reuses the subscription id as its info id and the describe
                    // text as its name, even when the card shows the title.
                    InformationBean informationBean = new InformationBean();
                    informationBean.setInfoId(attachBean.getSubId());
                    informationBean.setName(attachBean.getDescribe());
                    InformationTracker.trackDataView(informationBean, "dyh_card_into");
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.information_subscription_share_left;
    }

    @Override
    protected void init() {
        super.init();
        avatar = (XCRoundImageView) rootView.findViewById(R.id.iv_subscribe_avatar);
        nameText = (TextView) rootView.findViewById(R.id.tv_subscription_name);
        // contentView is the inherited field bind attaches its click listener to, so it must point
        // at the card layout before bind runs.
        contentView = rootView.findViewById(R.id.ll_subscription_view);
    }

    @Override
    protected int getSide() {
        return 0;
    }
}
