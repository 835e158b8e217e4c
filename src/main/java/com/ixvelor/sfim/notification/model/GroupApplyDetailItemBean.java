package com.ixvelor.sfim.notification.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

/**
 * One application row as received from the server; state is a primitive, so a missing value reads
 * as 0, the pending state.
 */
public class GroupApplyDetailItemBean implements GsonObject, Serializable {
    public String beInvitedHead; //(string, optional): 申请人头像 ,
    public String beInvitedName; //(string, optional): 申请人姓名 ,
    public String createTime; //(string, optional): 申请时间 ,
    public String groupName; //(string, optional): 群名称 ,
    public Long gtid; //(long, optional): 申请信息记录id ,
    public Long id; //(long, optional): 让人入群消息id ,
    public String inviteDomain; //(string, optional): 邀请人企业英文环境名称 ,
    public String invitedName; //(string, optional): 邀请人姓名 ,
    public String noticeMsg; //(string, optional): 验证信息 ,
    public int state; //(integer, optional): 0 未操作，1 已通过 2已拒绝 ,
    public Long tid; //(long, optional): 群Id
}
