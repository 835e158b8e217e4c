/*
 * Shows, for one message, which recipients have read it and which have not, on two tabs of a view
 * pager. onCreate registers for events and wires the tab strip and pager. It then reads the
 * message id from the launching intent, and only after that builds the tabs and the adapter with
 * that id. When a ReceiptStateEvent arrives, the tab titles gain read and unread counts. The
 * accounts in both lists that BuddyManager does not yet hold are then queried in batches, and each
 * finished query posts a ReceiptClearEvent. The event registration is dropped in onDestroy.
 */
package com.ixvelor.sfim.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.receipt.ReceiptClearEvent;
import com.ixvelor.sfim.common.eventbus.receipt.ReceiptStateEvent;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.information.viewpagerindicator.ChannelSlidingTabStrip;
import com.ixvelor.sfim.session.adapter.ReceiptStatusPagerAdapter;
import com.ixvelor.sfim.session.model.ReceiptMessageBean;
import com.ixvelor.sfim.session.model.ReceiptMessageStatusIndicatorTab;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * ReceiptMessage状态展示
 */
public class ReceiptMessageStatusActivity extends TActionBarActivity {

    /**
     * Styled in initViews and bound to viewPager in initTabs, so initViews must run first.
     */
    private ChannelSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    private ReceiptStatusPagerAdapter adapter;

    /**
     * Index 0 is the unread tab and index 1 the read tab; onEventMainThread relies on this order
     * when it rewrites the titles.
     */
    private List<ReceiptMessageStatusIndicatorTab> tabs;

    private String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiptmessage_status);
        // Registration lets EventBus call onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initViews();
        // Must run before initTabs, because the adapter takes messageId when it is built.
        readIntent();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTabs() {
        ReceiptMessageStatusIndicatorTab unreadTab = new ReceiptMessageStatusIndicatorTab();
        unreadTab.setTabName(getString(R.string.unread));
        unreadTab.setTabType("unread");

        ReceiptMessageStatusIndicatorTab readTab = new ReceiptMessageStatusIndicatorTab();
        readTab.setTabName(getString(R.string.read));
        readTab.setTabType("read");

        tabs = new ArrayList<>();

        tabs.add(unreadTab);
        tabs.add(readTab);

        adapter = new ReceiptStatusPagerAdapter(getSupportFragmentManager(), tabs, messageId);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * The id travels under the "id" extra, the key readIntent checks for.
     */
    public static void start(Context context, String messageId) {
        Intent intent = new Intent(context, ReceiptMessageStatusActivity.class);
        intent.putExtra("id", messageId);
        context.startActivity(intent);
    }

    /**
     * Skips accounts BuddyManager already has and queries the rest in batches of at most 300.
     * Example: 650 unknown ids give requests of 300, 300 and 50, and so three ReceiptClearEvents.
     * Null input, empty input or input that is fully cached sends nothing and posts no event.
     */
    private void loadBuddyDetails(JSONArray ids) {
        if(ids == null || ids.isEmpty()) {
            return;
        }

        int size = ids.size();
        JSONArray requestIds = new JSONArray();
        BuddyManager bm = BuddyManager.getInstance();

        String id;
        for(int i = 0; i < size; i++) {
            id = ids.getString(i);
            if(bm.hasBuddy(id)) {
                continue;
            }

            requestIds.add(id);
            if(requestIds.size() == 300) {
                requestBuddyDetails(requestIds);
                // requestBuddyDetails copies every id into its own conditions list before
                // returning, so the array can be emptied and reused for the next batch.
                requestIds.clear();
            }
        }

        // Sends the last partial batch; without it, any count that is not a multiple of 300 would
        // lose its tail.
        if(!requestIds.isEmpty()) {
            requestBuddyDetails(requestIds);
        }

    }

    private void readIntent() {
        Intent intent = getIntent();

        // Without an id there is no message to show, so the screen closes.
        if(intent == null || !intent.hasExtra("id")) {
            finish();
            return;
        }

        messageId = intent.getStringExtra("id");
    }

    /**
     * Wraps each account id in a Conditions entry and runs one query for the whole batch. The
     * returned buddies are not used here. Success and failure both post ReceiptClearEvent, so
     * listeners hear back either way.
     */
    private void requestBuddyDetails(JSONArray params) {
        List<GetBuddyDetailByAccidParams.Conditions> conditions = new ArrayList<>();

        int size = params.size();
        GetBuddyDetailByAccidParams.Conditions condition;
        for(int i = 0; i < size; i++) {
            condition = new GetBuddyDetailByAccidParams.Conditions();
            condition.accid = params.getString(i);
            conditions.add(condition);
        }

        GetBuddyDetailByAccidParams gbp = new GetBuddyDetailByAccidParams();
        gbp.data = conditions;

        CommonHelper.queryBuddyDetailByAccid(this, gbp, new BuddyCallback<List<Buddy>>() {
            @Override
            public void onFailure(String errCode, String errMsg) {
                EventBus.getDefault().post(new ReceiptClearEvent());
            }

            @Override
            public void onSuccess(List<Buddy> buddies) {
                EventBus.getDefault().post(new ReceiptClearEvent());
            }
        });
    }

    private void initViews() {
        tabStrip = (ChannelSlidingTabStrip) findViewById(R.id.csts_receipt_message_status);
        tabStrip.setScrollOffset(0);
        tabStrip.setTxtMaxLen(4);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.receipt_message_status_indicator_height));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.color_freshred));
        // Divider and underline are transparent, leaving the indicator and the selected text
        // colour to mark the current tab.
        tabStrip.setDividerColor(getResources().getColor(com.zenrinex.avchat.R.color.transparent));
        tabStrip.setUnderlineColor(getResources().getColor(com.zenrinex.avchat.R.color.transparent));
        tabStrip.setTextColor(getResources().getColor(R.color.black_333333));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.color_freshred));

        viewPager = (ViewPager) findViewById(R.id.pager_receipt_message_status);
    }

    /**
     * EventBus calls this on the main thread, where the tab strip may be touched. A disabled event
     * only shows a failure toast and leaves titles and data as they are.
     */
    public void onEventMainThread(ReceiptStateEvent event) {
        if(event.isEnabled()) {
            ReceiptMessageBean receipt = event.getReceipt();
            JSONArray readArray = receipt.getReadArray();
            JSONArray unreadArray = receipt.getUnreadArray();

            // A missing array counts as zero entries.
            int readSize = readArray != null? readArray.size():0;
            int unreadSize = unreadArray != null? unreadArray.size():0;

            // Example: 5 unread and 3 read ids turn the titles into the unread and read strings
            // followed by "(5)" and "(3)".
            tabs.get(0).setTabName(new StringBuffer()
                    .append(getString(R.string.unread))
                    .append("(")
                    .append(unreadSize)
                    .append(")")
                    .toString());

            tabs.get(1).setTabName(new StringBuffer()
                    .append(getString(R.string.read))
                    .append("(")
                    .append(readSize)
                    .append(")")
                    .toString());

            // Titles are changed on the tab objects, so the strip has to be told to redraw them.
            tabStrip.notifyDataSetChanged();

            // Read and unread ids are merged so that one pass of loadBuddyDetails covers every
            // recipient.
            JSONArray all = new JSONArray();
            if(readArray != null) {
                all.addAll(readArray);
            }
            if(unreadArray != null) {
                all.addAll(unreadArray);
            }

            loadBuddyDetails(all);
        } else {
            ToastUtil.show(this ,getString(R.string.get_data_failed));
        }
    }
}
