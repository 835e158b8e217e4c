/*
 * Field-less event; posting an instance carries only its type.
 */
package com.ixvelor.sfim.common.eventbus;

public class RefreshEvent {}
