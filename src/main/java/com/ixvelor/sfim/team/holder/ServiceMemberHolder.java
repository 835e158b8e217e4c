/*
 * TeamMemberHolder variant whose delete tile reports onDelete(null) instead of entering delete
 * mode, and whose add tile shows the service label.
 */
package com.ixvelor.sfim.team.holder;

import com.ixvelor.fslinker.R;

public class ServiceMemberHolder extends TeamMemberHolder {
    @Override
    protected void enterDeleteMode() {
        getMemberAdapter().getDeleteListener().onDelete(null);
    }

    @Override
    protected String getAddText() {
        return context.getString(R.string.service_add);
    }
}
