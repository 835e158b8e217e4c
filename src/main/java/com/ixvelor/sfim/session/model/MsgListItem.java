/*
 * Wraps one IMMessage as a row of a conversation list and turns it into an integer view-holder
 * type that selects the row layout, while also carrying mutable per-row UI state such as time
 * display, progress, playback and selection flags. getViewHolderType first asks
 * RecallMessageManager whether the message uuid was recalled, then switches on the SDK message
 * type and, for custom messages, on the attachment's numeric type. Most kinds map to a pair of
 * adjacent codes, the lower one for received messages; unknown kinds fall back to -2 received or
 * -1 sent. updateMessage can replace the wrapped message, and the next type lookup uses the new
 * one.
 */
package com.ixvelor.sfim.session.model;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.database.RecallMessageManager;
import com.ixvelor.sfim.session.model.extension.CustomAttachment;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import com.ixvelor.sfim.session.model.extension.RobotGreetingAttachment;
import com.ixvelor.sfim.session.model.extension.RobotPictureUrlAttachment;
import com.ixvelor.sfim.common.util.log.LogUtil;

import java.io.Serializable;

/**
 * 会话/消息列表的ListItem
 */
public class MsgListItem implements Serializable {

    /**
     * Fixed so serialized items stay readable when the class changes compatibly.
     */
    private static final long serialVersionUID = -2459561887857715579L;
    private IMMessage message;
    public boolean needShowTime = false;                             //是否需要展示时间
    private boolean isShowTransformTask = true;                      //是否显示转换任务
    public float progress = 0.0f;                                    //该消息项目的进度
    public boolean isPlay;                                           //是否播放中
    public boolean isMultiModelChoose = false;
    /**
     * When true, getViewHolderType skips the recall check, so a merged copy still shows its own
     * content even if its uuid is marked recalled.
     */
    public boolean isMergedMsgItem = false;                          //是否为合并

    /**
     * Stores the message only; the view type is computed afresh on each getViewHolderType call.
     */
    public MsgListItem(IMMessage message) {
        this.message = message;
    }


    /**
     * 组合 custom 的 Tip 的 ViewType
     */
    private int handlerInfomationMessage(IMMessage message) {
        // Picks between two pairs by the attachment value's type: subscribe gives 48 received or
        // 49 sent, anything else, null included, gives 21 or 22.
        boolean isReceivedMessage = message.getDirect() == MsgDirectionEnum.In;

        // Reached only from custom type 103, which is expected to carry an InformationAttachment;
        // another attachment class would fail the cast.
        InformationAttachment informationAttachment = (InformationAttachment) message.getAttachment();
        if (TextUtils.equals("subscribe", informationAttachment.getValue().getType())) {
            if (isReceivedMessage) {
                return 48;
            } else {
                return 49;
            }
        } else {
            if (isReceivedMessage) {
                return 21;
            } else {
                return 22;

            }
        }
    }

    public IMMessage getMessage() {
        return message;
    }

