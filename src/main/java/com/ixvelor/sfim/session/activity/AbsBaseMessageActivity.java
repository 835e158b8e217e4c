/*
 * Base chat screen for one conversation, identified by sessionId. It keeps a time-ordered list of
 * message items shared with the list adapter and pages older history in from the message service.
 * It also updates that list from receive, status, attachment-progress and revoke observers, and
 * from the send helpers that all end in onMessage. onCreate fixes the order: parseIntent sets
 * sessionId and any anchor message, initAdapter wraps the item list, initViews binds it to the
 * list view, then the first page loads and the observers register. Subclasses supply the layout,
 * the session type and what to do when a batch of incoming messages arrives.
 */
package com.ixvelor.sfim.session.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.nos.NosService;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.eventbus.ClearEvent;
import com.ixvelor.sfim.common.eventbus.PlaceholderEvent;
import com.ixvelor.sfim.common.http.receipt.SendReceiptProtocol;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog2;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.listview.AutoRefreshListView;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.ui.listview.MessageListView;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.helper.NameResolver;
import com.ixvelor.sfim.main.model.Refreshable;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.session.adapter.MsgListAdapter;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.viewholder.MsgViewHolder;
import com.ixvelor.sfim.session.viewholder.MsgViewHolder.ItemActionListener;
import com.zenrinex.baselibrary.model.MessageCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import evvirel.commons.ui.StateRestorable;
import evvirel.commons.util.Logger2;

/**
 * Subclasses must implement getLayoutId, getSessionType and onNewMessage. The input-panel and
 * custom-notification hooks are optional overrides.
 */
