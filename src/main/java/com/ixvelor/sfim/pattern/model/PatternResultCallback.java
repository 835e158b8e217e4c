/*
 * Receives the outcome of a pattern screen: a pattern and where it came from, or a cancellation.
 */
package com.ixvelor.sfim.pattern.model;

public interface PatternResultCallback {
    void onPatternResult(String password, boolean fromSetup);
    void onCancel();
}
