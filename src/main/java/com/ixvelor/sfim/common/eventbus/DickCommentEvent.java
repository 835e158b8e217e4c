/*
 * Result of a comment action: a success flag plus optional content text.
 */
package com.ixvelor.sfim.common.eventbus;

import evvirel.commons.util.Logger2;

public class DickCommentEvent {

  public DickCommentEvent() {
    Logger2.debug(DickSaveContentEvent.class, "init DickCommentEvent.");
  }

  /**
   * Sets only success; content stays null with this constructor.
   */
  public DickCommentEvent(boolean result) {
    this.success = result;
  }

  public boolean success;
  public String  content;

}
