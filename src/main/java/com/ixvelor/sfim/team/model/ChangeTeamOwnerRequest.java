/*
 * Parameters for handing ownership of group tid to the member newowner.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

// 移交群主的参数
public class ChangeTeamOwnerRequest implements GsonObject {
	public String tid;
	public String newowner;
	public int leave;
}
