/*
 * Callback interface that a holder receives through setListener. It covers a reset, an item being
 * bound at a position, a timeline message being selected, a tag list update together with the
 * clicked tag, and a single tag click.
 */
package com.zenrinex.timeline.ui.listener;

import com.zenrinex.timeline.model.TimelineMessage;
import com.zenrinex.timeline.model.net.MarkTagsItemModel;
import com.zenrinex.timeline.ui.adapter.TagAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

import java.util.List;

public interface MarkTagsListener {
    void onReset();

    void onItemBound(int pos, ItemData itemData);

    void onTimelineSelected(TimelineMessage selectedMessageModel);

    void onTagsUpdated(TagAdapter tagAdapter, List<MarkTagsItemModel> tags, MarkTagsItemModel clickedTagItem);

    void onClick(MarkTagsItemModel clickedTagItem);

}
