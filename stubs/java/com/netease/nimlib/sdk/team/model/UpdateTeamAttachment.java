package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the IM SDK: a team notification about changed team fields. */
public class UpdateTeamAttachment extends NotificationAttachment {
    private final Map<TeamFieldEnum, Object> fields;

    public UpdateTeamAttachment(Map<TeamFieldEnum, Object> fields) {
        super(NotificationType.UpdateTeam);
        this.fields = new LinkedHashMap<TeamFieldEnum, Object>(fields);
    }

    public Map<TeamFieldEnum, Object> getUpdatedFields() {
        return fields;
    }

    /** The first changed field. */
    public TeamFieldEnum getField() {
        return fields.isEmpty() ? null : fields.keySet().iterator().next();
    }

    /** The new value of the first changed field. */
    public Object getValue() {
        return fields.isEmpty() ? null : fields.values().iterator().next();
    }
}
