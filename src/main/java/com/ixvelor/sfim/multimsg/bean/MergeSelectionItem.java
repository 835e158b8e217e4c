/*
 * Wraps one selected message with four permission flags (forward, transfer, collect, keep), chosen
 * by its type when constructed. initBasicFlags handles non-custom types and initCustomFlags
 * handles custom ones by attachment type code. Each returns early for the other kind, so at most
 * one of them sets flags. A flag that is never set stays false.
 */
package com.ixvelor.sfim.multimsg.bean;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;

public class MergeSelectionItem {

    private IMMessage message;
    private boolean canForward;
    private boolean canTrans;
    private boolean canCollect;
    private boolean canKeep;

    public MergeSelectionItem(IMMessage message) {
        this.message = message;
        initBasicFlags();
        initCustomFlags();
    }

    private void initBasicFlags() {
        MsgTypeEnum type = message.getMsgType();

        if (type.equals(MsgTypeEnum.custom)) {
            return;
        }

        // Only text, audio and image allow all four actions; any other non-custom type keeps every
        // flag false.
        if (type.equals(MsgTypeEnum.text) || type.equals(MsgTypeEnum.audio) || type.equals(MsgTypeEnum.image)) {
            setCanForward(true);
            setCanCollect(true);
            setCanTrans(true);
            setCanKeep(true);
            return;
        }
    }

    private void initCustomFlags() {
        MsgTypeEnum type = message.getMsgType();

        if (!type.equals(MsgTypeEnum.custom))
            return;

        CustomAttachment attachment = (CustomAttachment) message.getAttachment();

        int attType = attachment.getType();

        // custom attachment type codes
        switch (attType) {
            case 101:
            case 102:
            case 108:
            case 110:
            case 111:
                setCanForward(true);
                setCanCollect(false);
                setCanTrans(true);
                setCanKeep(false);
                break;
            case 105:
            case 106:
            case 107:
            case 109:
            case 112:
                setCanForward(false);
                setCanCollect(false);
                setCanTrans(false);
                setCanKeep(false);
                break;

            case 103:
            case 104:
            case 119:
                setCanForward(true);
                setCanCollect(true);
                setCanTrans(true);
                setCanKeep(true);
                break;
        }
    }

    public IMMessage getMessage() {
        return message;
    }

    /**
     * Only the transfer and keep flags have getters here; forward and collect are stored but not
     * exposed by this class.
     */
    public void setCanForward(boolean canForward) {
        this.canForward = canForward;
    }

    public void setCanTrans(boolean canTrans) {
        this.canTrans = canTrans;
    }

    /**
     * MergedMsgBuilder reads this when filtering for usage 101 and in isAllTransable.
     */
    public boolean isCanTrans() {
        return canTrans;
    }

    public void setCanCollect(boolean canCollect) {
        this.canCollect = canCollect;
    }

    public boolean isCanKeep() {
        return canKeep;
    }

    public void setCanKeep(boolean canKeep) {
        this.canKeep = canKeep;
    }

}
