/*
 * Has no fields and signals a reset by its type alone.
 */
package com.ixvelor.sfim.common.eventbus.notify;

public class ResetEvent {
}
