/*
 * Collects the paging and message-type filter for a news list request; it has only setters because
 * its fields are read when the object is serialized, and an unset pageNum or pageSize stays 0.
 */
package com.ixvelor.sfim.information.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * Request body of the news list (fsserver/api/v1/news/list), serialized by Gson.
 */
public class InformationListQueryParams implements GsonObject {
    private int pageNum;
    private int pageSize;
    private String msgType;

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
