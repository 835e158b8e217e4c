/*
 * Carries a single user id and a success flag.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class QsUserIdEvent {
    public boolean success;
    public String userId;
}
