/*
 * Supplies the TimelineMessage behind a timeline row and an integer item type.
 */
package com.zenrinex.timeline.ui.holder;

import com.zenrinex.timeline.model.TimelineMessage;

/**
 * Base class of item.
 *
 */
public abstract class ItemData {
    public abstract TimelineMessage getTimelineModel();
    public abstract int getItemType();
}
