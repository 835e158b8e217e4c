/*
 * Plain serializable field holder for one company category setting; its boxed fields stay null
 * unless something sets them.
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

public class BossConfigBean implements GsonObject, Serializable {
    public Long companyId;

    public String icon;

    /**
     * 可选值 0未启用 1已启用
     */
    public Integer state;

    public String categoryName;

    public String description;

    public Boolean editable;

    public Boolean visible;
}
