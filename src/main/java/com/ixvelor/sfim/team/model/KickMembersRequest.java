/*
 * Request body to remove the listed members from group tid.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class KickMembersRequest implements GsonObject {
	public String tid;
	public List<String> members;
}
