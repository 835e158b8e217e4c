/*
 * Wraps the list of join requests that loadList reads from response.obj.data.
 */
package com.ixvelor.sfim.notification.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;
import java.util.List;

public class GroupApplyDetailResultBean implements GsonObject, Serializable {
    public List<GroupApplyDetailItemBean> data;
}
