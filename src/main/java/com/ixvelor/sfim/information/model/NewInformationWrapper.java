/*
 * Gson-mapped page of NewInformationBean items, with the paging fields pageSize, pageNum and
 * totalSize alongside the data list.
 */
package com.ixvelor.sfim.information.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class NewInformationWrapper implements GsonObject {

    public List<NewInformationBean> data;
    public int pageSize;
    public int pageNum;
    public int totalSize;
}
