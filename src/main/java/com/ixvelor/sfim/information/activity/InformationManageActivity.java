/*
 * Shows the locally stored subscription entries, filters them as the user types, and lets the user
 * follow an entry or open it. onCreate builds the views, fills the list, then registers on the
 * default EventBus, where the handlers below apply results on the main thread. A row click or a
 * follow tap records selectedPosition and selectedBean. Later handlers read that state: the
 * InfoSearchEvent handler uses the bean and the InfoTagEvent handler uses the position. Pressing
 * Enter in the search box sends a remote subscription search by name instead of filtering.
 */
package com.ixvelor.sfim.information.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.information.InfoBannerEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoNoopEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSearchEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSelectEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoTagEvent;
import com.ixvelor.sfim.common.http.information.FollowRequest;
import com.ixvelor.sfim.common.http.information.SubscriptionSearchRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.adapter.FollowListAdapter;
import com.ixvelor.sfim.information.model.InformationBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 描    述：订阅号管理的界面
 */

public class InformationManageActivity extends TActionBarActivity implements FollowListAdapter.PersonFollowListener {
    private final String TAG = "InforManageActivity";
    private ListView manageList;
    /**
     * The list handed to the adapter in initList. Every later change clears or appends to this
     * same object and then calls notifyDataSetChanged, instead of assigning a new list.
     */
    private List<InformationBean> infoList;

    private FollowListAdapter adapter;

    private EditText searchInput;
    private MessageStore dataManager;
    /**
     * Index into infoList as it stood at the last row click or follow tap. A later filter can make
     * it point at a different row.
     */
    private int selectedPosition;
    private InformationBean selectedBean;

    /**
     * Must run before initList, which uses manageList, and before any list code that uses
     * dataManager.
     */
    private void initViews() {
        // 初始化DAO层
        dataManager = MessageStore.getInstance(this);

        searchInput = (EditText) findViewById(R.id.information_search_et);
        manageList = (ListView) findViewById(R.id.information_manage_list);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Single quotes are stripped before the query reaches the local store. The list is
                // cleared on every keystroke, and an empty or whitespace-only input restores the
                // initial subscriptions.
                String input = s.toString().trim().replaceAll("'", "");
                infoList.clear();

                if (!TextUtils.isEmpty(input)) {
                    // loadSearchResults only appends, so the clear above is what stops old rows
                    // from mixing with the new matches.
                    loadSearchResults(input);
                } else {
                    infoList.addAll(dataManager.getInformationsByType(InformationBean.InformationType.SUBSCRIPTION));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning true consumes Enter so the EditText does not also handle it. Any other key
        // returns false and keeps its default behaviour.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ScreenUtil.hideSoftInput(InformationManageActivity.this);
                    String name = searchInput.getText().toString().trim();
                    searchAndFollow(name);
                    return true;
                }
                return false;
            }
        });
        // Followed entries open their article list and unfollowed ones open the detail screen. The
        // bean is kept as selectedBean for the InfoSearchEvent handler.
        manageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                InformationBean item = infoList.get(position);
                selectedBean = item;
                if (item.isFollowed())
                    SubscriptionInfoListActivity.start(InformationManageActivity.this, item, "3");
                else
                    SubscriptionDetailActivity.start(InformationManageActivity.this, item.getInfoId(), "3");
            }
        });
    }

    /**
     * Appends matches only. The caller clears infoList first and notifies the adapter afterwards.
     */
    private void loadSearchResults(String query) {
        List<InformationBean> items = dataManager.searchSubscriptions(query);
        infoList.addAll(items);
    }

    /**
     * Creates infoList and the adapter before filling the list, so the text watcher and the event
     * handlers always find both non-null once onCreate has finished.
     */
    private void initList() {
        infoList = new ArrayList<>();
        adapter = new FollowListAdapter(this, infoList, this);
        manageList.setAdapter(adapter);
        List<InformationBean> initInfoList = dataManager.getInformationsByType(InformationBean.InformationType.SUBSCRIPTION);
        infoList.addAll(initInfoList);
        adapter.notifyDataSetChanged();
    }

    private void searchAndFollow(String name) {
        // A blank name shows a prompt toast and sends no request.
        if (!TextUtils.isEmpty(name)) {
            new SubscriptionSearchRequest(name).execute();
        } else
            ToastUtil.show(this, getString(R.string.enter_subscription_name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_manage);

        initViews();
        initList();
        // Registered last, so no event can reach a handler before the adapter and list exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // 搜索框清空文本
        searchInput.setText("");
        ScreenUtil.hideSoftInput(this);
    }

    /**
     * The loading dialog is dismissed whether or not the event reports success. On success the
     * bean is marked followed, persisted in full with saveInformation, and an InfoSelectEvent is
     * broadcast.
     */
    public void onEventMainThread(InfoSearchEvent event) {
        LoadingDialog.dismiss();
        if (event.success && selectedBean != null) {
            // selectedBean is whichever row was last clicked or followed, kept by reference so a
            // later filter or list replacement does not change which bean is marked.
            InformationBean bean = selectedBean;
            bean.setFollowed(true);
            adapter.notifyDataSetChanged();

            dataManager.saveInformation(bean);
            //投递事件
            notifyInfoChanged();
        }
    }

    /**
     * Looks the row up by selectedPosition in the current infoList, not by the saved bean. Only
     * the changed fields are written back, then InfoSelectEvent and InfoNoopEvent are posted in
     * that order.
     */
    public void onEventMainThread(InfoTagEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            InformationBean bean = infoList.get(selectedPosition);
            bean.setFollowed(false);
            adapter.notifyDataSetChanged();
            dataManager.updateInformationFields(bean);
            notifyInfoChanged();
            //投递事件
            EventBus.getDefault().post(new InfoNoopEvent());
        }
    }

    /**
     * On success the whole list is replaced by the event's items. On failure the old rows stay and
     * only a toast is shown.
     */
    public void onEventMainThread(InfoBannerEvent event) {
        if (event.success) {
            infoList.clear();
            infoList.addAll(event.items);
            adapter.notifyDataSetChanged();
        } else
            ToastUtil.show(this, getString(R.string.get_data_failed));
    }

    /**
     * Posts an empty InfoSelectEvent that carries no data.
     */
    private void notifyInfoChanged() {
        InfoSelectEvent infoEvent = new InfoSelectEvent();
        EventBus.getDefault().post(infoEvent);
    }

    /**
     * Shows the loading dialog before sending FollowRequest. Both the InfoSearchEvent and
     * InfoTagEvent handlers dismiss it.
     */
    @Override
    public void onPersonFollow(int position) {
        selectedPosition = position;
        LoadingDialog.show(this, getString(R.string.loading));
        InformationBean item = infoList.get(position);
        selectedBean = item;
        new FollowRequest(item.getInfoId()).execute();
    }
}
