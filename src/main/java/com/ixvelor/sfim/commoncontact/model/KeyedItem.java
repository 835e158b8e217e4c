/*
 * Declares a string key and a type label for an item.
 */
package com.ixvelor.sfim.commoncontact.model;

public interface KeyedItem {
    String getKey();

    String getType();
}
