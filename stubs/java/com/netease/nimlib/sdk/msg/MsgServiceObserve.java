/*
 * In the IM SDK MsgServiceObserve is an interface the SDK implements; here it is a class whose
 * observer lists MsgService fires directly.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverList;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

/** Stand-in for the IM SDK: observers of message events; MsgService fires them. */
public class MsgServiceObserve {
    final ObserverList<List<IMMessage>> receiveMessage = new ObserverList<List<IMMessage>>();
    final ObserverList<IMMessage> msgStatus = new ObserverList<IMMessage>();
    final ObserverList<AttachmentProgress> attachmentProgress = new ObserverList<AttachmentProgress>();
    final ObserverList<RevokeMsgNotification> revokeMessage = new ObserverList<RevokeMsgNotification>();
    final ObserverList<CustomNotification> customNotification = new ObserverList<CustomNotification>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receiveMessage.observe(observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        msgStatus.observe(observer, register);
    }

    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        attachmentProgress.observe(observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        revokeMessage.observe(observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        customNotification.observe(observer, register);
    }
}
