/*
 * Runnable that, when run, passes a custom-type message to its attachment's handlerMessage with
 * the application context; every other message type is left untouched.
 */
package com.ixvelor.sfim.session.model;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;

/**
 * 消息的处理task
 */

public class MessageHandleTask implements Runnable {

    private IMMessage message;
    private Context appContext;

    public MessageHandleTask(IMMessage message, Context context) {
        this.message = message;
        // Keeps only the application context, so the task does not hold on to an Activity passed
        // in; context must not be null.
        this.appContext = context.getApplicationContext();
    }

    /**
     * 处理自定义的消息类型
     */
    private void handleCustomMessage() {
        // Assumes any non-null attachment of a custom message is a CustomAttachment; another class
        // would throw ClassCastException, while a null attachment is skipped.
        CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
        if (customAttachment != null) {
            customAttachment.handlerMessage(appContext, message);
        }
    }

    @Override
    public void run() {

        MsgTypeEnum messageType = message.getMsgType();
        switch (messageType) {
            case custom:
                handleCustomMessage();
                break;
            default:
                break;
        }
    }
}
