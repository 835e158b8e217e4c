/*
 * Holds a source message id and a failure description read from JSON, and reacts to the message
 * according to its type. handlerMessage runs the base handling first, then looks up the cached
 * buddy whose id is the message's session id. For types 10004 and 10006 it changes and saves that
 * buddy before broadcasting BUDDY_INFO_UPDATE with its id, and for 10003 it only broadcasts a
 * relationship-delete refresh. Other types, and sessions with no cached buddy, get no extra work.
 */
package com.ixvelor.sfim.session.model.extension;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;

import evvirel.commons.ui.GenericActivity;

/**
 * 调用远端接口失败的消息
 */
public class NCDCMsgFailedAttachment extends CustomAttachment {

    private static final String PARSE_KEY_SRC_MSG_UUID = "src_msg_uuid";
    private static final String PARSE_KEY_FAILED_DESC = "failed_desc";

    // 源消息的id
    private String mSrcMsgUUID;
    // 失败描述
    private String mFailedDesc;

    /**
     * Unlike the fixed-type attachments, the caller chooses the type, and that value decides which
     * branch of handlerMessage runs.
     */
    public NCDCMsgFailedAttachment(int type) {
        super(type);
    }

    public String getFailedDesc() {
        return mFailedDesc;
    }


    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    protected void parseData(JSONObject messageObject) {
        // Absent keys leave these fields null, as fastjson's getString returns null for them.
        mSrcMsgUUID = messageObject.getString(PARSE_KEY_SRC_MSG_UUID);
        mFailedDesc = messageObject.getString(PARSE_KEY_FAILED_DESC);
    }

    @Override
    public void handlerMessage(Context context, IMMessage message) {
        super.handlerMessage(context, message);

        switch (getType()) {
            case 10004: {
                String sessionId = message.getSessionId();
                // The session id doubles as the buddy lookup key; when the cache holds no such
                // buddy, the whole branch is skipped.
                Buddy buddy = BuddyManager.getInstance().getBuddy(sessionId);
                if (buddy != null) {
                    // Reclassifies the buddy as external when AccountManager reports it belongs to
                    // another company, and as a colleague otherwise, storing the enum's string
                    // form.
                    if(AccountManager.isOtherCompanyBuddy(buddy)){
                        buddy.friendType = Buddy.BuddyTypeEnum.EXTERNAL.toString();
                    } else {
                        // 同事
                        buddy.friendType = Buddy.BuddyTypeEnum.COLLEAGUE.toString();
                    }
                    // 重新更新好友类型
                    BuddyManager.getInstance().saveBuddy(buddy);
                    // 发送广播刷新ui
                    Bundle param = new Bundle();
                    // The buddy is saved before this broadcast, so the cache already holds the new
                    // type when the refresh is sent.
                    param.putLong("buddy_id", buddy.friendId);
                    GenericActivity.sendRefreshBroadcast(context,
                            "BUDDY_INFO_UPDATE", param);
                }
                break;
            }
            case 10006: {
                Buddy buddy = BuddyManager.getInstance().getBuddy(message.getSessionId());
                if (buddy != null) {
                    // Sets friendStatus to the string "0", saves it, then sends the same
                    // BUDDY_INFO_UPDATE refresh as type 10004.
                    buddy.friendStatus = "0";
                    BuddyManager.getInstance().saveBuddy(buddy);
                    Bundle param = new Bundle();
                    param.putLong("buddy_id", buddy.friendId);
                    // 发送广播刷新ui
                    GenericActivity.sendRefreshBroadcast(context,
                            "BUDDY_INFO_UPDATE", param);
                }
                break;
            }
            case 10003: {
                // Nothing is changed or saved for this type; the buddy is needed only for its id,
                // and the broadcast uses a different action name from the other two branches.
                Buddy buddy = BuddyManager.getInstance().getBuddy(message.getSessionId());
                if (buddy != null) {
                    Bundle param = new Bundle();
                    param.putLong("buddy_id", buddy.friendId);
                    GenericActivity.sendRefreshBroadcast(context,
                            "colLeague_relationship_delete_by_buddy", param);
                }
                break;
            }
        }
    }

}
