/*
 * Binds rows exactly like ContactSearchItemHolder, then always hides the selection check icon that
 * the parent just set.
 */
package com.ixvelor.sfim.main.list;

import android.view.View;

import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.item.ContactItem2;

public class SelectableContactItemHolder extends ContactSearchItemHolder {
    @Override
    public void bindView(ContactListAdapter adapter, int position, ContactItem2 item) {
        super.bindView(adapter, position, item);
        selectedStatus.setVisibility(View.GONE);
    }
}
