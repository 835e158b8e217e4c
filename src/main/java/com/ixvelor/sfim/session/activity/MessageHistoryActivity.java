/*
 * Shows a read-only, paged history of one P2P or team session pulled from the server. onCreate
 * reads the session from the intent and sets the title. It then builds the adapter over the shared
 * items list, creates an empty anchor message and requests the first page. Each later load-more
 * pull starts from the anchor left by the previous page. New messages are deduplicated by UUID
 * through loadedUuids and prepended to items, and their media attachments are downloaded. Status
 * and attachment-progress observers, registered in onCreate and removed in onDestroy, update
 * matching rows in place.
 */
package com.ixvelor.sfim.session.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.ui.listview.AutoRefreshListView;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.ui.listview.MessageListView;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.session.adapter.MsgListAdapter;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.viewholder.MsgViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息历史记录查询
 */
public class MessageHistoryActivity extends TActionBarActivity implements AutoRefreshListView.OnRefreshListener {
    /**
     * items is the same list the adapter displays; loadedUuids holds the UUID of every message
     * added to it and is what deduplication checks.
     */
    private SessionTypeEnum sessionType;
    private String sessionAccount;
    private MessageListView messageListView;
    private MsgListAdapter messageAdapter;
    private List<MsgListItem> items = new ArrayList<>();
    private IMMessage anchorMessage;
    private Set<String> loadedUuids = new HashSet<>();

    /**
     * 首次加载时滚动到底部.
     */
    private boolean firstLoad = true;

