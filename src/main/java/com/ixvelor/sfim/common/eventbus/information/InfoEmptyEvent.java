/*
 * Field-less event in the information package; only its type matters.
 */
package com.ixvelor.sfim.common.eventbus.information;

public class InfoEmptyEvent {}
