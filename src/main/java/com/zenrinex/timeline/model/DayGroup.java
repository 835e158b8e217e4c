/*
 * Holds one day's timeline rows in display order together with that day's timestamp; the adapter
 * reads the rows by index for children and the timestamp for the group header.
 */
package com.zenrinex.timeline.model;

import com.zenrinex.timeline.ui.holder.ItemData;

import java.util.ArrayList;
import java.util.List;

public class DayGroup {

    private long timestamp; //日消息组按天分

    /**
     * No method here assigns it, yet the adapter returns it as the group view type.
     */
    private int count; //统计消息数

    private List<ItemData> items = new ArrayList<ItemData>();

    public int getCount() {
        return count;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public ItemData getItem(int pos) {
        return items.get(pos);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void addItem(ItemData e) {
        items.add(e);
    }

    public void setItems(List<ItemData> items) {
        this.items = items;
    }

    public List<ItemData> getItems() {

        return items;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getItemCount() {

        return items.size();
    }
}
