/*
 * Names the group and the user for an admin change, both by numeric id.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class UpdateGroupAdminParams implements GsonObject {
    public long groupId;
    public long userId;
}
