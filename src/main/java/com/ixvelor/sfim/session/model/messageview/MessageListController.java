/*
 * Drives a chat session's message list: it builds an adapter over a shared list of MsgListItem,
 * loads pages of messages through the NIM message service, and keeps rows updated as status and
 * attachment-progress events arrive. The constructor runs all setup, registering both observers,
 * so stopObserving must be called later to unregister them. MessageHistoryLoader, installed as the
 * refresh listener, queries pages, merges them into the shared list and marks which items show a
 * timestamp. MessageItemActions handles avatar clicks and the long-press menu (resend, copy,
 * delete, voice-to-text); deletion also repairs timestamp markers and lastTimeItem.
 */
package com.ixvelor.sfim.session.model.messageview;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.ConfirmDialog2;
import com.ixvelor.sfim.common.ui.listview.AutoRefreshListView;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.ui.listview.MessageListView;
import com.ixvelor.sfim.common.util.sys.ClipboardUtil;
import com.ixvelor.sfim.session.activity.VoiceToTextHelper;
import com.ixvelor.sfim.session.adapter.MsgListAdapter;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.viewholder.MsgViewHolder;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.zenrinex.baselibrary.model.SessionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListController {
    private MsgListAdapter adapter;
    private MessageListView listView;
    private Handler handler;
    private MessageViewHelper messageViewHelper;
    /**
     * Set on the first load to the last item that shows a time; deleteItem keeps it pointing at a
     * time-showing item or null.
     */
    private MsgListItem lastTimeItem;
    /**
     * Message the list opens around; on the first load it is inserted into the list and used as
     * the query anchor while the list is empty.
     */
    private IMMessage anchorMessage;
    /**
     * When true, no MessageViewHelper is created, the delete menu option is hidden, and both list
     * ends can load unless isLatestOnly is also set.
     */
    private boolean hasHistory;
    /**
     * Passed to MessageHistoryLoader as historyMode, so when true pages come from
     * pullMessageHistory and pull-to-refresh loads nothing.
     */
    private boolean isLatestOnly;
    /**
     * Backing list shared with the adapter; the loader, status observers and deletion all change
     * it in place and then refresh the adapter.
     */
    private List<MsgListItem> messages;
    private SessionContext sessionContext;
    private View rootView;
    private VoiceToTextHelper voiceHelper; // 语音转文字的播放

    /**
     * Construction registers the message observers and, through initViews, starts the first query,
     * so the views in rootView must already be inflated.
     */
    public MessageListController(SessionContext sessionContext, View rootView,
                                 IMMessage anchor, boolean hasHistory, boolean isLatestOnly) {
        this.sessionContext = sessionContext;
        this.rootView = rootView;
        this.hasHistory = hasHistory;
        this.isLatestOnly = isLatestOnly;
        this.anchorMessage = anchor;
        init();
    }

    /**
     * ************************************ 生命周期 *******************************************
     */

    private void init() {
        // Must run before the helper is built, since the helper takes listView, which initViews
        // assigns.
        initViews();
        handler = new Handler();
        if (!hasHistory) {
            this.messageViewHelper = new MessageViewHelper(sessionContext.activity, rootView, this.listView, this.handler);
        }

        observeMessages(true);
    }

    public void stopObserving() {
        observeMessages(false);
    }

    private void initViews() {

        messages = new ArrayList<>();
        adapter = new MsgListAdapter(sessionContext.activity, messages);

        adapter.setMultiSelectListener(new MessageItemActions());

        listView = (MessageListView) rootView.findViewById(R.id.messageListView);

        listView.requestDisallowInterceptTouchEvent(true);
        // BOTH lets the list load at either end; every other combination loads only from the START
        // end.
        if (hasHistory && !isLatestOnly) {
            listView.setMode(AutoRefreshListView.Mode.BOTH);
        } else {
            listView.setMode(AutoRefreshListView.Mode.START);
        }
        // Over-scroll modes exist only from API 9, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        listView.setAdapter(adapter);


        listView.setListViewEventListener(new MessageListView.ListViewEventListener() {
            @Override
            public void onScroll(int scrollState, int lastVisibleItem, int totalItemCount, int lastVisibleItemInLastScreen) {
            }

            @Override
            public void onStartScroll() {
                // Any scroll of the list folds the input panel away.
                sessionContext.callback.collapseInputPanel();
            }

            @Override
            public void onStopScroll() {
            }

            @Override
            public void onListViewTouched() {
            }
        });

        // Constructing the loader immediately issues the first query, so this must come after
        // setAdapter and after messages exists.
        listView.setOnRefreshListener(new MessageHistoryLoader(anchorMessage, isLatestOnly));     // first load
    }

    /**
     * ************************************ 观察者 *******************************************
     */

    private void observeMessages(boolean register) {
        // The same register flag is applied to both observers, so stopObserving removes exactly
        // what init added.
        MsgServiceObserve serviceObserve = NIMClient.getService(MsgServiceObserve.class);
        serviceObserve.observeMsgStatus(messageObserver, register);
        serviceObserve.observeAttachmentProgress(progressObserver, register);
    }

    Observer<IMMessage> messageObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Events for other sessions are dropped before any lookup.
            if (!isSameSession(message)) {
                return;
            }
            onMessageStatusChanged(message);
        }
    };

    Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // Progress is not filtered by session; the uuid lookup simply finds nothing for
            // messages outside this list.
            onAttachmentProgress(progress);
        }
    };

    /**
     * Both session type and session ID must match; a message with a null session ID never matches.
     */
    public boolean isSameSession(IMMessage message) {
        return message.getSessionType() == sessionContext.sessionType && message.getSessionId() != null
                && message.getSessionId().equals(sessionContext.sessionId);
    }

    private void onMessageStatusChanged(IMMessage message) {
        // The held item is updated in place rather than replaced, so the adapter keeps the same
        // object and only the visible row is redrawn.
        int index = indexOfUuid(message.getUuid());
        if (index >= 0 && index < messages.size()) {
            MsgListItem item = messages.get(index);
            item.getMessage().setStatus(message.getStatus());
            item.getMessage().setAttachStatus(message.getAttachStatus());
            // 处理语音转文字的刷新
            if (item.getMessage().getAttachment() instanceof AudioAttachment) {
                item.getMessage().setAttachment(message.getAttachment());
            }

            refreshItem(index);
        }
    }

    private void onAttachmentProgress(AttachmentProgress progress) {
        int index = indexOfUuid(progress.getUuid());
        if (index >= 0 && index < messages.size()) {
            MsgListItem item = messages.get(index);
            // Cast before dividing so the ratio is fractional: 512 of 2048 bytes gives 0.25
            // instead of integer 0.
            item.progress = (float) progress.getTransferred() / progress.getTotal();

            refreshItem(index);
        }
    }

    /**
     * ************************************ 列表项更新 *******************************************
     */

    public void scrollToPosition(final int index) {
        // The scroll runs 200 ms later on the handler rather than in the current call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListViewUtil.scrollToPosition(listView, index, 0);
            }
        }, 200);
    }

    public void refreshList() {
        // Posted to the UI thread so callers on any thread can request a redraw.
        sessionContext.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Redraws just one row; only a result that is a MsgViewHolder is refreshed, anything else is
     * ignored.
     */
    private void refreshItem(final int index) {
        sessionContext.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index < 0) {
                    return;
                }
                Object view = ListViewUtil.getViewHolderByIndex(listView, index);
                if (view instanceof MsgViewHolder) {
                    ((MsgViewHolder) view).refresh();
                }
            }
        });

    }

    /**
     * ************************************ 消息加载 *******************************************
     */

    /**
     * 与某个消息相同的UUID
     */
    private int indexOfUuid(String uuid) {
        // Linear scan returning the first match, or -1 when the uuid is absent or the list is
        // empty.
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getMessage().getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sets needShowTime on every item, comparing each with the latest time-showing item so far,
     * and returns that latest one. Example with a null anchor and times 0, 2, 6, 8, 12 minutes: 0
     * shows (no anchor), 2 no, 6 yes (6-0 ≥ 5), 8 no (8-6 = 2), 12 yes (12-6 = 6); the 12-minute
     * item is returned.
     */
    private MsgListItem findLastTimeItem(List<MsgListItem> ordered, MsgListItem anchor) {
        MsgListItem lastItem = anchor;
        for (MsgListItem item : ordered) {
            if (updateNeedShowTime(item, lastItem)) {
                lastItem = item;
            }
        }

        return lastItem;
    }

    /**
     * hideTimeAlways overrides everything; with no anchor the item shows its time; otherwise it
     * shows only when at least five minutes newer than the anchor.
     */
    private boolean updateNeedShowTime(final MsgListItem item, final MsgListItem anchor) {
        IMMessage message = item.getMessage();

        if (item.hideTimeAlways()) {
            item.needShowTime = false;
            return false;
        }

        if (anchor == null) {
            item.needShowTime = true;
            return true;
        }

        long time = anchor.getMessage().getTime();
        // 5 * 60 * 1000 = 300000 ms; a gap of exactly five minutes shows the time, and an older
        // message (negative gap) does not.
        if (message.getTime() - time >= 5 * 60 * 1000L) {
            item.needShowTime = true;
            return true;
        }

        item.needShowTime = false;
        return false;
    }

    private class MessageHistoryLoader implements AutoRefreshListView.OnRefreshListener {

        /**
         * Direction of the latest request; getQueryAnchor and handleMessages both read it, so each
         * query sets it before asking the service.
         */
        private QueryDirectionEnum queryDirection = null;
        private boolean historyMode;
        private IMMessage anchorMessage;
        /**
         * Stays true until the first successful result, which alone removes duplicates, inserts
         * anchorMessage and scrolls to the bottom.
         */
        private boolean firstLoad = true;

        public MessageHistoryLoader(IMMessage anchor, boolean historyMode) {
            this.anchorMessage = anchor;
            this.historyMode = historyMode;

            // The first page starts at once: history mode pulls older messages; otherwise it reads
            // newer messages after a given anchor, or older ones when there is none.
            if (historyMode) {
                pullHistory();
            } else {
                loadMessages(anchor == null ? QueryDirectionEnum.QUERY_OLD : QueryDirectionEnum.QUERY_NEW);
            }
        }

        @Override
        public void onRefresh() {
            // if we start this from history, touch can not start query latest msg
            if (!historyMode) {
                loadMessages(QueryDirectionEnum.QUERY_NEW);
            }
        }

        @Override
        public void onLoadMore() {
            // Each load-more request pages toward older messages, from the service that matches
            // the mode.
            if (historyMode) {
                pullHistory();
            } else {
                loadMessages(QueryDirectionEnum.QUERY_OLD);
            }
        }

        /**
         * Failures and exceptions only end the refresh. Only a success reaches handleMessages.
         */
        private RequestCallback<List<IMMessage>> queryCallback = new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                handleMessages((List<IMMessage>) param);
            }

            @Override
            public void onFailed(int code) {
                // A failure reports zero added items against the page size of 20.
                listView.onRefreshComplete(0, 20, true);
            }

            @Override
            public void onException(Throwable exception) {
                listView.onRefreshComplete(0, 20, true);
            }
        };

        private void loadMessages(QueryDirectionEnum direction) {
            queryDirection = direction;
            // QUERY_NEW marks the END of the list as refreshing, QUERY_OLD the START; pullHistory
            // does not make this call.
            listView.onRefreshStart(direction == QueryDirectionEnum.QUERY_NEW
                    ? AutoRefreshListView.Mode.END : AutoRefreshListView.Mode.START);
            // Page size 20, the same value later passed to onRefreshComplete.
            NIMClient.getService(MsgService.class)
                    .queryMessageListEx(getQueryAnchor(), direction, 20, true)
                    .setCallback(queryCallback);
        }

        private void pullHistory() {
            // History pulls only go toward older messages, so the oldest item is their anchor.
            queryDirection = QueryDirectionEnum.QUERY_OLD;
            NIMClient.getService(MsgService.class)
                    .pullMessageHistory(getQueryAnchor(), 20, true)
                    .setCallback(queryCallback);
        }

        /**
         * With an empty list the anchor is anchorMessage, or an empty message for this session
         * with time 0. Otherwise QUERY_OLD anchors on the first (oldest) item and QUERY_NEW on the
         * last: with three items, QUERY_NEW uses index 2.
         */
        private IMMessage getQueryAnchor() {
            if (messages.size() == 0) {
                if (anchorMessage == null) {
                    return MessageBuilder.createEmptyMessage(sessionContext.sessionId, sessionContext.sessionType, 0);
                } else {
                    return anchorMessage;
                }
            }
            int index = 0;
            if (queryDirection == QueryDirectionEnum.QUERY_NEW) {
                index = messages.size() - 1;
            }
            return messages.get(index).getMessage();
        }

        private void handleMessages(List<IMMessage> result) {
            // Counted before reordering or duplicate removal, so the list view is told the raw
            // page size.
            int preOrderAdds = result.size();

            // 时间顺排
            if (historyMode) {
                Collections.reverse(result);
            }

            // Removes at most one existing item per result; the break after remove also stops the
            // inner for-each, which would otherwise throw ConcurrentModificationException on its
            // next step.
            if (firstLoad && messages.size() > 0) {
                // do not add duplicated message
                for (IMMessage message : result) {
                    for (MsgListItem item : messages) {
                        if (item.getMessage().isTheSame(message)) {
                            messages.remove(item);
                            break;
                        }
                    }
                }
            }

            // Added once, before the results are placed, so QUERY_NEW results land after it and
            // QUERY_OLD results before it.
            if (firstLoad && anchorMessage != null) {
                messages.add(new MsgListItem(anchorMessage));
            }

            List<MsgListItem> addedListItems = new ArrayList<>();
            for (IMMessage msg : result) {
                addedListItems.add(new MsgListItem(msg));
            }

            // add to ui
            if (queryDirection == QueryDirectionEnum.QUERY_NEW) {
                // Newer pages are appended at the end; older pages are inserted at index 0 in
                // their existing order.
                messages.addAll(addedListItems);
            } else {
                messages.addAll(0, addedListItems);
            }

            MsgListItem anchor = null;
            // Time flags are recomputed over the whole list from a null anchor, so the first
            // non-hidden item always shows its time.
            anchor = findLastTimeItem(messages, anchor);

            refreshList();

            // Only the first load records lastTimeItem and jumps to the bottom; later pages leave
            // the scroll position alone.
            if (firstLoad) {
                lastTimeItem = anchor;
                ListViewUtil.scrollToBottom(listView);
            }

            // Reports the raw result count against the page size of 20.
            listView.onRefreshComplete(preOrderAdds, 20, true);

            // Later pages skip duplicate removal and anchor insertion.
            firstLoad = false;
        }
    }

    /**
     * ************************************ 操作响应 *******************************************
     */

    /**
     * Item 项的操作
     * 重新加载，复制消息；发送失败时，重新发送；语音消息转文字；
     */
    private class MessageItemActions implements MsgViewHolder.ItemActionListener {
        @Override
        public void onAvatarClick(IMMessage message) {
            // Opens the contact page for the sender's account.
            MyContactDetail.start(sessionContext.activity, message.getFromAccount());
        }

        @Override
        public void onAvatarLongClick(IMMessage message) {
            // do nothing
        }

        /**
         * ******************************** 菜单显示项 ***********************************
         */

        // 重新发送
        @Override
        public void onRightAlertClick(IMMessage message) {
            resendMessage(message);
        }

        // 重新加载对应多媒体内容
        @Override
        public void onAlertClick(IMMessage message) {
            showRedownloadDialog(message);
        }

        @Override
        public void onContentClick() {
        }

        @Override
        public void onContentLongClick() {
        }

        @Override
        public boolean onItemLongClick(View view, View headImageView, MsgListItem item) {
            // The menu opens only when the session allows long clicks, but true is returned either
            // way, so the long press is always consumed.
            boolean over = sessionContext.callback.isLongClickEnabled();
            if (over) {
                // 长按后的消息菜单
                onItemMenu(item);
            }

            return true;
        }

        /**
         * ******************************** 菜单弹出 ***********************************
         */

        private void onItemMenu(MsgListItem item) {
            showMessageMenu(item, item.getMessage());
        }

        // 当前Item项上长按时的菜单
        private void showMessageMenu(MsgListItem item, final IMMessage message) {
            ActionDialog dialog = new ActionDialog(sessionContext.activity);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            setupMenu(item, message, dialog);
            dialog.show();
        }

        /**
         * Options are added in order resend, copy, delete, voice-to-text; each adder decides on
         * its own whether to add, so the dialog may end up with none.
         */
        private void setupMenu(MsgListItem item, final IMMessage message, ActionDialog dialog) {
            MsgTypeEnum msgType = message.getMsgType();

            addResendOption(item, message, dialog);
            addCopyOption(item, dialog, msgType);
            addDeleteOption(item, dialog);
            addVoiceToTextOption(item, dialog, msgType);
        }

        // 复制消息到剪贴板中
        private void copyContent(MsgListItem item) {
            IMMessage message = item.getMessage();
            ClipboardUtil.copyToClipboard(sessionContext.activity, message.getContent());
        }

        /**
         * The row is marked sending and redrawn only if it is still listed, but the send is issued
         * either way.
         */
        private void resendMessage(IMMessage message) {
            int index = indexOfUuid(message.getUuid());
            if (index >= 0 && index < messages.size()) {
                MsgListItem item = messages.get(index);
                item.getMessage().setStatus(MsgStatusEnum.sending);
                refreshItem(index);
            }

            NimServices.sendMessage(message, true);
        }

        // 语音转文字
        private void playAudio(MsgListItem item) {
            // Created on first use and reused for later conversions.
            if (voiceHelper == null) {
                voiceHelper = new VoiceToTextHelper(sessionContext.activity);
            }
            voiceHelper.convertToText(item.getMessage());

            // An incoming unread audio message is marked read locally, saved through
            // updateIMMessageStatus, and the whole list is redrawn.
            if (item.getMessage().getDirect() == MsgDirectionEnum.In
                    && item.getMessage().getStatus() != MsgStatusEnum.read) {
                // update
                item.getMessage().setStatus(MsgStatusEnum.read);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(item.getMessage());
                adapter.notifyDataSetChanged();
            }
        }

        private void addResendOption(final MsgListItem item, final IMMessage message, ActionDialog dialog) {
            // Only messages whose status is fail get a resend option.
            if (message.getStatus() != MsgStatusEnum.fail) {
                return;
            }

            dialog.addItem(sessionContext.activity.getString(R.string.repeat_send_has_blank), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    // Reads the message from the item at click time, not when the menu was built.
                    confirmResend(item.getMessage());
                }
            });
        }

        private void confirmResend(IMMessage message) {
            int index = indexOfUuid(message.getUuid());
            // If the message has left the list meanwhile, no dialog is shown.
            if (index < 0) {
                return;
            }

            showResendDialog(message, index);
        }

        private void showResendDialog(final IMMessage message, int index) {
            ConfirmDialog2.DialogButtonListener listener = new ConfirmDialog2.DialogButtonListener() {
                @Override
                public void onPositiveClick() {
                    resendMessage(message);
                }

                @Override
                public void onNegativeClick() {
                }
            };

            ConfirmDialog2.createDialog(sessionContext.activity, null,
                    sessionContext.activity.getString(R.string.repeat_send_message),
                    true, listener).show();
        }

        private void showRedownloadDialog(final IMMessage message) {
            ConfirmDialog2.DialogButtonListener listener = new ConfirmDialog2.DialogButtonListener() {
                @Override
                public void onPositiveClick() {
                    // After confirmation only media messages start a download; other types do
                    // nothing.
                    if (MessageHelper.isMediaMessage(message)) {
                        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                    }
                }

                @Override
                public void onNegativeClick() {
                }
            };

            ConfirmDialog2.createDialog(sessionContext.activity, null,
                    sessionContext.activity.getString(R.string.repeat_download_message),
                    true, listener).show();
        }

        private void addCopyOption(final MsgListItem item, ActionDialog dialog, MsgTypeEnum mte) {
            // Copy is offered only for text messages, whose content is copied.
            if (mte != MsgTypeEnum.text) {
                return;
            }

            dialog.addItem(sessionContext.activity.getString(R.string.copy_has_blank), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    copyContent(item);
                }
            });
        }

        private void addDeleteOption(final MsgListItem item, ActionDialog dialog) {
            // Delete is hidden when the controller was opened with history.
            if (hasHistory) {
                return;
            }

            dialog.addItem(sessionContext.activity.getString(R.string.delete_has_blank), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    deleteItem(item);
                }
            });
        }

        private void addVoiceToTextOption(final MsgListItem item, ActionDialog dialog, MsgTypeEnum mte) {
            if (mte != MsgTypeEnum.audio) {
                return;
            }

            // Incoming and outgoing audio both need attachment status transferred; a message with
            // any other direction skips both checks.
            if (item.getMessage().getDirect() == MsgDirectionEnum.In
                    && item.getMessage().getAttachStatus() != AttachStatusEnum.transferred) {
                return;
            }

            if (item.getMessage().getDirect() == MsgDirectionEnum.Out
                    && item.getMessage().getAttachStatus() != AttachStatusEnum.transferred) {
                return;
            }

            dialog.addItem(sessionContext.activity.getString(R.string.voice_to_text), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    playAudio(item);
                }
            });
        }

        /**
         * 删除消息时，调用NIMClient接口，并更新界面
         */
        public void deleteItem(MsgListItem item) {
            // A null message cannot be looked up by uuid, so the item is ignored.
            if (item.getMessage() == null) {
                return;
            }

            int index = indexOfUuid(item.getMessage().getUuid());
            if (index < 0) {
                return;
            }

            // The local list is changed first, so the index passed on now points at the item that
            // followed the deleted one.
            messages.remove(index);
            NIMClient.getService(MsgService.class).deleteChattingHistory(item.getMessage());
            updateTimeFlag(item, index);
            refreshList();
        }

        /**
         * 更新时间标记
         *
         * @param item  要删除的消息项
         * @param index 删除后显示在列表中新index
         */
        private void updateTimeFlag(MsgListItem item, int index) {
            // Deleting an item that showed no time leaves every other marker correct.
            if (!item.needShowTime) {
                return;
            }

            // With nothing left there is no time-showing item to track.
            if (messages.size() <= 0) {
                lastTimeItem = null;

                return;
            }

            // If the last item was deleted, index equals the new size, so step back: deleting
            // index 4 of 5 leaves 4 items and index 3.
            if (index == messages.size()) {
                index -= 1;
            }

            MsgListItem msgItem = messages.get(index);
            // The neighbour cannot inherit the time, so lastTimeItem is rebuilt only if it was the
            // deleted item.
            if (msgItem.hideTimeAlways()) {
                // 此时已删除时间显示
                msgItem.needShowTime = false;

                // 是否需要更新锚定消息
                if (lastTimeItem == null || lastTimeItem.getMessage() == null || !lastTimeItem.getMessage().isTheSame(item.getMessage())) {
                    return;
                }

                lastTimeItem = null;
                // 恢复锚定消息["以后消息中超出时间显示的前一条"]
                for (int i = messages.size() - 1; i >= 0; i--) {
                    msgItem = messages.get(i);
                    if (msgItem.needShowTime) {
                        lastTimeItem = msgItem;
                        break;
                    }
                }

                return;
            }

            // 时间可显示
            msgItem.needShowTime = true;
            // The neighbour becomes lastTimeItem when none is recorded or the deleted item was it;
            // a recorded item with a null message is kept.
            if (lastTimeItem == null || (lastTimeItem.getMessage() != null && lastTimeItem.getMessage().isTheSame(item.getMessage()))) {
                lastTimeItem = msgItem;
            }
        }
    }
}
