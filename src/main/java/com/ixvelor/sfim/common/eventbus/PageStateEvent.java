/*
 * Reports a position within a total count, plus a success flag.
 */
package com.ixvelor.sfim.common.eventbus;

public class PageStateEvent {

    /**
     * Position and total stay at their default of zero.
     */
    public PageStateEvent() {
        success = false;
    }

    public PageStateEvent(boolean success, int position, int total) {
        this.success = success;
        this.position = position;
        this.total = total;
    }

    public boolean success;
    public int position;
    public int total;

}
