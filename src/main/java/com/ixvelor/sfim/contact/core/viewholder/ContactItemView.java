/*
 * Row view for a LabelItem: inflateView loads the item_contacts_label layout and keeps its label
 * TextView, and bindView writes the item's label into that view.
 */
package com.ixvelor.sfim.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.item.LabelItem;

public class ContactItemView extends ContactAdapterBase<LabelItem> {
    private TextView labelName;

    @Override
    public View inflateView(LayoutInflater inflater) {
        // Inflated without a parent. labelName is set only here, so bindView needs inflateView to
        // have run first.
        View itemView = inflater.inflate(R.layout.item_contacts_label, null);
        labelName = (TextView) itemView.findViewById(R.id.tv_contact_label_name);
        return itemView;
    }

    @Override
    public void bindView(ContactListAdapter adapter, int position, LabelItem item) {
        labelName.setText(item.getLabel());
    }

}
