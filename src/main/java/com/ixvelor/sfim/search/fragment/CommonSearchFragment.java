/*
 * Shows the first page of a global search: a schedule list and an information list, each with a
 * title header and a footer link to a fuller tab. performSearch sends a SearchRequest with the
 * "global" scope and shows a loading dialog. The answer is not returned to the caller. It is
 * posted as a SearchResult on the EventBus and handled in onEventMainThread, which dismisses the
 * dialog and refills both lists. Registration on the bus spans onCreate to onDestroy, and row taps
 * open the matching meeting, task, schedule or article screen.
 */
package com.ixvelor.sfim.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.http.search.SearchRequest;
import com.ixvelor.sfim.common.http.search.SearchResult;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.information.activity.EssayWebViewActivity;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.meeting.activity.ScheduleDetailActivity;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.meeting.util.MeetingNavigator;
import com.ixvelor.sfim.search.adapter.SearchInformationAdapter;
import com.ixvelor.sfim.search.adapter.SearchScheduleAdapter;
import com.ixvelor.sfim.search.model.InfoItem;
import com.ixvelor.sfim.search.model.ScheduleItem;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 搜索首页搜索结果List
 */
public class CommonSearchFragment extends GeneralSearchBaseFragment {
    private LinearLayout resultContainer;
    private ListView scheduleList;
    private ListView infoList;
    private TextView noResultTips;

    /**
     * Both item lists are shared with their adapters and are only cleared and refilled on each
     * result.
     */
    private List<InfoItem> infoItems;
    private List<ScheduleItem> scheduleItems;
    private SearchInformationAdapter infoAdapter;
    private SearchScheduleAdapter scheduleAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_search, null);
        initViews(view);
        setupListeners();
        initAdapters();
        addFooters();
        performSearch();
        return view;
    }

    @Override
    public void refresh() {
        performSearch();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen here, before performSearch runs in onCreateView, or the first
        // SearchResult would not be delivered to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering ends delivery of results once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        resultContainer = (LinearLayout) view.findViewById(R.id.ll_common_search_result);
        scheduleList = (ListView) view.findViewById(R.id.lv_common_search_schedule);
        infoList = (ListView) view.findViewById(R.id.lv_common_search_info);
        noResultTips = (TextView) view.findViewById(R.id.tv_common_search_no_result_tips);
    }

    private void addFooters() {
        addListHeader(scheduleList, getString(R.string.schedule));
        // The number passed picks the footer's text and target tab; see addMoreFooter.
        addMoreFooter(scheduleList, 1);

        addListHeader(infoList, getString(R.string.main_tab_information));
        addMoreFooter(infoList, 2);
    }

    /**
     * Type 1 builds a "more schedules" link that selects tab 5, and type 2 builds a "more
     * information" link that selects tab 4. Any other type adds the footer with its text and click
     * handling as inflated.
     */
    private void addMoreFooter(ListView listView, int type) {
        View moreFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.search_enterprice, null);
        TextView loadMore = (TextView) moreFooterView.findViewById(R.id.search_enterprice_load_more);
        View.OnClickListener listener;
        switch(type) {
            case 1:
                loadMore.setText(getString(R.string.search_more_schedule));
                listener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectTab(5);
                    }
                };
                loadMore.setOnClickListener(listener);
                break;
            case 2:
                loadMore.setText(getString(R.string.search_more_information));
                listener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectTab(4);
                    }
                };
                loadMore.setOnClickListener(listener);
                break;
            default:
                break;
        }
        listView.removeFooterView(moreFooterView);
        listView.addFooterView(moreFooterView);
    }

    private void openSearchItem(ScheduleItem item) {
        String type = item.getType();
        String id = item.getId();
        openDetail(type, id);
    }

    private void openDetail(String type, String id) {
        // TextUtils.equals tolerates a null type. An unknown or null type opens nothing, and "own"
        // opens ScheduleDetailActivity.
        if (TextUtils.equals("meeting", type)) {
            MeetingNavigator.openMeeting(getActivity(), id);
        } else if (TextUtils.equals("task", type)) {
            TaskDetailActivity.start(getActivity(), id);
        } else if (TextUtils.equals("own", type)) {
            ScheduleDetailActivity.start(id, getActivity());
        }
    }

    private void setupListeners() {
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row placed by addListHeader in addFooters and has no
                // item.
                if (position == 0) {
                    return;
                }
                // The adapter returned here is the list's header-aware wrapper, so the raw
                // position maps past the header to the schedule item.
                ScheduleItem item = (ScheduleItem) parent.getAdapter().getItem(position);
                openSearchItem(item);
            }
        });
        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    return;
                }
                // Each information row carries both the article content and its parent information
                // record, and both go to the web view screen.
                InfoItem infoItem = (InfoItem) parent.getAdapter().getItem(position);
                InformationItemContentBean contentBean = infoItem.getContentBean();
                InformationBean informationBean = infoItem.getInformationBean();
                EssayWebViewActivity.start(getActivity(), contentBean, informationBean);
            }
        });
    }

    private void startSearch(String text) {
        // An empty keyword sends nothing and shows no dialog, so no result arrives and the
        // previous rows stay.
        if (!TextUtils.isEmpty(text)) {
            new SearchRequest(text, "global").execute();
            // The dialog stays up until onEventMainThread dismisses it when a SearchResult
            // arrives.
            LoadingDialog.show(getActivity(), null);
        }
    }


    private void initAdapters() {
        infoItems = new ArrayList<>();
        scheduleItems = new ArrayList<>();

        scheduleAdapter = new SearchScheduleAdapter(getActivity(), scheduleItems);
        infoAdapter = new SearchInformationAdapter(getActivity(), infoItems);

        scheduleList.setAdapter(scheduleAdapter);
        infoList.setAdapter(infoAdapter);
    }

    private void performSearch() {
        String keyword = getKeyword();
        startSearch(keyword);
    }

    /**
     * EventBus calls this on the main thread for every SearchResult posted while the fragment is
     * registered, whichever request produced it.
     */
    public void onEventMainThread(SearchResult result) {
        LoadingDialog.dismiss();
        if(result.success) {
            scheduleItems.clear();
            infoItems.clear();
            // A null list counts as empty. For example, a success with schedules null and infos
            // holding two items leaves the schedule rows empty and the two information rows shown.
            if(result.schedules != null) {
                scheduleItems.addAll(result.schedules);
            }
            if(result.infos != null) {
                infoItems.addAll(result.infos);
            }
            scheduleAdapter.notifyDataSetChanged();
            infoAdapter.notifyDataSetChanged();

            boolean scheduleNoResult = result.schedules == null || result.schedules.isEmpty();
            boolean infoNoResult = result.infos == null || result.infos.isEmpty();
            boolean noResult = scheduleNoResult && infoNoResult;

            // The container shows when at least one list has entries. When both are empty, or the
            // search failed, the no-result tip shows instead.
            if(!noResult) {
                noResultTips.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
            } else {
                noResultTips.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.GONE);
            }
        } else {
            noResultTips.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
        }

    }

}
