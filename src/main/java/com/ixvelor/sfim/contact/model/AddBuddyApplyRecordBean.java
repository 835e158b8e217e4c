/*
 * Holds one add-external-contact application record in public fields, implementing GsonObject and
 * Serializable.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

/**
 * 添加外部联系人申请bean
 */
public class AddBuddyApplyRecordBean implements GsonObject, Serializable {

    public String accid;
    public String applyId;
    /**
     * Boxed, so applyTime and userId stay null when absent, while the three flags default to
     * false.
     */
    public Long applyTime;
    public String companyName;
    public String domain;
    public String icon;
    public boolean isAdded;
    public boolean isLeaved;
    public boolean isNew;
    public String message;
    public Long userId;
    public String userName;
}
