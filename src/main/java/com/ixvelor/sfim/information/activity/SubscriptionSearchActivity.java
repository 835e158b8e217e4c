/*
 * Searches subscriptions by keyword and shows either the hits or a filtered recommendation list in
 * one ListView, where the user can follow an entry or open it. Request objects are executed
 * without reading any return value, and their results arrive as EventBus events handled by the
 * onEventMainThread methods. For that reason onCreate registers before any request is started.
 * infoList is the adapter's backing list and is refilled from searchResults or from event data,
 * while searchResults keeps the latest results so that follow changes can be copied onto them.
 * selectedPosition links a follow-state response back to the row that triggered it.
 */
package com.ixvelor.sfim.information.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.information.InfoArticleListEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoBannerEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoNoopEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSearchEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSelectEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoTagEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoTopicEvent;
import com.ixvelor.sfim.common.http.information.FollowRequest;
import com.ixvelor.sfim.common.http.information.SubscriptionListRequest;
import com.ixvelor.sfim.common.http.information.SubscriptionSearchRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.textview.ClearableEditTextWithIcon;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.adapter.FollowListAdapter;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class SubscriptionSearchActivity extends TActionBarActivity implements FollowListAdapter.PersonFollowListener, FollowListAdapter.RecommendFollowListener {
    private ListView subscriptionList;

    private FollowListAdapter adapter;

    private MessageStore dataHelper;

    private ClearableEditTextWithIcon searchEditText;

    private TextView cancelText;

    private RelativeLayout recommendLayout;

    private TextView rangeRuleText;

    /**
     * Backing list given to the adapter in initAdapter; it is only cleared and refilled, never
     * reassigned, so the adapter keeps seeing the same list object.
     */
    private List<InformationBean> infoList;
    /**
     * Latest search or filtered recommendation results; it is reassigned to the event's own list,
     * so its entries can be the same objects shown in infoList.
     */
    private List<InformationBean> searchResults;

    /**
     * Row index of the pending follow request; the InfoSearchEvent and InfoTagEvent handlers read
     * infoList at this index, so it must still point at the same row when the response arrives.
     */
    private int selectedPosition;

    /**
     * Stays false unless the starting intent carries the showrecommend extra.
     */
    private boolean showRecommend = false;
    private String keyword;

    /**
     * Because of the hasExtra guards, a missing extra leaves keyword null and showRecommend false
     * instead of taking the default true. For example, start(context) passes no extras, so neither
     * field changes.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("keyword")) {
            keyword = intent.getStringExtra("keyword");
        }
        //判断是否显示推荐
        if (intent.hasExtra("showrecommend")) {
            showRecommend = intent.getBooleanExtra("showrecommend", true);
        }
    }

    /**
     * Opens the screen with no extras, so loadInitialData hides the recommend area and starts no
     * search; the add-view event is tracked on every call.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SubscriptionSearchActivity.class));
        InformationTracker.trackAddView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_search);
        getSupportActionBar().hide();
        dataHelper = MessageStore.getInstance(this);
        initViews();
        initAdapter();
        bindListeners();
        // Registered before parseIntent and loadInitialData so the first request's result event
        // has a subscriber; views and adapter are created first because the handlers touch them.
        EventBus.getDefault().register(this);
        parseIntent();
        loadInitialData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, later result events no longer reach this screen's views.
        EventBus.getDefault().unregister(this);
        searchEditText.setText("");
        ScreenUtil.hideSoftInput(this);
    }

    /**
     * Copies the follow flag of item onto every entry in searchResults with the same info id, so a
     * later refill of infoList from searchResults keeps the new state. item.getInfoId() must be
     * non-null, since equals is called on it.
     */
    private void updateFollowState(InformationBean item) {
        if (item == null || searchResults == null) {
            return;
        }

        if (searchResults.size() <= 0) {
            return;
        }

        for (int i = 0; i < searchResults.size(); i++) {
            if (item.getInfoId().equals(searchResults.get(i).getInfoId())) {
                searchResults.get(i).setFollowed(item.isFollowed());
            }
        }
    }

    /****************************************** 搜索 ***********************************************/

    private void search(String keyword) {
        // An empty keyword shows a prompt toast and sends no request; otherwise the loading dialog
        // stays up until a result handler dismisses it.
        if (!TextUtils.isEmpty(keyword)) {
            LoadingDialog.show(this, this.getString(R.string.loading));
            SubscriptionSearchRequest request = new SubscriptionSearchRequest(keyword);
            request.execute();
        } else {
            ToastUtil.show(this, this.getString(R.string.enter_subscription_name));
        }
    }

    private void initViews() {
        rangeRuleText = (TextView) findViewById(R.id.tv_range_rule);

        searchEditText = (ClearableEditTextWithIcon) findViewById(R.id.subscription_search_et);
        searchEditText.setIconResource(R.drawable.search_left);
        cancelText = (TextView) findViewById(R.id.tv_general_search_cancel);

        recommendLayout = (RelativeLayout) findViewById(R.id.layout_recommend);
        subscriptionList = (ListView) findViewById(R.id.subscription_list);

    }

    private void postFollowEvent(InformationBean item) {
        InfoSelectEvent event = new InfoSelectEvent();
        event.information = item;
        EventBus.getDefault().post(event);
    }

    private void initAdapter() {
        infoList = new ArrayList<>();
        searchResults = new ArrayList<>();

        // The activity acts as both follow listeners, so button taps in rows come back to
        // onPersonFollow and onRecommendFollow.
        adapter = new FollowListAdapter(this, infoList, this, this);
        subscriptionList.setAdapter(adapter);
    }

    private void bindListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.toggleKeyboard(SubscriptionSearchActivity.this, false);
                SubscriptionSearchActivity.this.finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString().trim().replaceAll("'", "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {//回车进行搜索
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter is consumed; the matching ACTION_UP and all other
                // keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ScreenUtil.hideSoftInput(SubscriptionSearchActivity.this);
                    String keyword = searchEditText.getText().toString().trim();
                    search(keyword);

                    // The trimmed keyword reaches the adapter and the tracker even when it is
                    // empty, although search then sends no request.
                    adapter.setKeyword(keyword);
                    InformationTracker.trackAddSearch(keyword);
                    return true;
                }
                return false;
            }
        });

        subscriptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Overwrites the same index that the follow result handlers read.
                selectedPosition = position;
                InformationBean info = infoList.get(position);
                // Followed entries open their article list with the whole bean; other entries open
                // the detail screen with only the id.
                if (info.isFollowed()) {
                    SubscriptionInfoListActivity.start(SubscriptionSearchActivity.this, info, "3");
                } else {
                    SubscriptionDetailActivity.start(SubscriptionSearchActivity.this, info.getInfoId(), "3");
                }
            }
        });
    }

    private void loadInitialData() {
        // Recommendation mode loads recommendations and ignores keyword. Otherwise a preset
        // keyword is placed in the box with the cursor at its end and searched at once. For
        // example, a keyword of "news" fills the box, sets the selection to 4 and calls
        // search("news").
        if (showRecommend) {
            requestRecommend();
        } else {
            recommendLayout.setVisibility(View.GONE);

            // With no keyword the screen waits for the user to press Enter.
            if (TextUtils.isEmpty(keyword)) return;

            searchEditText.setText(keyword);
            searchEditText.setSelection(keyword.length());
            search(keyword);
        }
    }

    /***************************************** 推荐订阅号 ********************************************/
    private void requestRecommend() {
        LoadingDialog.show(this, this.getString(R.string.loading));
        new SubscriptionListRequest().execute();
    }

    /**
     * Shows whatever is currently in searchResults, which the recommendation handler fills with
     * the filtered recommendation items.
     */
    private void showSearchResults() {
        infoList.clear();
        infoList.addAll(searchResults);
        adapter.notifyDataSetChanged();
        recommendLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 列表关注按钮点击
     * @param index
     */
    @Override
    public void onPersonFollow(int index) {
        // Sends a follow request whatever the row's current state, unlike onRecommendFollow; the
        // result arrives as InfoSearchEvent.
        selectedPosition = index;
        LoadingDialog.show(SubscriptionSearchActivity.this, SubscriptionSearchActivity.this.getString(R.string.loading));
        InformationBean info = infoList.get(index);
        new FollowRequest(info.getInfoId()).execute();
        Analytics.getInstance();
        Analytics.onEventParam("dyhfollow_ly", "src", "sech_dyh_follow");

    }

    /**
     * 头部关注按钮点击
     * @param index
     */
    @Override
    public void onRecommendFollow(int index) {
        selectedPosition = index;
        InformationBean info = infoList.get(index);
        // Rows that are already followed do nothing and show no dialog.
        if (!info.isFollowed()) {
            LoadingDialog.show(SubscriptionSearchActivity.this, SubscriptionSearchActivity.this.getString(R.string.loading));
            new FollowRequest(info.getInfoId()).execute();
        }
    }

    /*******************************数据返回回调 *************************************************/

    /**
     * 搜索结果
     * @param event
     */
    public void onEventMainThread(InfoArticleListEvent event) {
        // On failure only the dialog is closed; the old rows stay.
        LoadingDialog.dismiss();
        if (event.success) {
            // Holds the event's list itself, so updateFollowState later edits these same objects.
            searchResults = event.articles;
            // A null or empty result hides the recommend area and clears the old rows in infoList.
            if (searchResults != null && searchResults.size() > 0) {
                // The range-rule line appears only when the event carries text, which is formatted
                // into the range_rule string.
                if (TextUtils.isEmpty(event.text)) {
                    rangeRuleText.setVisibility(View.GONE);
                } else {
                    rangeRuleText.setVisibility(View.VISIBLE);
                    rangeRuleText.setText(String.format(this.getString(R.string.range_rule), event.text));
                }

                infoList.clear();
                infoList.addAll(searchResults);
                adapter.notifyDataSetChanged();
            } else {
                infoList.clear();
                adapter.notifyDataSetChanged();
                recommendLayout.setVisibility(View.GONE);
            }
        }
    }

    /***
     * 关注订阅号 s
     * @param event
     */
    public void onEventMainThread(InfoSearchEvent event) {
        LoadingDialog.dismiss();
        // Read before the success check. It depends on selectedPosition, set by onPersonFollow or
        // onRecommendFollow, still indexing the requested row.
        InformationBean info = infoList.get(selectedPosition);

        if (event.success) {
            // Type 2 rows only get their flag set and the list refreshed. Other types are also
            // synced into searchResults, saved through MessageStore and posted as an
            // InfoSelectEvent.
            if (info.getInformationType() == 2) {
                info.setFollowed(true);
                adapter.notifyDataSetChanged();
            } else {
                info.setFollowed(true);
                updateFollowState(info);
                adapter.notifyDataSetChanged();

                dataHelper.saveInformation(info);
                postFollowEvent(info);
            }
        } else {
            ToastUtil.show(SubscriptionSearchActivity.this, SubscriptionSearchActivity.this.getString(R.string.concern_faild));
        }
    }

    /**
     * 获取热门订阅号 s
     * @param event
     */
    public void onEventMainThread(InfoTopicEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            if (event.items != null && event.items.size() > 0) {
                // Drops each recommended item whose name finds a stored subscription whose first
                // match is followed. For example, items A and B, with B stored as followed, leave
                // only A. event.items is edited through its iterator, so it must be a list that
                // supports remove.
                Iterator<InformationBean> iterator = event.items.iterator();
                while (iterator.hasNext()) {
                    InformationBean infobean = iterator.next();

                    // This local list shadows the infoList field and holds only the MessageStore
                    // matches.
                    List<InformationBean> infoList = dataHelper.searchSubscriptions(infobean.getName());
                    if (infoList.size() > 0) {
                        if (infoList.get(0).isFollowed()) {
                            iterator.remove();
                        }
                    }
                }
                // Only a successful, non-empty response replaces searchResults; otherwise
                // showSearchResults shows the previous contents, which start as an empty list.
                searchResults = event.items;
            }
        }
        showSearchResults();
        adapter.notifyDataSetChanged();

    }

    /**
     * 取消订阅 s
     * @param event
     */
    public void onEventMainThread(InfoTagEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            // Marks the selected row as not followed, syncs searchResults, updates the stored
            // record, then posts InfoSelectEvent followed by InfoNoopEvent; on failure only the
            // dialog closes.
            InformationBean info = infoList.get(selectedPosition);
            info.setFollowed(false);
            updateFollowState(info);
            adapter.notifyDataSetChanged();

            dataHelper.updateInformationFields(info);

            postFollowEvent(info);
            EventBus.getDefault().post(new InfoNoopEvent());
        }
    }

    public void onEventMainThread(InfoBannerEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            // Success replaces the rows with event.items; on failure the old rows stay and a
            // failure toast is shown.
            infoList.clear();
            infoList.addAll(event.items);
        } else {
            ToastUtil.show(this, this.getString(R.string.get_data_failed));
        }
        // Checked after either branch, so an empty result, or a failure with no rows, also shows
        // the no-more-data toast.
        if (infoList == null || infoList.size() <= 0) {
            ToastUtil.show(this, this.getString(R.string.nomore_datas));
        }
        // The recommend area is hidden in both cases.
        recommendLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
}
