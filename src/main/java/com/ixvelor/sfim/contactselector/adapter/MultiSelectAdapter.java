/*
 * Adds contact-id selection to a contact list adapter. Selection is stored by contact id, not by
 * position, so it is not tied to row positions. Only rows that are ContactItem2 can be selected or
 * tested, and getSelectedBuddies rebuilds items from the BuddyManager cache.
 */
package com.ixvelor.sfim.contactselector.adapter;

import android.content.Context;

import com.ixvelor.sfim.contact.core.adapter.BaseContactItem;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.search.ContactAdapterConfig;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MultiSelectAdapter extends ContactListAdapter {

	/**
	 * A set, so selecting the same id twice keeps one entry.
	 */
	private HashSet<String> selectedIds = new HashSet<>();

	public MultiSelectAdapter(Context context,
			BaseContactItem root, ContactAdapterConfig config) {
		this(context, root, config, null);
	}

	public MultiSelectAdapter(Context context,
			BaseContactItem root, ContactAdapterConfig config, ContactAdapterCallback callback) {
		super(context, root, config, callback);
	}

	/**
	 * A row that is not a ContactItem2 is ignored, but the list is still refreshed.
	 */
	public final void select(int position) {
		ContactItem contactItem = getItem(position);
		if (contactItem != null && contactItem instanceof ContactItem2) {
			ContactItem2 contactItem2 = (ContactItem2) contactItem;
			selectedIds.add(contactItem2.getContact().getContactId());
		}
		notifyDataSetChanged();
	}
	/**
	 * Unlike select and deselect, this method and selectIds do not call notifyDataSetChanged, so
	 * callers refresh the list themselves.
	 */
	public final void deselectContact(Contact contact){
		selectedIds.remove(contact.getContactId());
	}

	public final void selectIds(List<String> ids){
		selectedIds.addAll(ids);
	}

	public final boolean isSelected(int position) {
		ContactItem contactItem = getItem(position);
		if (contactItem != null && contactItem instanceof ContactItem2) {
			ContactItem2 contactItem2 = (ContactItem2) contactItem;
			return selectedIds.contains(contactItem2.getContact().getContactId());
		}
		return false;
	}
	
	public final void deselect(int position) {
		ContactItem contactItem = getItem(position);
		if (contactItem != null && contactItem instanceof ContactItem2) {
			ContactItem2 contactItem2 = (ContactItem2) contactItem;
			selectedIds.remove(contactItem2.getContact().getContactId());
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Ids with no cached Buddy are skipped, so the result can be shorter than the selection. Its
	 * order follows HashSet iteration, not the list order.
	 */
	public final List<ContactItem2> getSelectedBuddies(){
		if(selectedIds.isEmpty()){
			return new ArrayList<>();
		}
		List<ContactItem2> buddies = new ArrayList<>();
		for (String contactId : selectedIds) {
			Buddy buddy = BuddyManager.getInstance().getBuddy(contactId);
			if(buddy != null){
				buddies.add(new ContactItem2(buddy, 1));
			}
		}
		
		return buddies;
	}
}
