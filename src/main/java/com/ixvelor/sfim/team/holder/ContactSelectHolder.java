/*
 * Holds the avatar, name and external-name views that ContactSelectAdapter caches in each row's
 * tag.
 */
package com.ixvelor.sfim.team.holder;

import android.widget.TextView;

import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;

public class ContactSelectHolder {
    public XCRoundImageView avatarImage;
    public TextView nameText;
    public TextView externalNameText; //external name
}
