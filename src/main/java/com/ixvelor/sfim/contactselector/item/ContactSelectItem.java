/*
 * Binds one row of the contact selector list. inflateView builds the layout and keeps references
 * to the head image, name, select icon and original background, so it must run before bindView.
 * When the item is checkable, the icon reflects the adapter's enabled state and, for a
 * MultiSelectAdapter, whether the position is selected. Otherwise the icon is hidden. The name and
 * cached avatar are filled from the item's Contact.
 */
package com.ixvelor.sfim.contactselector.item;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.listview.ImageLoader;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contactselector.adapter.MultiSelectAdapter;

/**
 * 好友列表布局
 */
public class ContactSelectItem extends ContactAdapterBase<ContactItem2> {
	/**
	 * Fixed at construction. It decides whether bindView shows the select icon at all.
	 */
	private final boolean checkable;

	public ContactSelectItem() {
		this(false);
	}

	public ContactSelectItem(boolean checkable) {
		this.checkable = checkable;
	}

	private XCRoundImageView headImage;
	private TextView nameView;
	private ImageView selectImage;
	private Drawable background;

	@Override
	public View inflateView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.contacts_select_item, null);
		// The layout's own background is kept so bindView can put it back on a row that an earlier
		// disabled binding made transparent.
		background = view.getBackground();

		headImage = (XCRoundImageView) view.findViewById(R.id.imgHead);
		nameView = (TextView) view.findViewById(R.id.lblNickname);
		selectImage = (ImageView) view.findViewById(R.id.imgSelect);

		return view;
	}

	@Override
	public void bindView(ContactListAdapter adapter, int position,
			ContactItem2 item) {

		if(checkable){
			// A disabled row takes priority over selection: it shows the grey checked icon
			// whatever isSelected holds.
			boolean disabled = !adapter.isEnabled(position);
			boolean isSelected = false;
			// Only a MultiSelectAdapter can report selection, so any other adapter leaves rows
			// unselected.
			if(adapter instanceof MultiSelectAdapter){
				MultiSelectAdapter multiSelectAdapter = (MultiSelectAdapter) adapter;
				isSelected = multiSelectAdapter.isSelected(position);
			}
			selectImage.setVisibility(View.VISIBLE);
			
			if(disabled){
				selectImage.setBackgroundResource(R.drawable.g_checkbox_checked_grey);
				getView().setBackgroundColor(context.getResources().getColor(com.zenrinex.avchat.R.color.transparent));
			}else{
				if(isSelected){
					ImageLoader.setBackground(getView(), background);
					selectImage.setBackgroundResource(R.drawable.g_checkbox_checked_green);
				}else{
					ImageLoader.setBackground(getView(), background);
					selectImage.setBackgroundResource(R.drawable.g_checkbox_unchecked);	
				}
			} 
		}else{
			selectImage.setVisibility(View.GONE);
		}


		Contact contact = item.getContact();

		// Clear any icon beside the name
		nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); 
		
		nameView.setText(contact.getDisplayname());

		// The avatar is looked up by contact id and made visible on every bind.
		PickerImageLoader.loadCachedAvatar(contact.getContactId(), headImage);
		headImage.setVisibility(View.VISIBLE);
	}

}
