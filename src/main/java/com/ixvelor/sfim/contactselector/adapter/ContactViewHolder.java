/*
 * Holds the three views of one contact_select_area_item row, so a recycled row is rebound without
 * repeated lookups.
 */
package com.ixvelor.sfim.contactselector.adapter;

import android.widget.TextView;

import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;

class ContactViewHolder {
    XCRoundImageView avatarView;
    GroupHeadImageView teamAvatarView;
    TextView nameView;
}
