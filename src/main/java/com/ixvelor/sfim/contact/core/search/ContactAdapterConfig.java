/*
 * Supplies list rows: search returns the ContactItem rows for a given ContactFilter.
 */
package com.ixvelor.sfim.contact.core.search;

import com.ixvelor.sfim.contact.core.item.ContactItem;

import java.util.List;

public interface ContactAdapterConfig {

    List<ContactItem> search(ContactFilter contactFilter);
}
