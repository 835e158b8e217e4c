/*
 * Shows the past articles of one source, fetched in pages of 10 through InformationListRequest and
 * its InformationListResult event. start() passes the source's id, type and name, whether the
 * source is followed, and whether the call comes from the news center; that last flag picks the
 * adapter. onCreate queues a first-page request, and a pull to refresh clears the list and asks
 * again with lastPubTime "0". Scrolling past the bottom loads the next page, but only for a
 * followed source. Each result moves lastPubTime to the last row's publish time and decides which
 * end-of-list row the adapter shows.
 */
package com.ixvelor.sfim.information.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.http.information.InformationListRequest;
import com.ixvelor.sfim.favor.WrapContentLinearLayoutManager;
import com.ixvelor.sfim.information.adapter.BaseInformationAdapter;
import com.ixvelor.sfim.information.adapter.InformationArticleAdapter;
import com.ixvelor.sfim.information.adapter.InformationSectionAdapter;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.model.InformationItemBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InformationHistoryActivity extends TActionBarActivity {
    private String sourceId;
    private String type;
    private String sourceName;
    private boolean followed;
    private List<InformationItemBean> items;
    private RecyclerView recyclerView;
    private BaseInformationAdapter adapter;
    private String lastPubTime;
    /**
     * Stays true until the first result is handled; that result chooses between the no-history row
     * and the follow-for-more row. refreshFirstPage does not set it back.
     */
    private boolean firstPage = true;
    private Handler handler = new Handler();
    private boolean loadingMore;
    private LinearLayout footer;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True from a pull to refresh until its result arrives; while set, touches on the list are
     * consumed.
     */
    private boolean refreshing = false;
    /**
     * Stops scroll loading once a page comes back empty or the first page shows that no more can
     * load.
     */
    private boolean noMore = false;
    private boolean newsCenter = false;

    /**
     * The list exists before onCreate so that setupAdapter can build the adapter over it.
     */
    public InformationHistoryActivity() {
        this.items = new ArrayList<InformationItemBean>();
    }

    public static void start(Context context, String sourceId, String type, String name, boolean follow, boolean isWidgetFrom) {
        Intent intent = new Intent(context, InformationHistoryActivity.class);
        intent.putExtra("sourceid", sourceId);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("follow", follow);
        intent.putExtra("newscenter", isWidgetFrom);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        this.sourceId = intent.getStringExtra("sourceid");
        this.type = intent.getStringExtra("type");
        this.sourceName = intent.getStringExtra("name");
        this.followed = intent.getBooleanExtra("follow", false);
        newsCenter = intent.getBooleanExtra("newscenter", false);
        setTitle(sourceName + getString(R.string.history_message));
    }

    private void setupAdapter() {
        if (newsCenter) {
            adapter = new InformationSectionAdapter(this, items, true);
        } else {
            adapter = new InformationArticleAdapter(this, items, type, sourceName, sourceId, true);
        }
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.information_history_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.information_history_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        footer = (LinearLayout) findViewById(R.id.item_foot);
        footer.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                noMore = false;
                refreshFirstPage();
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming touches while refreshing keeps the list from being scrolled or tapped
                // until the result arrives.
                return refreshing;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A load needs all of these: the list at its bottom, a downward scroll, no load in
                // progress, a followed source and pages still left. The request is then sent after
                // one second.
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && dy > 0 && !loadingMore && followed && !noMore) {
                    loadingMore = true;
                    footer.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNextPage();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
    }

    private void loadNextPage() {
        // Continues from the publish time of the last row received.
        new InformationListRequest(sourceId, type, "10", lastPubTime).execute();
    }

    private void refreshFirstPage() {
        // Resets paging and drops the current rows before asking again. The request is posted, so
        // it runs after onCreate has registered for the result.
        lastPubTime = "0";
        items.clear();
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                new InformationListRequest(sourceId, type, "10", lastPubTime).execute();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_history);
        readIntentExtras();
        initViews();
        // setupAdapter needs the recyclerView found by initViews.
        setupAdapter();
        refreshFirstPage();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(InformationListRequest.InformationListResult result) {
        // Every result, failed or not, clears the refresh and load-more state so the user can try
        // again.
        refreshLayout.setRefreshing(false);
        refreshing = false;
        loadingMore = false;
        footer.setVisibility(View.GONE);
        if (result.success && null != result.items) {
            if (!result.items.isEmpty()) {
                lastPubTime = result.items.get(result.items.size() - 1).getPubTime();
                // A first page shorter than 10 rows shows the load-finished row at once; for
                // example, 6 rows means nothing more to fetch.
                if (firstPage && result.items.size() < 10) {
                    adapter.onPositionChanged(R.layout.article_load_finish);
                }
            } else {
                // An empty later page ends paging; an empty first page is handled below.
                if (!items.isEmpty()) {
                    noMore = true;
                    adapter.onPositionChanged(R.layout.article_load_finish);
                }
            }
            if (firstPage) {
                // An empty first page shows the no-history row and stops paging. A non-empty first
                // page for an unfollowed source shows the row for more history and also stops
                // paging.
                if (result.items.isEmpty()) {
                    noMore = true;
                    adapter.onPositionChanged(R.layout.information_no_history);
                } else if (!followed) {
                    noMore = true;
                    adapter.onPositionChanged(R.layout.information_history_more);
                }
                firstPage = false;
            }
            for (int i = 0; i < result.items.size(); i++) {
                // Only rows for which removeRecalled returns true are added; lastPubTime was
                // already taken before this filter.
                if (InformationConverter.removeRecalled(result.items.get(i))) {
                    items.add(result.items.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // On failure only a log entry is written, and the list is left as it was.
            Log.e("infoHistory", "历史数据获取失败");
        }
    }
}
