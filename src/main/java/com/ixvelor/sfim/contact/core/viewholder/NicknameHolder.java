/*
 * Row view for a LabelItem that uses the contacts_abc_item layout and shows the item's label in
 * the lblNickname TextView.
 */
package com.ixvelor.sfim.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.item.LabelItem;

public class NicknameHolder extends ContactAdapterBase<LabelItem> {
	private TextView nicknameView;

	@Override
	public View inflateView(LayoutInflater inflater) {
		View itemView = inflater.inflate(R.layout.contacts_abc_item, null);
		// nicknameView is assigned only here, so bindView needs inflateView to have run first.
		nicknameView = (TextView) itemView.findViewById(R.id.lblNickname);

		return itemView;
	}

	@Override
	public void bindView(ContactListAdapter adapter, int position, LabelItem item) {
		nicknameView.setText(item.getLabel());
	}

}
