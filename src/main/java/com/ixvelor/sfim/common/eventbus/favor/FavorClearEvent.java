/*
 * Field-less event in the favor package; its type is the signal.
 */
package com.ixvelor.sfim.common.eventbus.favor;

public class FavorClearEvent {}
