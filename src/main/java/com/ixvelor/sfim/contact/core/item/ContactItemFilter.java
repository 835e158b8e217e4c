package com.ixvelor.sfim.contact.core.item;

import java.io.Serializable;

/**
 * 联系人过滤器
 */
public interface ContactItemFilter extends Serializable {

    /**
     * 执行过滤
     *
     * @param contact 待过滤的联系人Item
     * @return true:表示要剔除的
     */
    boolean filter(ContactItem contact);
}
