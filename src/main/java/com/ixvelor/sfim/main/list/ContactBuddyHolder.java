/*
 * Fills one person row of the contact list. inflateView inflates the row layout and keeps its
 * child views in fields; bindView then fills those fields from the item's Contact and from the
 * Buddy that BuddyManager holds for the contact's user id. Position and department come only from
 * that Buddy, so a contact without one shows blank lines.
 */
package com.ixvelor.sfim.main.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;

/**
 * The view fields are set only by inflateView, so bindView must run after it on the same instance.
 */
public class ContactBuddyHolder extends ContactAdapterBase<ContactItem2> {
    private XCRoundImageView headImage;

    private ImageView offlineMask;

    private ImageView userState;

    private TextView nameText;

    private TextView positionText;

    private TextView departmentText;

    @Override
    public View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_contact_buddy, null);
        headImage = (XCRoundImageView) view.findViewById(R.id.iv_contact_buddy_head);
        offlineMask = (ImageView) view.findViewById(R.id.iv_contact_buddy_offline_masking);
        userState = (ImageView) view.findViewById(R.id.iv_contact_buddy_userstate);
        nameText = (TextView) view.findViewById(R.id.tv_contact_buddy_name);
        positionText = (TextView) view.findViewById(R.id.tv_contact_buddy_position);
        departmentText = (TextView) view.findViewById(R.id.contacts_item_deptment);
        return view;
    }

    @Override
    public void bindView(ContactListAdapter adapter, int position, ContactItem2 item) {
        Contact contact = item.getContact();

        // Both status icons are hidden on every bind, whatever the contact, so no earlier state
        // survives when the row is bound again.
        offlineMask.setVisibility(View.GONE);
        userState.setVisibility(View.GONE);

        PickerImageLoader.loadCachedAvatar(contact.getContactId(), headImage);

        Buddy buddy = BuddyManager.getInstance().getBuddy(contact.getUserId());

        if (buddy != null) {
            headImage.setLeaveOffice(buddy.isLeaved());
            headImage.setLeaveOfficeTextSize(36f);
            positionText.setText(CommonHelper.isEmptyOrNull(buddy.friendPosition) ? "" : buddy.friendPosition);
            departmentText.setText(CommonHelper.isEmptyOrNull(buddy.deptName) ? "" : buddy.deptName);
        } else {
            headImage.setLeaveOffice(false);
            positionText.setText("");
            departmentText.setText("");
        }
        nameText.setText(contact.getDisplayname());
    }

}
