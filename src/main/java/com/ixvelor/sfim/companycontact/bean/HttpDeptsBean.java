/*
 * Request body for listDeptMembers that carries the ids of the departments to list.
 */
package com.ixvelor.sfim.companycontact.bean;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.Collections;
import java.util.List;

public class HttpDeptsBean implements GsonObject{
    public List<Long> deptIds;

    public HttpDeptsBean(long deptIds){
        // Wraps the single id in an immutable one-element list.
        this.deptIds = Collections.singletonList(deptIds);
    }
}
