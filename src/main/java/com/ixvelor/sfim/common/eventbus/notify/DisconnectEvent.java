/*
 * Has no fields, so a disconnect is signalled by its type alone.
 */
package com.ixvelor.sfim.common.eventbus.notify;

public class DisconnectEvent {
}
