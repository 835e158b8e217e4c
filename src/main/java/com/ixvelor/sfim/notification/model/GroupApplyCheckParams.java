package com.ixvelor.sfim.notification.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

/**
 * Body sent when passing one application; state uses 0 none, 1 passed, 2 refused.
 */
public class GroupApplyCheckParams implements GsonObject, Serializable {
    public Long gtid; //(long, optional): 申请信息记录id ,
    public Long id; //(long, optional): 让人入群消息id ,
    public Integer state; //(integer, optional): 0 未操作，1 已通过 2已拒绝 ,
    public Long tid; //(long, optional): 群Id
}
