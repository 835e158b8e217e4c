/*
 * Runs a remote "schedule" search and lists the results. The fragment registers with EventBus from
 * onCreate to onDestroy. onCreateView builds the views and the adapter, then sends the request,
 * and onEventMainThread receives the ScheduleSearchResult. That handler dismisses the loading
 * dialog, refills the items list the adapter holds, and sets the count, too-many and no-result
 * tips. A tap opens a meeting, a task or a personal schedule, depending on the row's type.
 */
package com.ixvelor.sfim.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.http.search.ScheduleSearchResult;
import com.ixvelor.sfim.common.http.search.SearchRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.meeting.activity.ScheduleDetailActivity;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.meeting.util.MeetingNavigator;
import com.ixvelor.sfim.search.adapter.SearchScheduleAdapter;
import com.ixvelor.sfim.search.model.ScheduleItem;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ScheduleSearchFragment extends GeneralSearchBaseFragment {

    private ListView listView;
    private SearchScheduleAdapter adapter;
    private TextView noResultTips;
    private TextView tooMuchTips;
    private TextView countTips;
    /**
     * Shared with the adapter; it is only ever changed in place.
     */
    private List<ScheduleItem> items;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts the fragment's whole lifetime and is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_search, null);
        initViews(view);
        setupItemClick();
        setupAdapter();
        // Called after setupAdapter, so items exists before any result arrives.
        search();

        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_search_schedule);
        noResultTips = (TextView) view.findViewById(R.id.tv_schedule_search_no_result_tips);
        tooMuchTips = (TextView) view.findViewById(R.id.tv_schedule_search_too_much_result);
        countTips = (TextView) view.findViewById(R.id.tv_search_count_tips);
        addListHeader(listView, getString(R.string.schedule));
    }

    private void openItem(ScheduleItem item) {
        openDetail(item.getType(), item.getId());
    }

    /**
     * Dispatches on the type strings "meeting", "task" and "own"; any other type does nothing.
     * Note that ScheduleDetailActivity.start takes the id first.
     */
    private void openDetail(String type, String id) {
        if (TextUtils.equals("meeting", type)) {
            //会议
            MeetingNavigator.openMeeting(getActivity(), id);
        } else if (TextUtils.equals("task", type)) {
            //任务
            TaskDetailActivity.start(getActivity(), id);
        } else if (TextUtils.equals("own", type)) {
            //日程
            ScheduleDetailActivity.start(id, getActivity());
        }
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击的是标题行，不是数据项
                int index = position - listView.getHeaderViewsCount();
                // A negative index means a header row was tapped.
                if (index < 0) {
                    return;
                }
                openItem(items.get(index));
            }
        });
    }

    private void searchSchedules(String key) {

        // With an empty keyword, nothing is sent and no dialog appears.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        LoadingDialog.show(getActivity(), null);
        // The reply comes back through EventBus, not as a return value.
        new SearchRequest(key, "schedule").execute();
    }

    private void setupAdapter() {
        items = new ArrayList();
        adapter = new SearchScheduleAdapter(getActivity(), items);

        listView.setAdapter(adapter);
    }

    private void search() {
        searchSchedules(getKeyword());
    }

    @Override
    public void refresh() {
        search();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ScheduleSearchResult searchResult) {
        LoadingDialog.dismiss();
        // On failure, the list is hidden; items keep their earlier contents.
        if (!searchResult.success || searchResult.data == null) {
            noResultTips.setVisibility(View.VISIBLE);
            tooMuchTips.setVisibility(View.GONE);
            countTips.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            return;
        }

        items.clear();
        items.addAll(searchResult.data);
        // The adapter is notified before the tips are updated.
        adapter.notifyDataSetChanged();
        countTips.setText(String.format(getString(R.string.search_team_remind_count), items.size()));
        countTips.setVisibility(View.VISIBLE);
        noResultTips.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Unlike the information tab, the count tip stays visible next to the too-many tip when
        // there are more than 100 hits.
        if (searchResult.totalCount > 100) {
            tooMuchTips.setVisibility(View.VISIBLE);
        } else {
            tooMuchTips.setVisibility(View.GONE);
        }
    }
}
