/*
 * Shows the stored subscriptions in a swipe list, unsorted. Each row has a share item that opens
 * the forward picker. When the picker returns a target account, a share dialog collects optional
 * text. Confirming it sends a custom subscription attachment, plus a text message when text was
 * entered, through NimServices. The list is reread from MessageStore at startup, after a row
 * click, and on InfoSelectEvent or InfoToggleEvent.
 */
package com.ixvelor.sfim.information.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.eventbus.information.InfoSelectEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoToggleEvent;
import com.ixvelor.sfim.common.http.information.MySubscriptionListRequest;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.activity.SubscriptionInfoListActivity;
import com.ixvelor.sfim.information.adapter.InformationListAdapter;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemWrapper;
import com.ixvelor.sfim.session.forward.activity.ForwardHomeActivity;
import com.ixvelor.sfim.session.model.extension.InformationAttachment;
import evvirel.commons.util.DensityUtils;
import com.solrodor.Widget.swipemenulistview.SwipeMenuListView;
import com.solrodor.Widget.swipemenulistview.SwipeMenu;
import com.solrodor.Widget.swipemenulistview.SwipeMenuCreator;
import com.solrodor.Widget.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 关注/订阅内容
 */
public class SubscriptionConcernFragment extends Fragment {

    private View rootView;

    private SwipeMenuListView listView;
    /**
     * Shared with the adapter and refilled in place by refreshList; row positions index into it.
     */
    private List<InformationItemWrapper> subscriptions;
    private InformationListAdapter adapter;

    /**
     * Row of the last swiped share item.
     */
    private int clickedPosition;
    /**
     * Subscription of the last swiped share item; handleForwardResult reads it when the forward
     * picker returns, so a list refresh in between does not change it.
     */
    private InformationBean clickedSubscription;
    /**
     * 滑動菜單生成工廠
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        // View types 0 and 1 both get one share item; other view types get no item.
        @Override
        public void create(SwipeMenu menu) {
            switch (menu.getViewType()) {
                case 0: {
                    buildShareMenu(menu);
                    break;
                }
                case 1: {
                    buildShareMenu(menu);
                    break;
                }
            }
        }
    };
    /**
     * 滑動菜單事件侦听器
     */
    private SwipeMenuListView.OnMenuItemClickListener menuClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        // The index is ignored because each menu holds a single item. The bean is stored before
        // the picker opens, for handleForwardResult.
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            clickedPosition = position;
            clickedSubscription = (InformationBean) subscriptions.get(position).getItem();

