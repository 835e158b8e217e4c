package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the IM SDK: kinds of team notification message. */
public enum NotificationType {
    InviteMember, KickMember, LeaveTeam, DismissTeam, UpdateTeam, PassTeamApply, TransferOwner,
    AddTeamManager, RemoveTeamManager, AcceptInvite
}
