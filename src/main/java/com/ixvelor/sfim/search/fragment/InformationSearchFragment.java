/*
 * Runs a remote "info" search and lists the results. The fragment registers with EventBus in
 * onCreate and unregisters in onDestroy. onCreateView builds the views and the adapter, then sends
 * the first request. searchInformation shows a loading dialog and sends a SearchRequest. The
 * answer arrives as an InfoSearchResult in onEventMainThread, which dismisses the dialog, refills
 * the items list the adapter was built on, and chooses between the no-result, count and too-many
 * tips. Tapping a row opens the article web view with that row's beans.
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
import com.ixvelor.sfim.common.http.search.InfoSearchResult;
import com.ixvelor.sfim.common.http.search.SearchRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.information.activity.EssayWebViewActivity;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.search.adapter.SearchInformationAdapter;
import com.ixvelor.sfim.search.model.InfoItem;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class InformationSearchFragment extends GeneralSearchBaseFragment {

    private ListView listView;
    private SearchInformationAdapter adapter;
    /**
     * The adapter holds this same list instance, so results must be copied in with clear and
     * addAll, not by assigning a new list.
     */
    private List<InfoItem> items;
    private TextView noResultTips;
    private TextView tooMuchTips;
    private TextView countTips;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_information, null);
        initViews(view);
        setupItemClick();
        setupAdapter();
        // Runs after setupAdapter, because items must exist before any result arrives.
        search();

        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_information_search);
        noResultTips = (TextView) view.findViewById(R.id.tv_information_search_no_result_tips);
        tooMuchTips = (TextView) view.findViewById(R.id.tv_search_tomuch_result);
        countTips = (TextView) view.findViewById(R.id.tv_search_count_tips);
        addListHeader(listView, getString(R.string.information_center));
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击的是标题行，不是数据项
                int index = position - listView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                //数据缺失，不能点击
                InfoItem item = items.get(index);
                // Rows whose data is null are not clickable.
                if (item == null) {
                    return;
                }
                InformationItemContentBean contentBean = item.getContentBean();
                InformationBean infoBean = item.getInformationBean();

                EssayWebViewActivity.start(getActivity(), contentBean, infoBean);
            }
        });
    }

    private void searchInformation(String key) {

        // With an empty keyword, nothing is sent, no dialog is shown, and the views stay as they
        // were inflated.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        LoadingDialog.show(getActivity(), null);
        // The result is not returned here; it comes back through EventBus to onEventMainThread.
        new SearchRequest(key, "info").execute();
    }

    private void setupAdapter() {
        items = new ArrayList();
        adapter = new SearchInformationAdapter(getActivity(), items);

        listView.setAdapter(adapter);
    }

    private void search() {
        searchInformation(getKeyword());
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

    /**
     * EventBus calls this on the main thread for each posted InfoSearchResult. The dialog is
     * dismissed before either branch runs.
     */
    public void onEventMainThread(InfoSearchResult searchResult) {
        LoadingDialog.dismiss();
        // On failure, the list view is hidden; items keep their earlier contents.
        if (!searchResult.success || searchResult.data == null) {
            noResultTips.setVisibility(View.VISIBLE);
            tooMuchTips.setVisibility(View.GONE);
            countTips.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            return;
        }

        items.clear();
        items.addAll(searchResult.data);

        noResultTips.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The count is the number of rows returned, not totalCount.
        countTips.setText(String.format(getString(R.string.search_team_remind_count), items.size()));
        // Above 100 server-side hits, the too-many tip replaces the count tip. For example,
        // totalCount 250 with 20 rows shows only the too-many tip.
        if (searchResult.totalCount > 100) {
            tooMuchTips.setVisibility(View.VISIBLE);
            countTips.setVisibility(View.GONE);
        } else {
            tooMuchTips.setVisibility(View.GONE);
            countTips.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }
}
