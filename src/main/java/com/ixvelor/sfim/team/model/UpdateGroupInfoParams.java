/*
 * Editable settings for the group groupId: name, join mode, notice, description and magree.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class UpdateGroupInfoParams implements GsonObject {
    public long groupId;
    
    public String name;
    public int joinmode;
    public String notice;
    public String description;
    public int magree;
}
