package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverList;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

/** Stand-in for the IM SDK: observers of incoming system messages; SystemMessageService fires them. */
public class SystemMessageObserver {
    final ObserverList<SystemMessage> receiveSystemMsg = new ObserverList<SystemMessage>();

    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        receiveSystemMsg.observe(observer, register);
    }
}
