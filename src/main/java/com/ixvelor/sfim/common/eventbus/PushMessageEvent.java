/*
 * Wraps a single push message bean, null until assigned.
 */
package com.ixvelor.sfim.common.eventbus;

import com.ixvelor.sfim.main.model.PushMessageBean;

public class PushMessageEvent {

  public PushMessageBean pushMessage;
}
