/*
 * Marker interface with no members, implemented by the model classes here.
 */
package com.ixvelor.sfim.common.model;

public interface GsonObject {
}
