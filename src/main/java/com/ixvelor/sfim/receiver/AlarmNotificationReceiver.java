package com.ixvelor.sfim.receiver;

public class AlarmNotificationReceiver {

}
