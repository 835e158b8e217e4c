/*
 * Shows one participant of a meeting resolution as an avatar and a name. A participant whose user
 * sign is "2" gets a fixed external-attendee avatar and the name carried in the bean. Any other
 * participant is resolved through its numeric account: PickerImageLoader loads the avatar and
 * BuddyManager supplies the display name.
 */
package com.ixvelor.sfim.meeting.item;

import android.text.TextUtils;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;

/**
 * 会议决议的参会人
 */

public class MeetingResolutionPersonItem extends ItemHolder {
    private ParticipantsBean participant;
    private XCRoundImageView headerView;
    private TextView nameView;

    @Override
    protected void bind(Object data) {
        participant = (ParticipantsBean) data;
        // TextUtils.isEmpty catches null before equals is called, so a bean without a user sign
        // counts as internal.
        boolean isCyc = !TextUtils.isEmpty(participant.getUserSign()) && participant.getUserSign().equals("2");
        if (isCyc) {
            headerView.setImageResource(R.drawable.external_attendee_avatar);
            nameView.setText(participant.getName());
        } else {
            // Internal participants must carry a decimal account string, because parseLong throws
            // on null, empty or non-numeric values.
            Long account = Long.parseLong(participant.getAccount());
            // 加载头像
            PickerImageLoader.loadAvatar(account, headerView);
            nameView.setText(BuddyManager.getInstance().getDisplayName(account));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_meeting_resolution_person;
    }

    @Override
    protected void init() {
        headerView = (XCRoundImageView) rootView.findViewById(R.id.riv_meeting_resolution_person_header);
        nameView = (TextView) rootView.findViewById(R.id.tv_meeting_resolution_person_name);
    }
}
