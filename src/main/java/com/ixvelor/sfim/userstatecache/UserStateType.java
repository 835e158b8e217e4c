/*
 * Presence values; of these, UserStateCache only ever returns DEPARTURE.
 */
package com.ixvelor.sfim.userstatecache;

/**
 * Presence states shown on a member's avatar.
 */
public enum UserStateType {
    ONLINE,
    BUSY,
    TEL_ONLINE,
    OFFLINE,
    DEPARTURE
}
