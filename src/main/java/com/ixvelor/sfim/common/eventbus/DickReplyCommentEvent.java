/*
 * Result of a reply-comment action: a success flag plus optional content text.
 */
package com.ixvelor.sfim.common.eventbus;

import evvirel.commons.util.Logger2;

public class DickReplyCommentEvent {

  public DickReplyCommentEvent() {
    Logger2.debug(DickSaveContentEvent.class, "init DickReplyCommentEvent.");
  }

  /**
   * Sets only success; content stays null with this constructor.
   */
  public DickReplyCommentEvent(boolean result) {
    this.success = result;
  }

  public boolean success;
  public String  content;

}
