/*
 * A class with a public constructor here, where the SDK's Team is an interface that the SDK itself
 * fills in.
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

import java.io.Serializable;

/**
 * Stand-in for the IM SDK: a team (group chat). The constructor and setters are how the stand-in
 * (and a test, through NIMClient.deliverTeam) fills it in.
 */
public class Team implements Serializable {
    private final String id;
    private final TeamTypeEnum type;
    private final String creator;
    private String name;
    private String announcement;
    private String introduce;
    private String extension;
    private String extServer;
    private VerifyTypeEnum verifyType = VerifyTypeEnum.Free;
    private TeamMessageNotifyTypeEnum messageNotifyType = TeamMessageNotifyTypeEnum.All;
    private int memberCount;
    private boolean myTeam;

    public Team(String id, String name, TeamTypeEnum type, String creator) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.creator = creator;
    }

    public String getId() {
        return id;
    }

    public TeamTypeEnum getType() {
        return type;
    }

    public String getCreator() {
        return creator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtServer() {
        return extServer;
    }

    public void setExtServer(String extServer) {
        this.extServer = extServer;
    }

    public VerifyTypeEnum getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(VerifyTypeEnum verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * Always All here, whatever the team, where the SDK returns the team's stored update mode,
     * which may also be Manager.
     */
    public TeamUpdateModeEnum getTeamUpdateMode() {
        return TeamUpdateModeEnum.All;
    }

    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return messageNotifyType;
    }

    public void setMessageNotifyType(TeamMessageNotifyTypeEnum messageNotifyType) {
        this.messageNotifyType = messageNotifyType;
    }

    /** Whether the team's messages are muted. */
    public boolean mute() {
        return messageNotifyType == TeamMessageNotifyTypeEnum.Mute;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /** Whether the logged-in account is a member. */
    public boolean isMyTeam() {
        return myTeam;
    }

    public void setMyTeam(boolean myTeam) {
        this.myTeam = myTeam;
    }
}
