/*
 * Request body naming the group, by tid, that the user leaves.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

// 退群的参数
public class QuitTeamRequest implements GsonObject {
	public String tid;
}
