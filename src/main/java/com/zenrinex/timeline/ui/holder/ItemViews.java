/*
 * Plain holder for a timeline item's title text and its avatar, badge and more image views, with
 * no behaviour.
 */
package com.zenrinex.timeline.ui.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of timeline item.
 *
 */
public class ItemViews {
    public TextView titleView;
    public ImageView avatarView;
    public ImageView badgeView;
    public ImageView moreView;
}