    /**
     * 根据消息类型,返回对应消息的ViewHolder类型
     */
    public int getViewHolderType() {

        // The recall store is queried on every call, so a row switches to the recalled layout once
        // its uuid is recorded, without the item itself changing.
        RecallMessageManager recallMessageManager = RecallMessageManager.getInstance(NimApplication.getInstance());
        // Direction In counts as received; any other direction is treated as sent.
        boolean isReceivedMessage = message.getDirect() == MsgDirectionEnum.In;
        boolean isRecalled = recallMessageManager.exists(message.getUuid());
        // Recall takes precedence over every type below: e.g. a received text whose uuid is stored
        // returns 23, not 1.
        if (!isMergedMsgItem && isRecalled) {
            // 已撤回的消息
            return 23;
        }

        switch (message.getMsgType()) {
            // Notification and tip messages ignore direction and return a single code each, 0 and
            // 100.
            case notification:
                return 0;
            case text: {
                if (isReceivedMessage) {
                    // 接受文本消息的ViewType
                    return 1;
                } else {
                    // 发送文本消息的ViewType
                    return 2;
                }
            }
            case audio: {
                if (isReceivedMessage) {
                    // 接受语音消息的ViewType
                    return 3;
                } else {
                    // 发送语音消息的ViewType
                    return 4;
                }
            }
            case image: {
                if (isReceivedMessage) {
                    // 接受照片消息的ViewType
                    return 5;
                } else {
                    // 发送照片消息的ViewType
                    return 6;
                }
            }

            case video: {
                if (isReceivedMessage) {
                    // 接受视频消息的ViewType
                    return 7;
                } else {
                    // 发送视频消息的ViewType
                    return 8;
                }
            }
            case location: {
                if (isReceivedMessage) {
                    // 接受位置消息的ViewType
                    return 9;
                } else {
                    // 发送位置消息的ViewType
                    return 10;
                }
            }
            case file: {
                if (isReceivedMessage) {
                    // 接受文件消息的ViewType
                    return 15;
                } else {
                    // 发送文件消息的ViewType
                    return 16;
                }
            }
            case avchat: {
                if (isReceivedMessage) {
                    return 17;
                } else {
                    return 18;
                }
            }
            case tip:
                // tip 消息
                return 100;
            case custom: {
                // Custom messages are routed by the attachment's numeric type; the cast assumes a
                // CustomAttachment and would throw for any other non-null class.
                CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                if (customAttachment != null) {
                    int type = customAttachment.getType();
                    switch (type) {
                        case 101: {
                            if (isReceivedMessage) {
                                return 11;
                            } else {
                                return 12;
                            }
                        }
                        case 102: {
                            if (isReceivedMessage) {
                                return 19;
                            } else {
                                return 20;
                            }
                        }
                        // Type 103 delegates to handlerInfomationMessage, which looks into the
                        // attachment value to choose among 21, 22, 48 and 49.
                        case 103: {
                            return handlerInfomationMessage(message);
                        }
                        case 104: {
                            if (isReceivedMessage) {
                                return 24;
                            } else {
                                return 25;
                            }
                        }
                        case 105: {
                            if (isReceivedMessage) {
                                return 26;
                            } else {
                                return 27;
                            }
                        }
                        // Types 106, 114 and 124 each return one code (28, 43, 52) whatever the
                        // direction.
                        case 106: {
                            return 28;
                        }
                        case 107: {
                            if (isReceivedMessage) {
                                return 29;
                            } else {
                                return 30;
                            }
                        }
                        case 108: {
                            if (isReceivedMessage) {
                                return 31;
                            } else {
                                return 32;
                            }
                        }
                        case 109: {
                            if (isReceivedMessage) {
                                return 33;
                            } else {
                                return 34;
                            }
                        }
                        case 110: {
                            if (isReceivedMessage) {
                                return 35;
                            } else {
                                return 36;
                            }
                        }
                        case 111: {
                            if (isReceivedMessage) {
                                return 37;
                            } else {
                                return 38;
                            }
                        }
                        case 112: {
                            if (isReceivedMessage) {
                                return 39;
                            } else {
                                return 40;
                            }
                        }
                        case 113: {
                            if (isReceivedMessage) {
                                return 41;
                            } else {
                                return 42;
                            }
                        }
                        case 114: {
                            return 43;
                        }
                        // Type 117 shares code 23 with recalled messages, so both use the same row
                        // layout.
                        case 117: {
                            // 撤回消息
                            return 23;
                        }
                        case 118: {
                            if (isReceivedMessage) {
                                return 44;
                            } else {
                                return 45;
                            }
                        }
                        case 119: {
                            if (isReceivedMessage) {
                                return 46;
                            } else {
                                return 47;
                            }
                        }
                        case 124: {
                            return 52;
                        }
                        // Type 125 is split by attachment class: RobotGreetingAttachment gives 51,
                        // RobotPictureUrlAttachment gives 53, and any other class falls back to -2
                        // received or -1 sent.
                        case 125: {
                            if (customAttachment instanceof RobotGreetingAttachment) {
                                return 51;
                            } else if (customAttachment instanceof RobotPictureUrlAttachment) {
                                return 53;
                            } else if (isReceivedMessage) {
                                return -2;
                            }
                            return -1;
                        }
                        // Seven type codes, 10000 through 10006, all share code 50 regardless of
                        // direction.
                        case 10000:
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10006: {
                            return 50;
                        }
                        // Unknown custom types get the same -2/-1 fallback as unknown SDK types,
                        // so whatever consumes these codes must handle both negatives.
                        default: {
                            if (isReceivedMessage) {
                                return -2;
                            }
                            return -1;
                        }
                    }
                } else {
                    // A custom message without an attachment is logged under the SFIM tag and then
                    // given the generic fallback instead of failing.
                    LogUtil.error("SFIM", "MsgListItem getViewHolderType case custom, attachment null");
                    if (isReceivedMessage) {
                        return -2;
                    }
                    return -1;
                }
            }
            // Any SDK message type without its own case lands here and gets -2 received or -1
            // sent.
            default: {
                if (isReceivedMessage) {
                    return -2;
                }
                return -1;
            }
        }
    }


    /**
     * 是否以任何方式隐藏时间,隐藏
     */
    public boolean hideTimeAlways() {

        // Only notification messages return true; every other type, tip included, returns false.
        switch (message.getMsgType()) {
            case notification:
                return true;
            default:
                return false;
        }
    }

    /**
     * Defaults to true from the field initializer; only setShowTransformTask changes it.
     */
    public boolean isShowTransformTask() {
        return isShowTransformTask;
    }

    public void setShowTransformTask(boolean showTransformTask) {
        isShowTransformTask = showTransformTask;
    }

    /**
     * Leaves out isPlay and isShowTransformTask, so two items differing only there print alike.
     */
    @Override
    public String toString() {
        return "MsgListItem{" +
                "message=" + message +
                ", needShowTime=" + needShowTime +
                ", progress=" + progress +
                ", isMultiModelChoose=" + isMultiModelChoose +
                ", isMergedMsgItem=" + isMergedMsgItem +
                '}';
    }

    /**
     * Replaces the wrapped message while keeping all UI flags and progress; the next
     * getViewHolderType call reads the new message's direction, type and uuid.
     */
    public void updateMessage(IMMessage message) {
        this.message = message;
    }
}