    /**
     * Linear scan over items; returns -1 when no row has the UUID, which both observers treat as
     * "not shown here".
     */
    private int indexOfUuid(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getMessage().getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Walks the items, comparing each with the last one that showed a time, and sets each item's
     * needShowTime flag along the way. Example with a null start and times 10:00, 10:03, 10:07:
     * 10:00 shows (no predecessor), 10:03 is hidden (3 min), and 10:07 shows because it is
     * compared with 10:00 (7 min).
     */
    private MsgListItem selectPreviousItem(List<MsgListItem> messageItems, MsgListItem bottomMessageItem) {
        MsgListItem msgListItem = bottomMessageItem;
        for (MsgListItem item : messageItems) {
            if (needShowTime(item, msgListItem)) {
                msgListItem = item;
            }
        }

        return msgListItem;
    }


    private List<MsgListItem> addHistoryMessages(List<IMMessage> messages) {
        List<MsgListItem> msgListItemList = new ArrayList<>();

        for (IMMessage message : messages) {
            if (!isLoaded(message)) {
                if (message.getAttachment() != null
                        && (message.getMsgType() == MsgTypeEnum.image || message.getMsgType() == MsgTypeEnum.audio
                        || (message.getMsgType() == MsgTypeEnum.video || message.getMsgType() == MsgTypeEnum.file))) {
                    // Attachments of image, audio, video and file messages are downloaded as each
                    // new message is added.
                    NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                }

                MsgListItem item = new MsgListItem(message);

                // Both lists insert at index 0, so input [A, B, C] leaves items starting C, B, A;
                // the last message of each page ends up at the top.
                items.add(0, item);
                loadedUuids.add(message.getUuid());
                msgListItemList.add(0, item);
            }
        }

        // The adapter is notified only when at least one message was new.
        if (!msgListItemList.isEmpty()) {
            notifyAdapterChanged();
        }

        return msgListItemList;
    }

    private void refreshItem(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; only a row whose view holder tag is a MsgViewHolder is
                // refreshed.
                if (index < 0) {
                    return;
                }

                Object tag = ListViewUtil.getViewHolderByIndex(messageListView, index);
                if (tag instanceof MsgViewHolder) {
                    ((MsgViewHolder) tag).refresh();
                }
            }
        });
    }



    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            int index = indexOfUuid(progress.getUuid());
            if (index >= 0 && index < items.size()) {
                MsgListItem item = items.get(index);
                // The cast to float comes before the division, so 512 of 1024 bytes gives 0.5
                // rather than integer 0.
                item.progress = (float) progress.getTransferred() / progress.getTotal();
                refreshItem(index);
            }
        }
    };

    Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Status events from other sessions are ignored.
            if (!message.getSessionId().equals(sessionAccount)) {
                return;
            }

            int index = indexOfUuid(message.getUuid());
            if (index >= 0 && index < items.size()) {
                MsgListItem item = items.get(index);
                // Status fields are copied into the stored message rather than replacing the item,
                // so the row keeps its other state such as progress.
                item.getMessage().setStatus(message.getStatus());
                item.getMessage().setAttachStatus(message.getAttachStatus());

                refreshItem(index);
            }
        }
    };

    private void observeMessages(boolean observe) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, observe);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(attachmentProgressObserver, observe);
    }

    private boolean isLoaded(IMMessage message) {
        if (loadedUuids.contains(message.getUuid())) {
            return true;
        }

        return false;
    }



    /**
     * Times are shown when two messages are at least 5 minutes (300000 ms) apart, or when there is
     * no previous item; hideTimeAlways forces false. The result is both returned and stored on the
     * item.
     */
    private boolean needShowTime(MsgListItem item, MsgListItem preItem) {
        IMMessage message = item.getMessage();
        boolean needShowTime = true;
        if (item.hideTimeAlways()) {
            item.needShowTime = false;
            needShowTime = false;
        } else {
            if (preItem == null) {
                item.needShowTime = true;
            } else {
                long delta = message.getTime() - preItem.getMessage().getTime();
                if (delta < 5 * 60 * 1000) {
                    item.needShowTime = false;
                    needShowTime = false;
                } else {
                    item.needShowTime = true;
                }
            }
        }

        return needShowTime;
    }


    private void initAdapter() {
        messageAdapter = new MsgListAdapter(this, items);
    }

    private void initListView() {
        messageListView = (MessageListView) findViewById(R.id.messageListView);
        messageListView.requestDisallowInterceptTouchEvent(true);
        messageListView.setMode(AutoRefreshListView.Mode.START);
        if (Build.VERSION.SDK_INT >= 9) {
            messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        messageListView.setOnRefreshListener(this);
        // The adapter must exist first, so initAdapter runs before this in onCreate.
        messageListView.setAdapter(messageAdapter);
    }

    private void createAnchorMessage() {
        // An empty message with time 0 serves as the anchor for the first pull.
        anchorMessage = MessageBuilder.createEmptyMessage(sessionAccount, sessionType, 0);
    }


    private void notifyAdapterChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * loadSize counts only newly added messages; when a whole page was already loaded,
     * isLoadedFromHistory is passed as false to onRefreshComplete.
     */
    protected void onMessagesLoaded(List<IMMessage> messages, boolean shouldScrollToBottom, int loadCount,
                                    boolean isLoadedFromHistory) {
        int loadSize = messages.size();
        if (messages.size() > 0) {
            List<MsgListItem> msgListItemList = addHistoryMessages(messages);
            loadSize = msgListItemList.size();
            if (!msgListItemList.isEmpty()) {
                MsgListItem refLastItem = null;
                refLastItem = selectPreviousItem(msgListItemList, refLastItem);
                // The anchor moves to the page's last message only when something new was added,
                // so the next pull continues from the message now at the top of the list.
                anchorMessage = messages.get(messages.size() - 1);
            } else {
                isLoadedFromHistory = false;
            }
        }

        if (shouldScrollToBottom) {
            ListViewUtil.scrollToBottom(messageListView);
        }

        messageListView.onRefreshComplete(loadSize, loadCount, isLoadedFromHistory);
    }


    @Override
    public void onRefresh() {

    }

    protected void initTitle() {
        // Overrides the generic title set in onCreate; a P2P session with the user's own account
        // gets the "computer" title, and any type other than P2P or Team keeps the generic one.
        sessionAccount = getIntent().getStringExtra("EXTRA_DATA_ACCOUNT");
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("EXTRA_DATA_SESSION_TYPE");

        String title = null;
        if (sessionType == SessionTypeEnum.P2P) {
            if (sessionAccount.equals(AccountManager.getCurrentUser().accid)) {
                title = getString(R.string.computer);
            } else {
                title = BuddyManager.getInstance().getDisplayName(sessionAccount);
            }
        } else if (sessionType == SessionTypeEnum.Team) {
            title = TeamManager.getInstance().getTeamName(sessionAccount);
        } else {
            return;
        }

        setTitle(title);
    }

    protected void loadHistory() {
        NIMClient.getService(MsgService.class).pullMessageHistory(
                anchorMessage, QUERY_HISTORY_MSG_BUNCH_COUNT, true).setCallback(
                new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        // 首次加载
                        boolean currentfirstLoad = firstLoad;
                        firstLoad = false;

                        // Failures and exceptions only end the refresh, so the list stays as it was.
                        if (messages != null)
                            onMessagesLoaded(messages, currentfirstLoad, QUERY_HISTORY_MSG_BUNCH_COUNT, true);
                    }

                    @Override
                    public void onFailed(int code) {
                        // A failed pull reports zero loaded messages, so the list only ends its
                        // refresh state.
                        messageListView.onRefreshComplete(0, QUERY_HISTORY_MSG_BUNCH_COUNT, true);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        messageListView.onRefreshComplete(0, QUERY_HISTORY_MSG_BUNCH_COUNT, true);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Each load-more request pulls the next page of 20 starting from the current anchor.
        loadHistory();
    }

    private static final int QUERY_HISTORY_MSG_BUNCH_COUNT = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_history_activity);

        setTitle(R.string.message_history_query);
        initTitle();
        initAdapter();
        initListView();
        createAnchorMessage();
        loadHistory();

        observeMessages(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        observeMessages(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system message unread count is reset both on resume and on stop.
        NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();

    }

    @Override
    protected void onStop() {
        super.onStop();
        NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();

    }
}
