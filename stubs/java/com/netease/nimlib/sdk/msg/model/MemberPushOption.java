package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** Stand-in for the IM SDK: push option of a team message; the app only passes it through. */
public class MemberPushOption implements Serializable {
}
