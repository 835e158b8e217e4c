/*
 * Request body naming the group, by tid, to dismiss.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

// 解散群的参数
public class DismissTeamRequest implements GsonObject {
	public String tid;
}
