package com.ixvelor.sfim.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.eventbus.MainTabEvent;
import com.ixvelor.sfim.common.eventbus.OpenEvent;
import com.ixvelor.sfim.common.eventbus.PushMessageEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoReadEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoToggleEvent;
import com.ixvelor.sfim.common.eventbus.information.ServiceInfoEvent;
import com.ixvelor.sfim.common.eventbus.meeting.DailyPendingRefreshEvent;
import com.ixvelor.sfim.common.eventbus.notify.IdleEvent;
import com.ixvelor.sfim.common.eventbus.notify.ResetEvent;
import com.ixvelor.sfim.common.http.information.MySubscriptionListRequest;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.database.NotificationClassifyManager;
import com.ixvelor.sfim.information.activity.SubscriptionFlowActivity;
import com.ixvelor.sfim.information.dialog.ServiceInformationDao;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationRecentContact;
import com.ixvelor.sfim.information.model.ServiceInformationRecentContact;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.main.helper.NameResolver;
import com.ixvelor.sfim.main.list.DefaultRecentContactSnippet;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.main.model.NewInformationRecentContact;
import com.ixvelor.sfim.main.reminder.ReminderManager;
import com.ixvelor.sfim.meeting.activity.DailyAgentActivity;
import com.ixvelor.sfim.meeting.model.DailyPendingRecentContact;
import com.ixvelor.sfim.meeting.model.NotificationRecentContact;
import com.ixvelor.sfim.notification.activity.NotificationClassifyActivity;
import com.ixvelor.sfim.notification.activity.NotificationClassifyDetailActivity;
import com.ixvelor.sfim.notification.fragment.ApplicationMessageListFragment;
import com.ixvelor.sfim.notification.model.NotificationClassifyBean;
import com.ixvelor.sfim.notification.model.NotificationClassifyRecentContact;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;
import evvirel.commons.task.ResultCallback;

/**
 * Messages tab: the IM sessions (one-to-one and team) together with the app's own pseudo sessions
 * (new information, service information, daily pending, notification categories, the notification
 * entry and subscriptions). Pinned rows (tag 1) come first, then the latest. A tap opens the chat
 * or the row's screen, a long press offers pin/unpin and delete. The unread total is the tab badge
 * (reminder 0).
 */
public class RecentContactsFragment extends MainTabFragment {

    private final List<RecentContact> items = new ArrayList<RecentContact>();
    /** Rows that show a red dot instead of a count: unread with no count. */
    private final Set<RecentContact> dots = new HashSet<RecentContact>();
    private final Snippet snippet = new Snippet();
    private RecentAdapter adapter;
    private DataLoadTasks loader;

    /** Digest line of a row: the summary, with the unread prefix where the snippet adds one. */
    private static class Snippet extends DefaultRecentContactSnippet {
        String digest(RecentContact contact) {
            setRecentContact(contact);
            return getDigest();
        }
    }

    /**
     * Pins or unpins the information of this type, then tells the messages list to reload.
     */
    public static void setInformationTopping(Fragment fragment, String type, boolean topping) {
        new DataLoadTasks(fragment).markInformationRead(true, topping, type, reloadCallback());
    }

    /**
     * Turns do-not-disturb of the information of this type on or off (with it on, the row shows a
     * red dot, not a count), then tells the messages list to reload.
     */
    public static void setInformationDnd(Fragment fragment, String type, boolean dnd) {
        new DataLoadTasks(fragment).updateInformationFlag(true, dnd, type, reloadCallback());
    }

