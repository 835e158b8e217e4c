package com.ixvelor.sfim.contact.model;

/**
 * 联系人抽象接口。
 */
public interface Contact {
    /**
     * 获取联系人ID
     *
     * @return 联系人ID
     */
    String getContactId();

    /**
     * 获取联系人显示名称
     *
     * @return 显示名称
     */
    String getDisplayname();

    /**
     * 获取联系人类型
     *
     * @return 联系人类型
     */
    int getContactType();

    /**
     * May return null; team and team member contacts always do.
     */
    Long getUserId();
}
