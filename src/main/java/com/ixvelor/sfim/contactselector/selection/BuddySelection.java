package com.ixvelor.sfim.contactselector.selection;

import com.ixvelor.sfim.contact.model.Buddy;

/**
 * A buddy together with its selection state.
 */
public class BuddySelection {
	/**
	 * Fields start as null and false; callers fill them in after construction.
	 */
	public BuddySelection() {

	}
	
	public Buddy buddy;
	public boolean selected;
}