public abstract class AbsBaseMessageActivity extends TActionBarActivity
        implements AutoRefreshListView.OnRefreshListener, MessageListView.ListViewEventListener, ItemActionListener,
        MessageCallback {
    /**
     * Inflated from getLayoutId() in onCreate and used as the content view.
     */
    protected View rootView;

    /**
     * Set to this in onCreate; dialogs, toasts and the tips-layout inflater use it.
     */
    protected Context context;

    /**
     * Obtained from DelayedHandlerHelper in onCreate; onMessage uses it to post the delayed scroll
     * to the bottom.
     */
    protected Handler handler;

    protected MessageListView messageListView;

    protected MsgListAdapter adapter;

    /**
     * The same list object is handed to MsgListAdapter in initAdapter, so every add, remove or
     * sort here is what the adapter shows after a notify. History pages are prepended and live
     * messages appended, and the receive observer re-sorts by time, so index 0 holds the oldest
     * loaded message.
     */
    protected List<MsgListItem> items = new ArrayList<>();

    protected LinearLayout tipsLayout;

    protected XCRoundImageView tipsImage;

    protected ImageView tipsAnimationView;

    /**
     * The background of tipsAnimationView, cast in initViews after the drawable resource is set.
     */
    protected AnimationDrawable inputingAnimation;

    /**
     * When non-null, it is refreshed after each message that onMessage adds to this session's
     * list.
     */
    protected Refreshable chatModel;

    /**
     * Stays true until the first non-empty page is handled; that page sets timeAnchorItem and
     * scrolls to the bottom. resetMessages sets it back to true.
     */
    protected boolean firstLoad = true;

    /**
     * Makes PlaceholderEvent post only once, on the first successful history query, even if that
     * query returned null.
     */
    protected boolean loaded = false;

    /**
     * When set, the next non-empty older page smooth-scrolls the list to the top and turns on
     * suppressRefresh.
     */
    protected boolean scrollPending = false;

    /**
     * Read from the "account" intent extra. Observers, queries and new messages all compare
     * against it.
     */
    protected String sessionId;

    private final String expressionGuideTag = "expression_guide";

    /**
     * The most recent item whose timestamp is shown. A new item gets its own timestamp only if it
     * is at least five minutes later than this one.
     */
    protected MsgListItem timeAnchorItem;

    /**
     * Taken from the "msgAnchor" intent extra. When set, the first load is sized so that this
     * message falls inside it, and it is cleared once the list has scrolled to it.
     */
    protected IMMessage anchorMessage;

    /**
     * The number of messages from the anchor to the newest one, anchor included. It is used to
     * compute the scroll position.
     */
    protected int anchorMessageCount;

    /**
     * Static, so every instance of this activity shares it. queryAnchorMessages enlarges it for
     * one load, and handleQueryResult sets it back to 20.
     */
    protected static int pageSize = 20;

    /**
     * ClearEvent is posted only while the item count is at least this value; with 0, that holds
     * for every page unless suppressRefresh is set.
     */
    protected int minShowCount = 0;

    /**
     * Uuid of the last text message built by sendText or sendTextWithExtension.
     */
    protected String lastMessageUuid;

    /**
     * Once set by the scrollPending branch, ClearEvent is no longer posted for later pages;
     * nothing in this class sets it back to false.
     */
    protected boolean suppressRefresh = false;

    protected int pendingCount = 0;

    /**
     * Makes the too-large toast appear only once per activity instance; later oversized files are
     * still rejected, but silently.
     */
    protected boolean fileTooLargeNotified = false;

    @Override
    public boolean isActive() {
        return true;
    }

    public void onRefreshStarted() {

    }

    @Override
    public void onMessage(IMMessage message) {

        // Every message passes through sendMessage with false here, whatever its session;
        // markSending passes true when a failed message is retried.
        NimServices.sendMessage(message, false);

        // Only messages for this session are shown in the list; all others are still passed to
        // sendMessage first.
        if (sessionId != null && sessionId.equals(message.getSessionId())) {
            MsgListItem item = new MsgListItem(message);
            addItem(-1, item);
            List<MsgListItem> list = new ArrayList<>(1);
            list.add(item);
            // The anchor is advanced over a one-item list, so only this message's timestamp flag
            // is decided, against the current anchor.
            timeAnchorItem = findTimeAnchor(list, timeAnchorItem);
            adapter.notifyDataSetChanged();
            // The scroll is posted 200 ms after the data-set change rather than run at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ListViewUtil.scrollToBottom(messageListView);
                }
            }, 200);

            if (chatModel != null) {
                chatModel.onRefresh();
            }
        }
    }

    @Override
    public void onClose() {

    }

    /**
     * Forwards the list's collapse request to the overridable input-panel hook.
     */
    @Override
    public void collapseInputPanel() {
        onInputPanelCollapse();
    }

    @Override
    public boolean isLongClickEnabled() {
        return true;
    }

    /**
     * Loads the next older page: queryMessages uses the current item count as its offset, so each
     * pull asks for the block just before what is shown.
     */
    @Override
    public void onLoadMore() {
        queryMessages(pageSize, true);
        Analytics.onEvent("msg_slide_tap");
    }

    /**
     * Removes a revoked message from this session's list. deleteItem also deletes its local
     * history entry and repairs the timestamp labels.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            IMMessage message = notification.getMessage();
            if (message == null || !TextUtils.equals(sessionId, message.getSessionId())) {
                return;
            }
            int index = indexOfUuid(message.getUuid());
            if (index < 0 || index >= items.size()) {
                return;
            }
            MsgListItem item = items.get(index);
            deleteItem(item);
        }
    };
    /**
     * Receives batches of incoming messages. Messages from other sessions are skipped, but a
     * message with a null session id ends handling of the rest of the batch at once. atBottom is
     * read before anything is added, so the subclass can decide whether to follow the new
     * messages. Only the last matching message in the batch is passed to onNewMessage.
     */
    Observer<List<IMMessage>> messagesObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            if (imMessages == null || imMessages.isEmpty()) {
                return;
            }

            boolean atBottom = ListViewUtil.isLastItemVisible(messageListView);
            boolean needRefresh = false;
            List<MsgListItem> addedListItems = new ArrayList<>(imMessages.size());
            IMMessage lastMessage = null;
            boolean needClear = false;
            for (IMMessage message : imMessages) {
                if (message.getSessionId() == null) {
                    return;
                }
                if (!message.getSessionId().equals(sessionId)) {
                    continue;
                }
                MsgListItem item = new MsgListItem(message);
                addItem(-1, item);
                addedListItems.add(item);
                needRefresh = true;
                if (message.getSessionType() == SessionTypeEnum.P2P) {
                    needClear = true;
                    lastMessage = message;
                } else {
                    lastMessage = message;
                }
            }
            if (needRefresh) {
                // Appended items are re-sorted by time so that out-of-order arrivals land in place
                // before the adapter redraws.
                Collections.sort(items, timeComparator);
                adapter.notifyDataSetChanged();
                // Only P2P batches re-resolve the title from the session id.
                if (needClear) {
                    setTitle(NameResolver.resolveName(getSessionType(), sessionId, ""));
                }
            }
            // The anchor is advanced over the new items in arrival order, not sorted order.
            timeAnchorItem = findTimeAnchor(addedListItems, timeAnchorItem);
            if (lastMessage != null) {
                onNewMessage(lastMessage, atBottom);
            }
        }
    };
    /**
     * Applies a delivery or status change to the matching item and redraws only that row instead
     * of the whole list.
     */
    Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (!message.getSessionId().equals(sessionId)) {
                return;
            }
            int index = indexOfUuid(message.getUuid());
            if (index < 0 || index >= items.size()) {
                return;
            }
            MsgListItem item = items.get(index);
            item.updateMessage(message);
            refreshItem(index);
        }
    };
    /**
     * The fraction is computed in float: 512 of 2048 bytes gives 0.25. A total of 0 yields NaN or
     * Infinity rather than an exception. There is no session check, so any message whose uuid is
     * in the list is updated.
     */
    Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            int index = indexOfUuid(progress.getUuid());
            if (index >= 0 && index < items.size()) {
                MsgListItem item = items.get(index);
                item.progress = (float) progress.getTransferred() / progress.getTotal();
                refreshItem(index);
            }
        }
    };
    /**
     * Registered only between onResume and onStop. A notification reaches onCustomNotification
     * only when both the session id and the session type match this screen.
     */
    Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            if (!notification.getSessionId().equals(sessionId) || notification.getSessionType() != getSessionType()) {
                return;
            }
            onCustomNotification(notification);
        }
    };

    /**
     * Sorts by ascending message time. Equal times compare as 1, not 0; the method returns 0 only
     * when reading a message throws, and that case is logged.
     */
    private static Comparator<MsgListItem> timeComparator = new Comparator<MsgListItem>() {
        public int compareItems(MsgListItem lhs, MsgListItem rhs) {
            try {
                IMMessage left = lhs.getMessage();
                IMMessage right = rhs.getMessage();
                long leftTime = left.getTime();
                long rightTime = right.getTime();
                if (leftTime < rightTime) {
                    return -1;
                } else {
                    return 1;
                }
            } catch (Exception e) {
                LogUtil.error("compare", Log.getStackTraceString(e));
            }

            return 0;
        }

        @Override
        public int compare(MsgListItem o1, MsgListItem o2) {
            return compareItems(o1, o2);
        }
    };

    /**
     * Called once per received batch that had a message for this session, with the last such
     * message and whether the list was scrolled to the end before the batch was added.
     */
    protected abstract void onNewMessage(IMMessage msg, boolean atBottom);

    /**
     * The default only logs; subclasses override it to act on commands for this session.
     */
    public void onCustomNotification(CustomNotification notification) {
        Logger2.debug(AbsBaseMessageActivity.class, "onCommandMessage");
    }

    protected abstract SessionTypeEnum getSessionType();

    /**
     * Applies one history page to the list. toMsgListItems has already merged the page into items
     * before filtering, and the raw count, taken before de-duplication and filtering, is what
     * onRefreshComplete receives. The page's own time anchor is computed from null, so its first
     * visible item always shows a time.
     */
    private void handleQueryResult(List<IMMessage> messages, int limit, boolean syncAuthCheck) {
        int count = messages.size(); // 保存返回的消息条数, 后续的过滤操作会把一些消息删除掉

        if (!messages.isEmpty()) {
            List<MsgListItem> listItems = toMsgListItems(messages);  // 预处理
            MsgListItem anchor = findTimeAnchor(listItems, null);
            List<MsgListItem> newItems = new ArrayList<>();
            newItems.addAll(listItems);

            // 过滤掉退出/被踢通知消息
            Iterator<MsgListItem> iterator = newItems.iterator();
            while (iterator.hasNext()) {
                MsgListItem item = iterator.next();
                if (item.getMessage().getAttachment() instanceof NotificationAttachment) {
                    NotificationAttachment attachment = (NotificationAttachment) item.getMessage().getAttachment();
                    if (attachment.getType() == NotificationType.LeaveTeam
                            || attachment.getType() == NotificationType.KickMember) {
                        iterator.remove();
                    }
                }

            }

            // A page made only of leave or kick notices triggers another load. Those items already
            // raised the item-count offset, so the next query reaches further back instead of
            // repeating the same page.
            if (newItems.isEmpty()) {
                queryMessages(pageSize, true);
            } else {
                // Only the first page sets timeAnchorItem, because it holds the newest messages;
                // older pages only decide their own items' flags.
                if (firstLoad) {
                    timeAnchorItem = anchor;
                    ListViewUtil.scrollToBottom(messageListView);
                    firstLoad = false;
                } else if (scrollPending) {
                    scrollPending = false;
                    suppressRefresh = true;
                    messageListView.smoothScrollToPosition(0);
                }

                if (!suppressRefresh && items.size() >= minShowCount) {
                    EventBus.getDefault().post(new ClearEvent());
                }

                if (anchorMessage != null) {
                    anchorMessage = null;

                    // With the newest page in oldest-first order, the anchor sits
                    // anchorMessageCount places from the end. For example, 40 items and a count of
                    // 13 give position 27.
                    ListViewUtil.scrollToPosition(messageListView, newItems.size() - anchorMessageCount, 0);
                }
            }
        }

        messageListView.onRefreshComplete(count, limit, syncAuthCheck);

        // Restores the normal page size after an enlarged anchor load, so later pulls fetch 20
        // again.
        pageSize = 20;
    }

    /**
     * Walks the items in order, and each item that ends up showing a time becomes the new anchor.
     * Example: with the anchor at 10:00, items at 10:03, 10:06 and 10:08 give no, yes and no, and
     * the 10:06 item is returned.
     */
    protected MsgListItem findTimeAnchor(List<MsgListItem> newItems, MsgListItem timeAnchor) {
        for (MsgListItem item : newItems) {
            if (updateShowTime(item, timeAnchor)) {
                timeAnchor = item;
            }
        }

        return timeAnchor;
    }

    /**
     * 消息状态变化监听 , 发送消息的刷新和接收消息状态的刷新。
     */
    private void observeMessages(boolean enable) {
        // The same flag either registers or unregisters all four observers; onCreate passes true
        // and onDestroy passes false.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(messagesObserver, enable);
        service.observeMsgStatus(statusObserver, enable);
        service.observeAttachmentProgress(progressObserver, enable);
        service.observeRevokeMessage(revokeObserver, enable);
    }

    /**
     * Sets needShowTime on the item and reports whether the item became a new anchor. Items that
     * always hide their time never show one and never become the anchor, whatever the gap.
     */
    private boolean updateShowTime(final MsgListItem item, final MsgListItem lastShowTimeItem) {
        IMMessage message = item.getMessage();

        if (!item.hideTimeAlways()) {
            if (lastShowTimeItem == null) {
                item.needShowTime = true;
                return true;
            } else {
                long lastTime = lastShowTimeItem.getMessage().getTime();
                long curTime = message.getTime();
                // 5 * 60 * 1000 = 300000 ms, so a gap of exactly five minutes already shows a
                // time.
                if (curTime - lastTime >= 5 * 60 * 1000L) {
                    item.needShowTime = true;
                    return true;
                }
            }
        }

        item.needShowTime = false;

        return false;
    }


    protected String getImageFile(String md5, String ext) {
        return buildImagePath(md5, ext);
    }

    /**
     * Builds a location message for the current session and sends it through onMessage, so it also
     * appears in the list.
     */
    protected void sendLocation(double latitude, double longitude, String address) {
        IMMessage message = MessageBuilder.createLocationMessage(sessionId, getSessionType(),
                latitude, longitude, address);
        onMessage(message);
    }

    /**
     * The redraw runs on the UI thread. Only the row's MsgViewHolder is refreshed; when none is
     * returned for the index, nothing is redrawn.
     */
    protected void refreshItem(int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index < 0) {
                    return;
                }
                Object view = ListViewUtil.getViewHolderByIndex(messageListView, index);
                if (view != null && view instanceof MsgViewHolder) {
                    MsgViewHolder holder = (MsgViewHolder) view;
                    holder.refresh();
                }
            }
        });

    }

    /**
     * The limit is 10 * 1024 * 1024 = 10485760 bytes; a file of exactly that size is still
     * allowed.
     */
    private boolean isFileTooLarge(File file) {
        boolean tooLarge = FileUtil.getFileSize(file) > 10 * 1024 * 1024;
        if (tooLarge && !fileTooLargeNotified) {
            ToastUtil.show(this, getString(R.string.picture_too_large_tip));
            fileTooLargeNotified = true;
        }
        return tooLarge;
    }

    /**
     * Must run after initAdapter, since the adapter is attached here. Mode.START puts the refresh
     * trigger at the top, which is what calls onLoadMore for older history.
     */
    private void initViews() {
        messageListView = (MessageListView) findViewById(R.id.messageListView);
        messageListView.requestDisallowInterceptTouchEvent(true);
        messageListView.setMode(AutoRefreshListView.Mode.START);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        messageListView.setOnRefreshListener(this);
        messageListView.setListViewEventListener(this);
        messageListView.setAdapter(adapter);

        // The typing-tips layout is inflated without a parent and is not attached to any view
        // here.
        tipsLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.inputing_layout, null);
        tipsImage = (XCRoundImageView) tipsLayout.findViewById(R.id.tips_img);
        tipsAnimationView = (ImageView) tipsLayout.findViewById(R.id.tips_animation);
        tipsAnimationView.setBackgroundResource(R.drawable.inputing);
        inputingAnimation = (AnimationDrawable) tipsAnimationView.getBackground();
    }

    /**
     * The offset is the current item count, so the page comes right after what is already loaded.
     * The success path passes pageSize, not limit, to handleQueryResult. Failures only end the
     * refresh with a count of 0 and never set loaded.
     */
    protected void queryMessages(int limit, final boolean syncAuthCheck) {
        NIMClient.getService(MsgService.class).queryMessageList(sessionId, getSessionType(), items.size(), limit)
                .setCallback(new RequestCallback() {

                    public void handleMessages(List<IMMessage> imMessages) {
                        if (imMessages != null) {
                            handleQueryResult(imMessages, pageSize, syncAuthCheck);
                        }
                        if (!loaded) {
                            loaded = true;
                            EventBus.getDefault().post(new PlaceholderEvent());
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleMessages((List<IMMessage>) o);
                    }

                    @Override
                    public void onFailed(int i) {
                        Logger2.debug(AbsMessageActivity.class, "quer message list");
                        messageListView.onRefreshComplete(0, limit, true);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Logger2.error(AbsMessageActivity.class, "An exception occurred for query message list.",
                                throwable);
                        messageListView.onRefreshComplete(0, limit, true);

                    }
                });
    }

    /**
     * Clears the shared list and re-arms firstLoad so that the next page is treated as the initial
     * one.
     */
    private void resetMessages() {
        firstLoad = true;
        items.clear();
        notifyAdapterChanged();
    }


    /**
     * Posts to the UI thread so it can be called from service callbacks as well.
     */
    protected void notifyAdapterChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The item is found again by uuid, not by object identity. It is removed from the list before
     * the local history is deleted and the timestamp labels are repaired.
     */
    protected void deleteItem(MsgListItem item) {
        if (item.getMessage() == null) {
            return;
        }
        int index = indexOfUuid(item.getMessage().getUuid());

        if (index < 0) {
            return;
        }
        this.items.remove(index);

        // 删除本地存储
        NIMClient.getService(MsgService.class).deleteChattingHistory(item.getMessage());

        // 刷新listview
        updateTimeAfterRemove(item, index);
        notifyAdapterChanged();
    }

    /**
     * Acts only when the removed item was showing a time. The item that now sits at the removed
     * position, or the new last item when the removed one was last, takes over the label. Example:
     * with 5 items left and position 5, index 4 is used. If that item always hides its time, and
     * the anchor was the removed message, the anchor moves to the latest item still showing a
     * time. Otherwise that item shows a time and becomes the anchor when there was none or the
     * anchor was removed.
     */
    protected void updateTimeAfterRemove(final MsgListItem item, final int position) {
        if (item.needShowTime) {
            if (this.items == null || this.items.isEmpty()) {
                this.timeAnchorItem = null;
                return;
            }

            int newIndex = position == this.items.size() ? position - 1 : position;
            MsgListItem injectItem = this.items.get(newIndex);
            if (injectItem.hideTimeAlways()) {
                injectItem.needShowTime = false;

                if (timeAnchorItem != null && timeAnchorItem.getMessage() != null && timeAnchorItem.getMessage()
                        .isTheSame(item.getMessage())) {
                    // 查找最近一条需要显示时间的item
                    timeAnchorItem = null;
                    for (int i = this.items.size() - 1; i >= 0; i--) {
                        if (this.items.get(i).needShowTime) {
                            timeAnchorItem = this.items.get(i);
                            break;
                        }
                    }
                }
            } else {
                injectItem.needShowTime = true;
                if (timeAnchorItem == null || timeAnchorItem.getMessage() != null && timeAnchorItem.getMessage()
                        .isTheSame(item.getMessage())) {
                    timeAnchorItem = injectItem;
                }
            }
        }
    }

    /**
     * Removes overlap with the loaded list first, then inserts each message at index 0 of both the
     * returned list and items. The page is therefore taken as newest first and comes out oldest
     * first.
     */
    private List<MsgListItem> toMsgListItems(List<IMMessage> messages) {
        removeDuplicates(messages);

        List<MsgListItem> items = new ArrayList<>();
        for (IMMessage msg : messages) {
            MsgListItem item = new MsgListItem(msg);
            items.add(0, item);
            addItem(0, item);
        }

        notifyAdapterChanged();
        return items;
    }

    /**
     * -1 appends; any other value prepends.
     */
    protected void addItem(int type, MsgListItem item) {
        if (type == -1) {
            items.add(item);
        } else {
            this.items.add(0, item);
        }
    }

    /**
     * Compares the page with the oldest loaded message. Leading page messages newer than it are
     * dropped. A page whose head is older cannot overlap, so the method returns. On an equal time,
     * the loaded copy of that head message is removed so the page's copy replaces it, and the
     * break avoids reusing the iterator after the removal. The scan ends the whole method at the
     * first loaded item with a different time.
     */
    private void removeDuplicates(List<IMMessage> messages) {
        if (items.isEmpty() || messages.isEmpty()) {
            return;
        }
        IMMessage msg = items.get(0).getMessage();
        while (!messages.isEmpty() && messages.get(0).getTime() > msg.getTime()) {
            messages.remove(0); // 去掉时间更大的
        }
        if (messages.isEmpty()) {
            return;
        }
        if (messages.get(0).getTime() < msg.getTime()) {
            return;
        }
        for (IMMessage message : messages) {
            for (MsgListItem item : items) {
                if (message.getTime() == item.getMessage().getTime()) {
                    if (message.isTheSame(msg)) {
                        this.items.remove(item);
                        break;
                    }
                } else {
                    return;
                }
            }
        }
    }

    // 分享文件
    private void shareFile(final String account, final SessionTypeEnum sessionType, final File file) {
        // This message is built only as the preview shown in the dialog; the message actually sent
        // is created in onConfirm for the chosen account and session type.
        IMMessage message = MessageBuilder.createFileMessage(AccountManager.getAccount(), SessionTypeEnum.P2P, file,
                file.getName());
        DialogHelper.CancelListener fun = new DialogHelper.CancelListener() {
            @Override
            public void onConfirm(final String postscript) {
                IMMessage message = MessageBuilder.createFileMessage(account, sessionType, file, file.getName());
                onMessage(message);
                // The postscript goes out as a separate text message after the file message.
                if (!TextUtils.isEmpty(postscript)) { // 有附言
                    IMMessage messagePs = MessageBuilder.createTextMessage(account, sessionType, postscript);
                    onMessage(messagePs);
                }
            }

            @Override
            public void onCancel() {
                Logger2.debug(AbsBaseMessageActivity.class, "Cancel the share.");
            }
        };

        List<SelectorBean> beans = new ArrayList<>();

        SelectorBean bean = new SelectorBean();
        bean.setAccount(account);
        bean.setSessionType(sessionType);
        beans.add(bean);

        DialogHelper.showExternalShareDialog(context, message, beans, fun);
    }

    private String getAudioPath() {
        return getBasePath() + "/audio/";
    }

    private String getImagePath() {
        return getBasePath() + "/image/";
    }

    private String getThumbPath() {
        return getBasePath() + "/thumb/";
    }

    /**
     * All local media paths are built under this directory on external storage, named after the
     * package.
     */
    private String getBasePath() {
        return Environment.getExternalStorageDirectory() + File.separator + getPackageName() + "/sfim/";
    }

    /**
     * Only logs the receiver and content before the normal send.
     */
    protected void sendText(String text) {
        String testAccount = sessionId;
        Logger2.info(AbsBaseMessageActivity.class, "-----receiverid: " + testAccount + "    content: " + text);

        // 群组回执
        if (getSessionType() == SessionTypeEnum.Team && text.startsWith("[回执消息]")) {
            // The prefix literal is six characters long, so substring(6) keeps only the text after
            // it. Receipts go through SendReceiptProtocol rather than onMessage, so they are not
            // added to the list here, and the loading dialog is not dismissed in this method.
            String receiptContent = text.substring(6, text.length());
            if (TextUtils.isEmpty(receiptContent.trim())) {
                ToastUtil.show(context, getString(R.string.empty_receipt_message_tip));
                return;
            }
            LoadingDialog.show(context, null);
            new SendReceiptProtocol(sessionId, receiptContent).execute();
            return;
        }

        IMMessage message = MessageBuilder.createTextMessage(sessionId, getSessionType(), text);
        lastMessageUuid = message.getUuid();
        onMessage(message);
    }

    /**
     * Marks the item as transferring and redraws it before the download starts. On success,
     * file-type items are opened and the item is marked transferred with its local path; any
     * failure marks it as failed, and every outcome redraws the row at that position.
     */
    protected void downloadMergeItemAttachment(String path, final int position, final MergeItemBase item,
                                       final FileAttachment attachment) {
        item.setAttachStatus(AttachStatusEnum.transferring);
        refreshItem(position);
        NIMClient.getService(NosService.class).download(attachment.getUrl(), null, path)
                .setCallback(new RequestCallback() {
                    public void handleSuccess(Void parm) {
                        if (item.getMsgType() == MsgTypeEnum.file) {
                            CommonHelper.openAttachment((FileAttachment) item.getAttachment());
                        }
                        item.setAttachStatus(AttachStatusEnum.transferred);
                        attachment.setPath(path);
                        refreshItem(position);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleSuccess((Void) result);
                    }

                    @Override
                    public void onFailed(int i) {
                        item.setAttachStatus(AttachStatusEnum.fail);
                        refreshItem(position);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        item.setAttachStatus(AttachStatusEnum.fail);
                        refreshItem(position);
                    }


                });

    }

    /**
     * Example: md5 "abc" and ext "aac" give the audio directory plus "abc.aac"; an empty ext gives
     * just "abc", with no dot.
     */
    protected String getAudioFile(String md5, String ext) {
        StringBuilder builder = new StringBuilder();
        builder.append(getAudioPath());
        builder.append(md5);
        if (!TextUtils.isEmpty(ext)) {
            builder.append(".").append(ext);
        }
        return builder.toString();
    }

    /**
     * Oversized images are dropped without being added to the list; only the first one in this
     * activity shows a toast.
     */
    protected void sendImage(String account, SessionTypeEnum type, File file) {
        if (!isFileTooLarge(file)) {
            onMessage(MessageBuilder.createImageMessage(account, type, file, file.getName()));
        }
    }

    // 发送语音消息
    protected void sendAudio(String account, SessionTypeEnum type, File audioFile, long duration) {
        IMMessage audioMessage = MessageBuilder.createAudioMessage(account, type, audioFile, duration);
        onMessage(audioMessage);
    }

    /**
     * Nothing is sent until the share dialog is confirmed.
     */
    protected void sendFile(String account, SessionTypeEnum type, File file) {
        shareFile(account, type, file);
    }

    protected void sendVideo(String account, SessionTypeEnum type, File file, long duration, int width, int height,
                             String displayName) {
        IMMessage message = MessageBuilder.createVideoMessage(account, type, file, duration, width, height, displayName);
        onMessage(message);
    }

    /**
     * A null map falls back to sendText, including its receipt handling; with a map, the receipt
     * prefix is not checked.
     */
    protected void sendTextWithExtension(String content, Map<String, Object> ext) {
        if (ext == null) {
            sendText(content);
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(sessionId, getSessionType(), content);
        message.setRemoteExtension(ext);
        lastMessageUuid = message.getUuid();
        onMessage(message);
    }

    /**
     * Linear scan that returns the first match, or -1. TextUtils.equals treats two nulls as equal,
     * so a null uuid matches an item whose uuid is null.
     */
    protected int indexOfUuid(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getMessage().getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    protected String buildImagePath(String md5, String ext) {
        StringBuilder builder = new StringBuilder();
        builder.append(getImagePath());
        builder.append(md5);
        if (!TextUtils.isEmpty(ext)) {
            builder.append(".").append(ext);
        }
        return builder.toString();
    }

    protected String buildThumbPath(String md5, String ext) {
        StringBuilder builder = new StringBuilder();
        builder.append(getThumbPath());
        builder.append(md5);
        if (!TextUtils.isEmpty(ext)) {
            builder.append(".").append(ext);
        }
        return builder.toString();
    }

    /**
     * Tapping the failure marker resends the message.
     */
    @Override
    public void onAlertClick(final IMMessage msg) {
        markSending(msg);
    }

    @Override
    public void onRightAlertClick(IMMessage msg) {
        showDownloadDialog(msg);
    }

    /**
     * The row is shown as sending before the resend. The message is resent with the true flag even
     * when it is not in the list.
     */
    protected void markSending(IMMessage message) {
        int index = indexOfUuid(message.getUuid());
        if (index >= 0 && index < items.size()) {
            MsgListItem item = items.get(index);
            item.getMessage().setStatus(MsgStatusEnum.sending);
            refreshItem(index);
        }

        NimServices.sendMessage(message, true);
    }

    /**
     * The download starts only when the dialog is confirmed, and only for media messages. Merged
     * items download to a local path derived from their md5; other messages use the message
     * service's own download.
     */
    protected void showDownloadDialog(IMMessage message) {
        ConfirmDialog2.OnDialogClickListener listener;
        listener = new ConfirmDialog2.OnDialogClickListener() {

            @Override
            public void onConfirm() {
                if (MessageHelper.isMediaMessage(message)) {
                    if (message instanceof MergeItemBase) {
                        FileAttachment attachment = null;
                        String path = null;
                        // Only image and audio merged items get a path; any other type leaves path
                        // null, and the method then returns without downloading.
                        switch (message.getMsgType()) {
                            case image:
                                attachment = (FileAttachment) message.getAttachment();
                                path = buildImagePath(attachment.getMd5(), attachment.getExtension());

                                break;
                            case audio:
                                attachment = (FileAttachment) message.getAttachment();
                                path = getAudioFile(attachment.getMd5(), attachment.getExtension());

                                break;
                        }
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }

                        downloadMergeItemAttachment(path, indexOfUuid(message.getUuid()), (MergeItemBase) message, attachment);
                    } else {
                        NIMClient.getService(MsgService.class).downloadAttachment(message, true)
                                .setCallback(new RequestCallback() {
                                    public void handleSuccess(Void param) {
                                        if (message.getMsgType() == MsgTypeEnum.file) {
                                            CommonHelper.openAttachment((FileAttachment) message.getAttachment());
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object param) {
                                        handleSuccess((Void) param);
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        Logger2.debug(AbsBaseMessageActivity.class, "download attachment faile.");
                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                        Logger2.error(AbsBaseMessageActivity.class,
                                                "An exception download attachment.", exception);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onCancel() {
                Logger2.debug(AbsBaseMessageActivity.class, "cancel the download.");
            }
        };

        ConfirmDialog2.createDialog(this, null, getString(R.string.repeat_download_message), true, listener).show();
    }

    /**
     * *****************************************************************************
     * 初始化操作，可在子类集成
     */

    protected void parseIntent() {
        Intent intent = getIntent();
        // The session id comes from the "account" extra, and the title is resolved from it before
        // anything loads.
        sessionId = intent.getStringExtra("account");
        setTitle(NameResolver.resolveName(getSessionType(), sessionId, ""));
        Bundle bundle = intent.getExtras();
        if (bundle.containsKey("msgAnchor")) {
            anchorMessage = (IMMessage) bundle.getSerializable("msgAnchor");
        }
    }

    /**
     * The adapter wraps the shared items list itself, so later list changes need only a notify.
     */
    protected void initAdapter() {
        adapter = new MsgListAdapter(this, items);
        adapter.setMultiSelectListener(this);
    }

    protected abstract int getLayoutId();

    /** Input panel state changes (reset, collapsed, expanded); subclasses react to them. */
    public void onInputPanelReset() {
    }

    public void onInputPanelCollapse() {
    }

    public void onInputPanelExpand() {
    }

    /** The screen stays on while a voice message plays. */
    @Override
    public void onAudioPlayStart() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onAudioPlayEnd() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * *****************************************************************************
     * 消息加载
     */

    protected void loadInitialMessages() {
        // With an anchor, a count query runs first to size the initial load; otherwise a normal
        // 20-message page loads.
        if (anchorMessage != null) {
            queryAnchorMessages();
        } else {
            queryMessages(pageSize, true);
        }
    }

    /**
     * Counts up to 2000 messages newer than the anchor and sizes the first page to cover them.
     * Example: 45 newer messages give a count of 46, and (46 + 19) / 20 * 20 = 60. On failure this
     * only logs, so no initial page is loaded.
     */
    protected void queryAnchorMessages() {
        MsgService msgService = NIMClient.getService(MsgService.class);
        msgService.queryMessageListEx(anchorMessage, QueryDirectionEnum.QUERY_NEW, 2000, false)
                .setCallback(new RequestCallback() {
                    public void handleAnchorMessages(List<IMMessage> imMessages) {
                        if (imMessages == null) {
                            return;
                        }

                        anchorMessageCount = imMessages.size() + 1; // 把anchorMessage也考虑进去
                        pageSize = (anchorMessageCount + 19) / 20 * 20; // 修改分页量大小

                        queryMessages(pageSize, true);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleAnchorMessages((List<IMMessage>) o);
                    }

                    @Override
                    public void onFailed(int i) {
                        Logger2.debug(AbsMessageActivity.class, "query message listex faile.");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Logger2.error(AbsMessageActivity.class, "An exception occurred for query message listex.",
                                throwable);
                    }


                });
    }


    /**
     * The order matters: sessionId and the anchor must be set before the adapter, the views and
     * the first query use them, and the list is reset before the first page is merged into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        setContentView(rootView);
        context = this;
        handler = DelayedHandlerHelper.getHandler(this);

        parseIntent();

        initAdapter();

        initViews();

        resetMessages();

        loadInitialMessages();

        observeMessages(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the four message observers that onCreate registered.
        observeMessages(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the chatting account that onResume set to this session.
        NIMClient.getService(MsgService.class)
                .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> map) {
        super.bindRefreshTypes(map);
        // A buddy-info update redraws every visible row so that changed names and avatars appear.
        map.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle state) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the view pinned to the newest message only if it was already at the end.
        if (ListViewUtil.isLastItemVisible(messageListView)) {
            ListViewUtil.scrollToBottom(messageListView);
        }
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, getSessionType());

        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the custom-notification observer that onResume registered.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, false);
    }
}
