package com.netease.nimlib.sdk.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nimlib.sdk.DoneFuture;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM SDK: the message service, in memory. Messages and recent contacts are kept
 * in lists, a store for each account that logs in (openStore); sending stores the message, updates
 * its recent contact and tells the msg-status observers; a sent message also waits, incoming and unread, in
 * each recipient's store for its login, until its sender recalls it. File attachments "upload" to a file:// URL of
 * their local path. Incoming messages arrive through NIMClient.deliverIncoming, as the server would send
 * them. Callbacks run at once, on the calling thread.
 */
public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    private List<IMMessage> messages = new ArrayList<IMMessage>();
    private Map<String, RecentContactImpl> recents = new HashMap<String, RecentContactImpl>();
    /** Each account's store, its messages and its recent contacts, by account. */
    private final Map<String, List<IMMessage>> accountMessages = new HashMap<String, List<IMMessage>>();
    private final Map<String, Map<String, RecentContactImpl>> accountRecents = new HashMap<String, Map<String, RecentContactImpl>>();
    private final List<CustomNotification> sentNotifications = new ArrayList<CustomNotification>();
    /** Custom notifications kept for accounts that were offline, by account. */
    private final Map<String, List<CustomNotification>> offlineNotifications = new HashMap<String, List<CustomNotification>>();
    /** Recalls of kept copies, for their recipients' next login, by account. */
    private final Map<String, List<IMMessage>> offlineRecalls = new HashMap<String, List<IMMessage>>();
    private MsgAttachmentParser attachmentParser;
    private IMMessageFilter messageFilter;
    private String chattingKey;

    /** The account logs in: its own store, as it left it, holds the messages and recent contacts from now on. */
    public synchronized void openStore(String account) {
        if (!accountMessages.containsKey(account)) {
            accountMessages.put(account, new ArrayList<IMMessage>());
            accountRecents.put(account, new HashMap<String, RecentContactImpl>());
        }
        messages = accountMessages.get(account);
        recents = accountRecents.get(account);
    }

    private static MsgServiceObserve observers() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    // ---- sending ----

    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        boolean online = NIMClient.getStatus() == StatusCode.LOGINED;
        boolean uploaded = upload(message);
        message.setStatus(online && uploaded ? MsgStatusEnum.success : MsgStatusEnum.fail);
        synchronized (this) {
            store(message);
            updateRecent(message, false);
        }
        if (online && uploaded) {
            keepForRecipients(message);
        }
        observers().msgStatus.fire(message);
        if (!online) {
            return DoneFuture.failed(408);
        }
        return uploaded ? DoneFuture.<Void>success(null) : DoneFuture.<Void>failed(404);
    }

    /**
     * As the IM cloud: a sent message waits in the store of each other side (the peer, in its chat with the
     * sender; each other member of the team) as an incoming unread message, for that account's login.
     */
    private void keepForRecipients(IMMessage message) {
        if (!(message instanceof IMMessageImpl)) {
            return;
        }
        boolean counts = message.getConfig() == null || message.getConfig().enableUnreadCount;
        String sessionId = recipientSession(message);
        synchronized (this) {
            List<IMMessage> current = messages;
            Map<String, RecentContactImpl> currentRecents = recents;
            for (String account : recipients(message)) {
                openStore(account);
                IMMessage copy = ((IMMessageImpl) message).incomingCopy(sessionId);
                copy.setStatus(receivedStatus(copy));
                store(copy);
                updateRecent(copy, counts);
            }
            messages = current;
            recents = currentRecents;
        }
    }

    /**
     * A recall reaches each recipient's store as well: the kept copy goes, the row's last message following, and
     * its unread count drops when the copy was among the unread (the newest messages of the chat); the recipient
     * hears of the recall at its next login.
     */
    private void recallForRecipients(IMMessage message) {
        List<IMMessage> current = messages;
        Map<String, RecentContactImpl> currentRecents = recents;
        String sessionId = recipientSession(message);
        for (String account : recipients(message)) {
            openStore(account);
            List<IMMessage> session = sessionMessages(sessionId, message.getSessionType());
            for (int i = 0; i < session.size(); i++) {
                if (sameUuid(session.get(i), message)) {
                    RecentContactImpl recent = recents.get(key(sessionId, message.getSessionType()));
                    if (recent != null && session.size() - i <= recent.unreadCount) {
                        recent.unreadCount--;
                    }
                    removeMessage(session.get(i));
                    keep(offlineRecalls, account, session.get(i));
                    break;
                }
            }
        }
        messages = current;
        recents = currentRecents;
    }

    /** The accounts a message reaches besides its sender: the peer, or the team's other members. */
    private static List<String> recipients(IMMessage message) {
        List<String> to = new ArrayList<String>(message.getSessionType() == SessionTypeEnum.Team
                ? NIMClient.getService(TeamService.class).memberAccounts(message.getSessionId())
                : Collections.singletonList(message.getSessionId()));
        to.remove(message.getFromAccount());
        return to;
    }

    /** The session a message stands in for its recipients: the team, or the chat with the sender. */
    private static String recipientSession(IMMessage message) {
        return message.getSessionType() == SessionTypeEnum.Team ? message.getSessionId() : message.getFromAccount();
    }

    /** Gives a file attachment the file:// URL of its local file; false when that file is missing. */
    private boolean upload(IMMessage message) {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return true;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (attachment.getUrl() != null) {
            return true;
        }
        File file = attachment.getPath() == null ? null : new File(attachment.getPath());
        if (file == null || !file.exists()) {
            message.setAttachStatus(AttachStatusEnum.fail);
            return false;
        }
        attachment.setUrl("file://" + file.getAbsolutePath());
        message.setAttachStatus(AttachStatusEnum.transferred);
        // A single progress event at the full size stands for the whole transfer, whereas the SDK
        // reports progress step by step as the upload proceeds.
        if (file.length() > 0) {
            observers().attachmentProgress.fire(new AttachmentProgress(message.getUuid(), file.length(), file.length()));
        }
        return true;
    }

    /**
     * This method only stamps the time and records the notification in sentNotifications; unlike
     * the SDK, it does not deliver it to the recipient.
     */
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            return DoneFuture.failed(408);
        }
        notification.setTime(System.currentTimeMillis());
        synchronized (this) {
            sentNotifications.add(notification);
        }
        return DoneFuture.success(null);
    }

    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        if (message instanceof IMMessageImpl) {
            ((IMMessageImpl) message).time = time;
        }
        if (message.getStatus() == MsgStatusEnum.sending) {
            message.setStatus(MsgStatusEnum.success);
        }
        synchronized (this) {
            store(message);
            updateRecent(message, false);
        }
        // notify: the message reaches the receive observers as if it had just arrived
        if (notify) {
            observers().receiveMessage.fire(Collections.singletonList(message));
        }
        return DoneFuture.success(null);
    }

    /**
     * This always succeeds, whether or not the account is logged in and however old the message
     * is, whereas the SDK fails when offline or once the recall time limit has passed.
     */
    public InvocationFuture<Void> revokeMessage(IMMessage message) {
        synchronized (this) {
            removeMessage(message);
            recallForRecipients(message);
        }
        return DoneFuture.success(null);
    }

    // ---- receiving (the server's side) ----

    /**
     * Stores an incoming message and tells the receive observers, as the server's delivery would.
     * Custom attachments go through the app's registered parser (toJson, then parse), as on the wire;
     * a file attachment arrives as its file:// URL only, to be fetched with downloadAttachment.
     */
    public void receiveMessage(IMMessage message) {
        if (message.getAttachment() instanceof FileAttachment) {
            FileAttachment file = (FileAttachment) message.getAttachment();
            if (file.getUrl() == null && file.getPath() != null) {
                file.setUrl("file://" + new File(file.getPath()).getAbsolutePath());
            }
            file.setPath(null);
            message.setAttachStatus(AttachStatusEnum.def);
        }
        if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() != null && attachmentParser != null) {
            message.setAttachment(attachmentParser.parse(message.getAttachment().toJson(true)));
        }
        IMMessageFilter filter = messageFilter;
        if (filter != null && filter.shouldIgnore(message)) {
            return;
        }
        // One the account sent itself another way (the server on its behalf) comes back as its own.
        boolean own = TextUtils.equals(message.getFromAccount(), NIMClient.getService(AuthService.class).getAccount());
        message.setDirect(own ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        if (message.getStatus() == null || message.getStatus() == MsgStatusEnum.sending) {
            message.setStatus(receivedStatus(message));
        }
        synchronized (this) {
            store(message);
            boolean counts = message.getConfig() == null || message.getConfig().enableUnreadCount;
            updateRecent(message, counts && !own && !key(message.getSessionId(), message.getSessionType()).equals(chattingKey));
        }
        observers().receiveMessage.fire(Collections.singletonList(message));
    }

    /** Delivered messages count as received (success); only audio stays unread until played. */
    private static MsgStatusEnum receivedStatus(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.audio ? MsgStatusEnum.unread : MsgStatusEnum.success;
    }

    /** Drops a message its sender revoked and tells the revoke observers, as the server's notice would. */
    public void receiveRevoke(IMMessage message) {
        synchronized (this) {
            removeMessage(message);
        }
        observers().revokeMessage.fire(new RevokeMsgNotification(message));
    }

    /**
     * A custom notification for the account: it arrives when that account is the one logged in; for another
     * account, one not limited to online users is kept until that account logs in, the rest are dropped.
     */
    public void receiveCustomNotification(CustomNotification notification, String account) {
        if (!account.equals(NIMClient.getService(AuthService.class).getAccount())) {
            if (!notification.isSendToOnlineUserOnly()) {
                synchronized (this) {
                    keep(offlineNotifications, account, notification);
                }
            }
            return;
        }
        receiveCustomNotification(notification);
    }

    /** Adds an item to the list kept for the account. */
    private static <T> void keep(Map<String, List<T>> kept, String account, T item) {
        if (!kept.containsKey(account)) {
            kept.put(account, new ArrayList<T>());
        }
        kept.get(account).add(item);
    }

    /** The account logged in: the custom notifications and the recalls kept for it arrive. */
    public void receiveOfflineNotifications(String account) {
        List<CustomNotification> kept;
        List<IMMessage> recalls;
        synchronized (this) {
            kept = offlineNotifications.remove(account);
            recalls = offlineRecalls.remove(account);
        }
        for (int i = 0; kept != null && i < kept.size(); i++) {
            receiveCustomNotification(kept.get(i));
        }
        for (int i = 0; recalls != null && i < recalls.size(); i++) {
            observers().revokeMessage.fire(new RevokeMsgNotification(recalls.get(i)));
        }
    }

    /** Hands an incoming custom notification to its observers and to the app's broadcast receiver. */
    public void receiveCustomNotification(CustomNotification notification) {
        observers().customNotification.fire(notification);
        Context context = NIMClient.getContext();
        if (context != null) {
            Intent intent = new Intent(context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("com.netease.nim.EXTRA.BROADCAST_MSG", notification);
            context.sendBroadcast(intent);
        }
    }

    // ---- attachments ----

    /**
     * "Downloads" a file attachment: its file:// URL names the local file, which becomes its path.
     */
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof FileAttachment)) {
            return DoneFuture.failed(414);
        }
        FileAttachment file = (FileAttachment) attachment;
        String url = file.getUrl();
        if ((file.getPath() == null || !new File(file.getPath()).exists()) && url != null && url.startsWith("file://")) {
            file.setPath(url.substring("file://".length()));
        }
        boolean ok = file.getPath() != null && new File(file.getPath()).exists();
        message.setAttachStatus(ok ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        long size = ok ? new File(file.getPath()).length() : 0;
        if (size > 0) {
            observers().attachmentProgress.fire(new AttachmentProgress(message.getUuid(), size, size));
        }
        observers().msgStatus.fire(message);
        return ok ? DoneFuture.<Void>success(null) : DoneFuture.<Void>failed(404);
    }

    /** Voice to text needs the IM cloud's speech service, which this stand-in has not: it always fails (415). */
    public AbortableFuture<String> transVoiceToText(String voiceUrl, String path, long duration) {
        return DoneFuture.<String>failed(415);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        attachmentParser = parser;
    }

    public void registerIMMessageFilter(IMMessageFilter filter) {
        messageFilter = filter;
    }

    // ---- queries ----

    public synchronized InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum type,
                                                                           long offset, int limit) {
        List<IMMessage> session = sessionMessages(account, type);
        int end = (int) Math.max(0, session.size() - offset);
        int start = Math.max(0, end - limit);
        // newest first: the offset counts the newest messages the caller already holds
        List<IMMessage> page = new ArrayList<IMMessage>(session.subList(start, end));
        Collections.reverse(page);
        return DoneFuture.<List<IMMessage>>success(page);
    }

    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                             int limit, boolean asc) {
        return DoneFuture.success(query(anchor, null, 0, direction, limit, asc));
    }

    public synchronized InvocationFuture<List<IMMessage>> queryMessageListByTypes(List<MsgTypeEnum> types, IMMessage anchor,
                                                                                  long toTime, QueryDirectionEnum direction,
                                                                                  int limit, boolean asc) {
        return DoneFuture.success(query(anchor, types, toTime, direction, limit, asc));
    }

    /** Older messages than the anchor, newest first. */
    public synchronized InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        return DoneFuture.success(query(anchor, null, 0, QueryDirectionEnum.QUERY_OLD, limit, false));
    }

    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<IMMessage>();
        for (IMMessage message : messages) {
            if (uuids.contains(message.getUuid())) {
                result.add(message);
            }
        }
        return result;
    }

    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return DoneFuture.success(queryRecentContactsBlock());
    }

    /** Recent contacts, the latest session first. */
    public synchronized List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> result = new ArrayList<RecentContact>(recents.values());
        Collections.sort(result, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return result;
    }

    // ---- changes ----

    public synchronized void updateIMMessage(IMMessage message) {
        store(message);
    }

    public synchronized void updateIMMessageStatus(IMMessage message) {
        store(message);
    }

    public synchronized void deleteChattingHistory(IMMessage message) {
        removeMessage(message);
    }

    public synchronized void clearChattingHistory(String account, SessionTypeEnum type) {
        messages.removeAll(sessionMessages(account, type));
    }

    public synchronized void clearUnreadCount(String account, SessionTypeEnum type) {
        RecentContactImpl recent = recents.get(key(account, type));
        if (recent != null) {
            recent.unreadCount = 0;
        }
    }

    public synchronized InvocationFuture<Void> deleteRoamingRecentContact(String account, SessionTypeEnum type) {
        recents.remove(key(account, type));
        return DoneFuture.success(null);
    }

    /** The open chat: its incoming messages count as read at once. */
    public synchronized void setChattingAccount(String account, SessionTypeEnum type) {
        chattingKey = MSG_CHATTING_ACCOUNT_NONE.equals(account) ? null : key(account, type);
        if (chattingKey != null) {
            clearUnreadCount(account, type);
        }
    }

    // ---- store ----

    private void store(IMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (sameUuid(messages.get(i), message)) {
                messages.set(i, message);
                return;
            }
        }
        messages.add(message);
    }

    private void removeMessage(IMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (sameUuid(messages.get(i), message)) {
                messages.remove(i);
                break;
            }
        }
        RecentContactImpl recent = recents.get(key(message.getSessionId(), message.getSessionType()));
        if (recent != null && recent.last != null && sameUuid(recent.last, message)) {
            List<IMMessage> session = sessionMessages(message.getSessionId(), message.getSessionType());
            recent.last = session.isEmpty() ? null : session.get(session.size() - 1);
        }
    }

    /**
     * This updates the recent-contact row in place and fires no observer event; the SDK also
     * reports recent-contact changes to its recent-contact observers.
     */
    private void updateRecent(IMMessage message, boolean unread) {
        String key = key(message.getSessionId(), message.getSessionType());
        RecentContactImpl recent = recents.get(key);
        if (recent == null) {
            recent = new RecentContactImpl(message.getSessionId(), message.getSessionType());
            recents.put(key, recent);
        }
        if (recent.last == null || recent.last.getTime() <= message.getTime()) {
            recent.last = message;
        }
        if (unread) {
            recent.unreadCount++;
        }
    }

    private static boolean sameUuid(IMMessage a, IMMessage b) {
        return a.getUuid() != null && a.getUuid().equals(b.getUuid());
    }

    /** The messages of one session, oldest first. */
    private List<IMMessage> sessionMessages(String sessionId, SessionTypeEnum type) {
        List<IMMessage> result = new ArrayList<IMMessage>();
        for (IMMessage message : messages) {
            if (message.getSessionType() == type && TextUtils.equals(message.getSessionId(), sessionId)) {
                result.add(message);
            }
        }
        Collections.sort(result, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
        return result;
    }

    /**
     * Messages of the anchor's session before (QUERY_OLD) or after (QUERY_NEW) the anchor, the
     * nearest `limit` of them; an anchor with time 0 that is not stored stands for "now" going old.
     */
    private List<IMMessage> query(IMMessage anchor, List<MsgTypeEnum> types, long toTime,
                                  QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> session = sessionMessages(anchor.getSessionId(), anchor.getSessionType());
        int pos = -1;
        for (int i = 0; i < session.size(); i++) {
            if (sameUuid(session.get(i), anchor)) {
                pos = i;
            }
        }
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessage> found = new ArrayList<IMMessage>();
        for (int i = 0; i < session.size(); i++) {
            IMMessage m = session.get(i);
            boolean before = pos >= 0 ? i < pos : anchor.getTime() == 0 || m.getTime() < anchor.getTime();
            boolean after = pos >= 0 ? i > pos : m.getTime() > anchor.getTime();
            if (old ? !before : !after) {
                continue;
            }
            if (types != null && !types.contains(m.getMsgType())) {
                continue;
            }
            if (toTime > 0 && (old ? m.getTime() < toTime : m.getTime() > toTime)) {
                continue;
            }
            found.add(m);
        }
        if (found.size() > limit) {
            found = old ? found.subList(found.size() - limit, found.size()) : found.subList(0, limit);
        }
        List<IMMessage> result = new ArrayList<IMMessage>(found);
        if (!asc) {
            Collections.reverse(result);
        }
        return result;
    }
}
