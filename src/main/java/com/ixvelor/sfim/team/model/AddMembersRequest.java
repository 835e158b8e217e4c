/*
 * Request body that adds the listed members to the group identified by group.tid.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class AddMembersRequest implements GsonObject {
	public TeamGroup group;
	public List<String> members;

	public static class TeamGroup implements GsonObject {
		public String tid;
	}
}
