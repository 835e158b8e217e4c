/*
 * Paging request for area codes: page size and page number.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class AreaCodeParams implements GsonObject {
    public int pageSize;
    public int pageNum;

}
