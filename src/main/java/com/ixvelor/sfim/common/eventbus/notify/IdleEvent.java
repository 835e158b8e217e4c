/*
 * Has no fields and signals an idle state by its type alone.
 */
package com.ixvelor.sfim.common.eventbus.notify;

public class IdleEvent {
}
