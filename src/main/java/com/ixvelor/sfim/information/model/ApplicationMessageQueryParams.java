/*
 * Paging and filter values for the application message list request. Gson writes the field names
 * pageNo, pageSize and msgType as the JSON keys, so renaming a field changes the request.
 */
package com.ixvelor.sfim.information.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * Request body of the application message list (fsserver/new/msgs/list), serialized by Gson.
 */
public class ApplicationMessageQueryParams implements GsonObject {
    private int pageNo;
    private int pageSize;
    private String msgType;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
