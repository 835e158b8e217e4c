/*
 * One page of application messages, holding the paging counters and that page's items.
 */
package com.ixvelor.sfim.main.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class ApplicationMessageWrapper implements GsonObject {
    public int totalSize;
    public int pageNo;
    public int pageSize;
    public List<ApplicationMessageBean> data;
}
