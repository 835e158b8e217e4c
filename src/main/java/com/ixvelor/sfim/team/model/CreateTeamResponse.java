/*
 * Result of creating a group: the new tid and the members who failed to join.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

//群或讨论组创建
public class CreateTeamResponse implements GsonObject {
	public String tid;// 创建成功的群id
	public List<String> failureMembers;// 没有加入群成功的成员
}
