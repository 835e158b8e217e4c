/*
 * Empty event type in the misc package with no fields.
 */
package com.ixvelor.sfim.common.eventbus.misc;

public class StubEvent {}
