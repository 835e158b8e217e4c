/*
 * Empty event type with no fields or constructor logic.
 */
package com.ixvelor.sfim.common.eventbus;

public class PlaceholderEvent {}
