/*
 * Keeps a static list of accounts to tip and sends a mark-associate tip into a team session.
 * addTipAccount, removeTipAccount and clearTipAccounts all edit that one list. The list stays null
 * until the first non-empty account is added, so getTipAccounts can return null.
 * sendMarkAssociateTip fills a tip bean with the current user's account and display name plus the
 * given group id and type. It sends the bean as a custom team message, then posts that message on
 * the default event bus.
 */
package com.ixvelor.sfim.mark.associate;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.eventbus.ImMessageEvent;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.session.model.MarkAssociateMsgTipBean;
import com.ixvelor.sfim.session.model.extension.MarkAssociateMsgTipAttachment;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MarkAssociateHelper {

    private static final String TAG = "a";

    private static boolean enabled = true;

    public static ArrayList<String> getTipAccounts() {
        return tipAccounts;
    }

    /**
     * Created lazily by addTipAccount; it holds each account at most once, in the order they were
     * added.
     */
    private static ArrayList<String> tipAccounts;

    /**
     * 添加需要进行提示的人
     */
    public static void addTipAccount(String account) {
        // Null or empty accounts are ignored, so on their own they never create the list.
        if (TextUtils.isEmpty(account)) {
            return ;
        }

        if (tipAccounts == null) {
            tipAccounts = new ArrayList<>();
        }

        if (!tipAccounts.contains(account)) {
            tipAccounts.add(account);
        }
    }

    public static void sendMarkAssociateTip(String groupId, String associateType) {
        MarkAssociateMsgTipBean markAssociateMsgTipBean = new MarkAssociateMsgTipBean();

        markAssociateMsgTipBean.setAssociatedAccount(AccountManager.getAccount());
        markAssociateMsgTipBean.setAssociatedName(BuddyManager.getInstance().getDisplayName(AccountManager.getCurrentUser().userId));
        markAssociateMsgTipBean.setGroupId(groupId);
        markAssociateMsgTipBean.setAssociateType(associateType);

        MarkAssociateMsgTipAttachment attachment = new MarkAssociateMsgTipAttachment(markAssociateMsgTipBean);
        // The group id also serves as the session id of the team message.
        final IMMessage message = MessageBuilder.createCustomMessage(markAssociateMsgTipBean.getGroupId(), SessionTypeEnum.Team, attachment);
        NimServices.sendMessage(message, false);
        // Posting after the send lets in-process subscribers receive the message under its session
        // id.
        EventBus.getDefault().post(new ImMessageEvent(message, message.getSessionId()));
    }
    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean removeTipAccount(String account) {
        // Returns false for a null account, for a list not yet created, or for an account not in
        // the list.
        if (account != null && tipAccounts != null && tipAccounts.contains(account)) {
            return tipAccounts.remove(account);
        }
        return false ;
    }

    public static void clearTipAccounts() {
        if (tipAccounts != null) {
            tipAccounts.clear();
        }
    }
}
