/*
 * Callback that LoopView.setListener wraps; the index counts from 0 within the items given to
 * setItems.
 */
package com.ixvelor.sfim.meeting.ui.loop;

/**
 * Told the index of the item a LoopView stopped at.
 */
public interface OnLoopSelectListener {
    void onSelected(int index);
}
