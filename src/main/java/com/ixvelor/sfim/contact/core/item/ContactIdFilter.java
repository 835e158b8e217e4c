/*
 * Filters contact rows by contact id: filter returns true for a row that should be removed, and
 * the exclude flag chooses whether rows whose id is in ids are removed, or rows whose id is not in
 * ids are removed.
 */
package com.ixvelor.sfim.contact.core.item;

import com.ixvelor.sfim.contact.model.Contact;

import java.util.Collection;

/**
 * 根据联系人id进行数据过滤
 */
public class ContactIdFilter implements ContactItemFilter {

    private static final long serialVersionUID = -6813849507791265300L;

    private final Collection<String> ids;
    /**
     * Defaults to true, so the one-argument constructor removes the matching ids.
     */
    private boolean exclude = true;

    public ContactIdFilter(Collection<String> ids) {
        this.ids = ids;
    }

    /**
     * 根据联系人id进行数据过滤
     *
     * @param ids 待过滤的ids
     * @param exclude true表示是删除匹配，false表示是保留匹配
     */
    public ContactIdFilter(Collection<String> ids, boolean exclude) {
        this.ids = ids;
        this.exclude = exclude;
    }

    @Override
    public boolean filter(ContactItem contact) {
        if (contact instanceof ContactItem2) {
            Contact c = ((ContactItem2) contact).getContact();
            boolean matched = ids.contains(c.getContactId());
            // 删除添加和保留添加逻辑是反向逻辑
            return exclude ? matched : !matched;
        }
        // Rows that are not ContactItem2, such as label rows, are always kept.
        return false;
    }
}
