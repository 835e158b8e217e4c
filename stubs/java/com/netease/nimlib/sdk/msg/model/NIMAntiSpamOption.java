package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** Stand-in for the IM SDK: anti-spam option of a message; the app only passes it through. */
public class NIMAntiSpamOption implements Serializable {
}
