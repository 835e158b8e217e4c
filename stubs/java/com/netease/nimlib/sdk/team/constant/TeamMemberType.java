package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the IM SDK: roles in a team. */
public enum TeamMemberType {
    Normal, Owner, Manager, Apply
}
