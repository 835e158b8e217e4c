/*
 * Pairs an IM SDK message with its session id; the constructor sets both.
 */
package com.ixvelor.sfim.common.eventbus;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ImMessageEvent {

  public IMMessage message;
  public String    sessionId;

  public ImMessageEvent(IMMessage message, String sessionId) {
    this.message = message;
    this.sessionId = sessionId;
  }

}
