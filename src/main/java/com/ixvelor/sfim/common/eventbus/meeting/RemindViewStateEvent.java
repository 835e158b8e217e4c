package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * The remind-recorder view of a meeting changed; has no fields.
 */
public class RemindViewStateEvent {
}
