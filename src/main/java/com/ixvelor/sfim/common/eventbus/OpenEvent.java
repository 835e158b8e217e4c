/*
 * Field-less marker event; only its type matters to subscribers.
 */
package com.ixvelor.sfim.common.eventbus;

public class OpenEvent {}
