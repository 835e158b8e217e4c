/*
 * Carries the page number and page size for the authorization query.
 */
package com.ixvelor.sfim.avchat.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

public class MeetingAuthParams implements GsonObject, Serializable {

    public Integer pageNo;
    public Integer pageSize;
}
