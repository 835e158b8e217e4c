/*
 * Wraps one private active flag behind a setter and a getter; it reads false until setActive is
 * called.
 */
package com.ixvelor.sfim.common.eventbus.receipt;

public class ActiveStateEvent {
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }
}
