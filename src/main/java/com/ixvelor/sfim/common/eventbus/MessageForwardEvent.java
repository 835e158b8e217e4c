/*
 * Holds a forward request made of an Intent, the message list item and its message type. All three
 * are set once in the constructor and read back through getters.
 */
package com.ixvelor.sfim.common.eventbus;

import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.ixvelor.sfim.session.model.MsgListItem;

public class MessageForwardEvent {

  /**
   * These fields are private with no setters, so they never change after construction.
   */
  private MsgTypeEnum msgType;
  private MsgListItem msgItem;
  private Intent      intent;

  public MessageForwardEvent(Intent intent, MsgListItem msgItem, MsgTypeEnum msgType) {
    this.intent = intent;
    this.msgItem = msgItem;
    this.msgType = msgType;
  }

  public Intent getIntent() {
    return intent;
  }

  public MsgListItem getMsgItem() {
    return msgItem;
  }

  public MsgTypeEnum getMsgType() {
    return msgType;
  }
}