    private static ResultCallback<Object> reloadCallback() {
        return new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                MainTabEvent event = new MainTabEvent();
                event.success = true;
                event.tab = MainTab.RECENT_CONTACTS;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(Throwable error) {
            }
        };
    }

    private final Observer<List<IMMessage>> receiveObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            postReload();
        }
    };

    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            postReload();
        }
    };

    /** The colleagues loaded or changed: rows named by account until now get their names. */
    private final BuddyManager.BuddyChangeListener buddyListener = new BuddyManager.BuddyChangeListener() {
        @Override
        public void onBuddiesChanged(List<Buddy> buddies) {
            postReload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new RecentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(items.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(items.get(position));
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loader = new DataLoadTasks(this);
        EventBus.getDefault().register(this);
        observe(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
        // The subscriptions row stands on the followed list, synced here as on the information tab.
        new MySubscriptionListRequest().execute();
    }

    @Override
    public void onDestroyView() {
        observe(false);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void observe(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(receiveObserver, register);
        service.observeMsgStatus(statusObserver, register);
        if (register) {
            BuddyManager.getInstance().addListener(buddyListener);
        } else {
            BuddyManager.getInstance().removeListener(buddyListener);
        }
    }

    /** IM observers may fire off the main thread. */
    private void postReload() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    public void onEventMainThread(MainTabEvent event) {
        if (event.tab == MainTab.RECENT_CONTACTS) {
            reload();
        }
    }

    public void onEventMainThread(IdleEvent event) {
        reload();
    }

    public void onEventMainThread(ResetEvent event) {
        reload();
    }

    public void onEventMainThread(OpenEvent event) {
        reload();
    }

    public void onEventMainThread(PushMessageEvent event) {
        reload();
    }

    public void onEventMainThread(ServiceInfoEvent event) {
        reload();
    }

    public void onEventMainThread(DailyPendingRefreshEvent event) {
        reload();
    }

    public void onEventMainThread(InfoToggleEvent event) {
        reload();
    }

    public void onEventMainThread(InfoReadEvent event) {
        reload();
    }

    // ---- loading ----

    /** The pseudo sessions of DataLoadTasks load in the background; the rest joins them here. */
    private void reload() {
        if (loader == null) {
            return;
        }
        loader.loadRecentContacts(true, null, new ResultCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> value) {
                show(value == null ? new ArrayList<RecentContact>() : value);
            }

            @Override
            public void onError(Throwable error) {
                show(new ArrayList<RecentContact>());
            }
        });
    }

    private void show(List<RecentContact> pseudo) {
        Context context = getActivity();
        if (context == null || adapter == null) {
            return;
        }
        List<RecentContact> rows = new ArrayList<RecentContact>();
        Set<RecentContact> dotRows = new HashSet<RecentContact>();

        for (RecentContact contact : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (contact.getSessionType() == SessionTypeEnum.P2P || contact.getSessionType() == SessionTypeEnum.Team) {
                rows.add(contact);
            }
        }

        for (RecentContact contact : pseudo) {
            rows.add(contact);
            if (contact instanceof NewInformationRecentContact && ((NewInformationRecentContact) contact).isShowRedPoint()) {
                dotRows.add(contact);
            } else if (contact instanceof DailyPendingRecentContact && "1".equals(AppPreferences.getTaskDailyUnread("0"))) {
                dotRows.add(contact);
            }
        }

        // Categories of position "0" stand as rows of their own; those of position "1" are
        // gathered under the notification entry.
        NotificationClassifyManager classifyStore = NotificationClassifyManager.getInstance(context);
        for (NotificationClassifyBean bean : classifyStore.queryByPosition("0")) {
            NotificationClassifyRecentContact contact = new NotificationClassifyRecentContact();
            contact.setNotificationClassifyBean(bean);
            if (bean.isTop()) {
                contact.setTag(1);
            }
            rows.add(contact);
            if (bean.isUnread()) {
                dotRows.add(contact);
            }
        }
        NotificationClassifyBean latest = null;
        for (NotificationClassifyBean bean : classifyStore.queryByPosition("1")) {
            if (latest == null || bean.getLastMessageTime() > latest.getLastMessageTime()) {
                latest = bean;
            }
        }
        if (latest != null) {
            NotificationRecentContact contact = new NotificationRecentContact();
            contact.setFromName(context.getString(R.string.message_notify));
            contact.setContent(latest.getLastMessage());
            contact.setReceiveTime(latest.getLastMessageTime());
            if ("1".equals(PreferenceUtil.getString(context, AppPreferences.getSettingFileName(), "notification_top"))) {
                contact.setTag(1);
            }
            rows.add(contact);
            if ("1".equals(AppPreferences.getNotificationUnread(""))) {
                dotRows.add(contact);
            }
        }

        InformationBean subscription = MessageStore.getInstance(context).getLatestSubscription();
        if (subscription != null) {
            InformationRecentContact contact = InformationRecentContact.createFrom(context, subscription);
            rows.add(contact);
            if ("1".equals(AppPreferences.getSubscriptionUnread(""))) {
                dotRows.add(contact);
            }
        }

        Collections.sort(rows, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                boolean aTop = a.getTag() == 1;
                boolean bTop = b.getTag() == 1;
                if (aTop != bTop) {
                    return aTop ? -1 : 1;
                }
                return Long.compare(b.getTime(), a.getTime());
            }
        });

        int unread = 0;
        for (RecentContact row : rows) {
            unread += row.getUnreadCount();
        }
        items.clear();
        items.addAll(rows);
        dots.clear();
        dots.addAll(dotRows);
        adapter.notifyDataSetChanged();
        ReminderManager.getInstance().setType0Unread(unread);
    }

    // ---- actions ----

    private void open(RecentContact contact) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (contact.getSessionType() == SessionTypeEnum.P2P) {
            P2PMessageActivity.start(context, contact.getContactId());
        } else if (contact.getSessionType() == SessionTypeEnum.Team) {
            TeamMessageActivity.start(context, contact.getContactId());
        } else if (contact instanceof NewInformationRecentContact) {
            NewInformationRecentContact info = (NewInformationRecentContact) contact;
            loader.removeInformation(true, info.getContactId(), null);
            if (!TextUtils.isEmpty(info.getInformation().appUrl)) {
                WebViewActivity.startWebView(context, info.getInformation().appUrl, true);
            } else {
                ApplicationMessageListFragment.launch(context, info.getInformation().type, info.getInformation().title);
            }
        } else if (contact instanceof ServiceInformationRecentContact) {
            ServiceInformationRecentContact service = (ServiceInformationRecentContact) contact;
            ServiceInformationDao.getInstance(context).markRead(service.getBean(), true);
            service.getBean().informationItemClick(context);
        } else if (contact instanceof DailyPendingRecentContact) {
            AppPreferences.setTaskDailyUnread("0");
            startActivity(new Intent(context, DailyAgentActivity.class));
        } else if (contact instanceof NotificationClassifyRecentContact) {
            NotificationClassifyBean bean = ((NotificationClassifyRecentContact) contact).getNotificationClassifyBean();
            NotificationClassifyManager.getInstance(context).updateUnread(bean.getTypeId(), "0");
            NotificationClassifyDetailActivity.start(context, bean.getTypeId(), bean.getTypeName(), bean.getFromAccount());
        } else if (contact instanceof NotificationRecentContact) {
            AppPreferences.setNotificationUnread("0");
            startActivity(new Intent(context, NotificationClassifyActivity.class));
        } else if (contact instanceof InformationRecentContact) {
            AppPreferences.setSubscriptionUnread("0");
            SubscriptionFlowActivity.start(context);
        }
    }

    private void showMenu(final RecentContact contact) {
        ActionDialog dialog = new ActionDialog(getActivity());
        final boolean top = contact.getTag() == 1;
        dialog.addItem(getString(top ? R.string.main_msg_list_clear_sticky_on_top : R.string.main_msg_list_sticky_on_top),
                new ActionDialog.ActionCallback() {
                    @Override
                    public void onClick() {
                        contact.setTag(top ? 0 : 1);
                        if (contact instanceof NewInformationRecentContact) {
                            setInformationTopping(RecentContactsFragment.this, contact.getContactId(), !top);
                        } else {
                            reload();
                        }
                    }
                });
        // The notification entry and the subscriptions row can only be pinned.
        if (!(contact instanceof NotificationRecentContact) && !(contact instanceof InformationRecentContact)) {
            dialog.addItem(getString(R.string.delete), new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    delete(contact);
                    reload();
                }
            });
        }
        dialog.show();
    }

    private void delete(RecentContact contact) {
        Context context = getActivity();
        if (contact.getSessionType() == SessionTypeEnum.P2P || contact.getSessionType() == SessionTypeEnum.Team) {
            NIMClient.getService(MsgService.class).deleteRoamingRecentContact(contact.getContactId(), contact.getSessionType());
        } else if (contact instanceof NewInformationRecentContact) {
            loader.clearInformation(true, contact.getContactId(), null);
        } else if (contact instanceof ServiceInformationRecentContact) {
            ServiceInformationDao.getInstance(context).updateDeleteFlag("Y", ((ServiceInformationRecentContact) contact).getBean(), true);
        } else if (contact instanceof DailyPendingRecentContact) {
            AppPreferences.setTaskDailyContent("");
            AppPreferences.setTaskDailyUnread("0");
        } else if (contact instanceof NotificationClassifyRecentContact) {
            NotificationClassifyManager.getInstance(context)
                    .setDeleted(((NotificationClassifyRecentContact) contact).getNotificationClassifyBean().getTypeId(), "1");
        }
    }

    // ---- rows ----

    private String title(RecentContact contact) {
        SessionTypeEnum type = contact.getSessionType();
        if (type == SessionTypeEnum.P2P || type == SessionTypeEnum.Team) {
            return NameResolver.resolveName(type, contact.getContactId(), contact.getContactId());
        }
        return contact.getFromAccount();
    }

    private class RecentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViews row = convertView == null ? new RowViews(parent.getContext()) : (RowViews) convertView.getTag();
            RecentContact contact = items.get(position);
            row.title.setText(title(contact));
            row.digest.setText(snippet.digest(contact));
            row.time.setText(contact.getTime() > 0 ? TimeUtils.getTimeShowString(contact.getTime(), true) : "");
            int unread = contact.getUnreadCount();
            if (unread > 0) {
                row.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
                row.unread.setVisibility(View.VISIBLE);
            } else if (dots.contains(contact)) {
                row.unread.setText("");
                row.unread.setVisibility(View.VISIBLE);
            } else {
                row.unread.setVisibility(View.GONE);
            }
            row.root.setBackgroundColor(contact.getTag() == 1 ? 0xFFF2F2F2 : Color.WHITE);
            return row.root;
        }
    }

    /** One row, built in code: title and digest on the left, time and unread badge on the right. */
    private static class RowViews {
        final LinearLayout root;
        final TextView title;
        final TextView digest;
        final TextView time;
        final TextView unread;

        RowViews(Context context) {
            int pad = dp(context, 12);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setPadding(pad, pad, pad, pad);
            root.setTag(this);

            LinearLayout left = new LinearLayout(context);
            left.setOrientation(LinearLayout.VERTICAL);
            title = text(context, 16, Color.BLACK);
            digest = text(context, 14, Color.GRAY);
            left.addView(title);
            left.addView(digest);
            root.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            time = text(context, 12, Color.GRAY);
            unread = text(context, 11, Color.WHITE);
            unread.setGravity(Gravity.CENTER);
            unread.setMinWidth(dp(context, 18));
            unread.setMinHeight(dp(context, 18));
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(dp(context, 9));
            unread.setBackground(badge);
            right.addView(time);
            right.addView(unread);
            root.addView(right, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private static TextView text(Context context, int sp, int color) {
            TextView view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setTextColor(color);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            return view;
        }

        private static int dp(Context context, int dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
