/*
 * Passes a click along with an Android View; holding the view keeps it reachable for as long as
 * this object lives.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import android.view.View;

public class CreateMeetingClickEvent {
    public boolean clicked;
    public View view;
}
