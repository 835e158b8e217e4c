/*
 * Serializable bean holding an association type, the associated account and name, and a group id,
 * each a String with a plain getter and setter.
 */
package com.ixvelor.sfim.session.model;

import java.io.Serializable;

/**
 * 关联消息Tip内容
 */

public class MarkAssociateMsgTipBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
     * renaming fields stops earlier serialized copies from being read.
     */
    private String associateType;   //关联类型
    private String associatedAccount;   //接收到被关联的用户id
    private String associatedName;
    private String groupId;

    public String getAssociateType() {
        return associateType;
    }

    public String getAssociatedAccount() {
        return associatedAccount;
    }

    public String getAssociatedName() {
        return associatedName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setAssociateType(String associateType) {
        this.associateType = associateType;
    }

    public void setAssociatedAccount(String associatedAccount) {
        this.associatedAccount = associatedAccount;
    }

    public void setAssociatedName(String associatedName) {
        this.associatedName = associatedName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
