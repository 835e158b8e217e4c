/*
 * Single callback that a refreshable component implements.
 */
package com.ixvelor.sfim.main.model;

public interface Refreshable {

    void onRefresh();

}
