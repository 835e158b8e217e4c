/*
 * Result of a save action: a success flag and the content string.
 */
package com.ixvelor.sfim.common.eventbus;

import evvirel.commons.util.Logger2;

public class DickSaveContentEvent {

  public DickSaveContentEvent() {
    Logger2.debug(DickSaveContentEvent.class, "init DickSaveContentEvent.");
  }

  /**
   * Sets only success; content stays null with this constructor.
   */
  public DickSaveContentEvent(boolean success) {
    this.success = success;
  }

  public boolean success;
  public String  content;

}
