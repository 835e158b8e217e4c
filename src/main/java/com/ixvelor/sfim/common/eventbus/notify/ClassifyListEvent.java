/*
 * Carries a list of NotificationClassifyBean entries with a success flag and message; classifies
 * stays null unless set.
 */
package com.ixvelor.sfim.common.eventbus.notify;

import com.ixvelor.sfim.notification.model.NotificationClassifyBean;

import java.util.List;

public class ClassifyListEvent {
    public boolean success;
    public String message;
    public List<NotificationClassifyBean> classifies;
}
