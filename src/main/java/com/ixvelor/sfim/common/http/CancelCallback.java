/*
 * Single-method callback interface; cancelled takes no arguments and returns nothing.
 */
package com.ixvelor.sfim.common.http;

/** A pending request or task that is told when its owner cancels it (see AsyncTaskRunner). */
public interface CancelCallback {

    void cancelled();
}
