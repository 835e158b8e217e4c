/*
 * A ContactSelectItem built as checkable, so its rows show the select icon.
 */
package com.ixvelor.sfim.contactselector.item;

public class CheckableSelectItem extends ContactSelectItem {
	public CheckableSelectItem() {
		super(true);
	}
}
