package com.ixvelor.sfim.meeting.model;

/**
 * Names the group of a list position; GroupHeaderDecoration draws a header where the name changes.
 */
public interface GroupNameProvider {

    /** The group of the item at position, or null for an item without a header. */
    String getGroupName(int position);
}
