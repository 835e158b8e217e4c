/*
 * Wraps a ReceiptMessageBean and an enabled flag in private fields with setters and getters. Until
 * they are set, getReceipt returns null and isEnabled returns false, so readers must handle both
 * defaults.
 */
package com.ixvelor.sfim.common.eventbus.receipt;

import com.ixvelor.sfim.session.model.ReceiptMessageBean;

public class ReceiptStateEvent {
    private ReceiptMessageBean receipt;
    private boolean enabled;

    public void setReceipt(ReceiptMessageBean receipt) {
        this.receipt = receipt;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ReceiptMessageBean getReceipt() {
        return receipt;
    }
}
