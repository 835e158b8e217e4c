/*
 * Callbacks for selection changes, clicks by position, and resets.
 */
package com.ixvelor.sfim.main.model;

public interface Listener {
    void onSelectionChanged(int size, int position);

    void onClick(int position);

    void onReset();
}