            switch (menu.getViewType()) {
                case 0: {
                    openForwardPicker();
                    break;
                }
                case 1: {
                    openForwardPicker();
                    break;
                }
            }
        }
    };
    /**
     * listview点击事件侦听器
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the article list with source "3", marks the item read and rereads the list so
            // the read state is redrawn.
            InformationBean subscription = (InformationBean) subscriptions.get(position).getItem();
            SubscriptionInfoListActivity.start(getActivity(), subscription, "3");

            MessageStore.getInstance(getActivity()).markInformationRead(subscription);
            refreshList();

            InformationTracker.trackView(subscription, "zxzxtab_dyh");
        }
    };

    /**
     * Must run before refreshList, which clears this list and notifies this adapter.
     */
    private void initAdapter() {
        subscriptions = new ArrayList<>();

        adapter = new InformationListAdapter(getActivity(), subscriptions,
                InformationListAdapter.InformationType.SUBSCRIPTIONS);
        listView.setAdapter(adapter);
    }

    private void handleForwardResult(Intent data) {
        // Without a target account nothing is sent and no dialog appears.
        final SessionTypeEnum forwardType = (SessionTypeEnum) data.getSerializableExtra("ForwardType");
        final String account = data.getStringExtra("account");
        if (null != account) {

            // Captured into a final local so the dialog callback shares this bean even if another
            // row is swiped later.
            final InformationBean information = clickedSubscription;
            DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
                // The extension is the text entered in the share dialog. The attachment is sent
                // first with type "subscribe" and blank content fields. The text follows as a
                // separate message only when it is non-empty.
                @Override
                            public void onConfirm(String extension) {
                                // send attachment
                                InfoAttachBean attachBean = new InfoAttachBean();
                                attachBean.setTitle(information.getName());
                                attachBean.setDescribe(information.getIntro());
                                attachBean.setImageUrl(information.getHeadImgUrl());
                                attachBean.setType("subscribe");
                                attachBean.setContentUrl("");
                                attachBean.setSubId(information.getInfoId());
                                attachBean.setContentTitle("");
                                attachBean.setArticleId("");
                                InformationAttachment attachment = new InformationAttachment(attachBean);
                                IMMessage frinfoMessage = MessageBuilder.createCustomMessage(account, forwardType, attachment);
                                NimServices.sendMessage(frinfoMessage, false);

                                // send text
                                if (!TextUtils.isEmpty(extension)) {
                                    IMMessage textMessage = MessageBuilder.createTextMessage(account, forwardType, extension);
                                    NimServices.sendMessage(textMessage, false);
                                }

                                DialogHelper.showFinishedDialogWithConfirm(getActivity(),
                                        R.drawable.finished, getString(R.string.share_complete), null);
                                InformationTracker.trackShare(information, "ly_sideslip_share");
                            }
                        };

            // Nothing is sent until the user confirms this dialog.
            DialogHelper.showInfoShareDialog(getActivity(), information, listener);
        }
    }

    private void buildShareMenu(SwipeMenu menu) {
        SwipeMenuItem shareItem = new SwipeMenuItem(getActivity());
        shareItem.setBackground(new ColorDrawable(getResources().getColor(R.color.gray_fd545b)));
        // The width of 65 dp is converted to pixels for the screen density.
        shareItem.setWidth(DensityUtils.dip2px(getActivity(), 65.0F));
        shareItem.setTitle(getString(R.string.share));
        shareItem.setTitleSize(18);
        shareItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(shareItem);
    }

    /**
     * 获取数据
     */
    private void loadSubscriptions() {
        // Shows cached subscriptions at once, then asks the server for the current list.
        refreshList();
        new MySubscriptionListRequest().execute();
    }

    private void bindViews() {
        listView = (SwipeMenuListView) rootView.findViewById(R.id.lv_subscription_concern);
    }

    private void setupListeners() {
        listView.setMenuCreator(menuCreator);
        listView.setOnMenuItemClickListener(menuClickListener);
        listView.setOnItemClickListener(listener);
    }

    private void openForwardPicker() {
        Intent intent = new Intent(getActivity(), ForwardHomeActivity.class);
        // Request code 12289 is the one onActivityResult checks.
        startActivityForResult(intent, 12289);
    }

    private void refreshList() {
        subscriptions.clear();

        // A null or empty result leaves the list empty, and the adapter is still notified.
        List<InformationBean> subscriptionBeans = MessageStore.getInstance(getActivity()).getInformationsByType(
                InformationBean.InformationType.SUBSCRIPTION);
        if (subscriptionBeans != null && !subscriptionBeans.isEmpty()) {
            for (int i = 0, len = subscriptionBeans.size(); i < len; i++) {
                InformationBean bean = subscriptionBeans.get(i);
                InformationItemWrapper wrapper = new InformationItemWrapper();
                wrapper.setItem(bean);
                subscriptions.add(wrapper);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requires both data and the ForwardType extra, since handleForwardResult reads data
        // without a null check.
        if (requestCode == 12289 && data != null
                && data.hasExtra("ForwardType")) {
            handleForwardResult(data);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_subscription_concern,
                null);

        // Registered in onCreateView but unregistered in onDestroy, so a second onCreateView on
        // the same instance keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters: the list view must be bound before listeners are set, and the adapter
        // must exist before loadSubscriptions calls refreshList.
        bindViews();
        setupListeners();
        initAdapter();

        loadSubscriptions();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(InfoSelectEvent event){
        // Rereads the store whenever another screen signals a change to the subscription
        // selection.
        refreshList();
    }

    public void onEventMainThread(InfoToggleEvent event){
        // Also rereads the store, with no refresh spinner to stop here.
        refreshList();
    }
}
