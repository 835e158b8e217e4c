/*
 * Filters the locally known service list by name for a search tab. onCreateView builds the views
 * and an adapter over matchedServices. loadServices then takes the list from AppManager and
 * searches with the current keyword. filterServices refills matchedServices in place with the
 * services whose "sysname" contains the keyword, and searchServices switches the list, count and
 * no-result views. As the adapter's ServiceActionListener, the fragment opens a service by its
 * "syskey" on click and ignores the attendee and evaluate callbacks.
 */
package com.ixvelor.sfim.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.main.adapter.ServiceListAdapter;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.search.adapter.MicroServiceSearchAdapter;
import com.ixvelor.sfim.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MicroServiceSearchFragment extends GeneralSearchBaseFragment implements
        ServiceListAdapter.ServiceActionListener {


    private ListView listView;
    private MicroServiceSearchAdapter adapter;
    private List<JSONObject> allServices;
    /**
     * The adapter holds this list, so filterServices clears and refills it rather than replacing
     * it.
     */
    private List<JSONObject> matchedServices;
    private TextView noResultTips;
    private TextView countTips;
    private AppManager appManager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_microservice_search, null);
        initViews(view);
        setupAdapter();
        loadServices();

        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_search_microservice);
        noResultTips = (TextView) view.findViewById(R.id.tv_microservice_search_no_result_tips);
        countTips = (TextView) view.findViewById(R.id.tv_search_count_tips);
        addListHeader(listView, getString(R.string.main_tab_service));
    }

    private void setupAdapter() {
        matchedServices = new ArrayList();
        adapter = new MicroServiceSearchAdapter(getActivity(), matchedServices, this);
        listView.setAdapter(adapter);
    }

    private void searchServices(String key) {
        // With an empty keyword, the views stay as they were inflated.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        filterServices(key);
        if (!matchedServices.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            countTips.setVisibility(View.VISIBLE);
            noResultTips.setVisibility(View.GONE);
            countTips.setText(String.format(getString(R.string.search_team_remind_count), matchedServices.size()));
        } else {
            listView.setVisibility(View.GONE);
            countTips.setVisibility(View.GONE);
            noResultTips.setVisibility(View.VISIBLE);
        }
    }

    private void filterServices(String key) {
        // With no services loaded, matchedServices is left unchanged and the adapter is not
        // notified.
        if (allServices == null || allServices.isEmpty()) {
            return;
        }

        if (matchedServices == null) {
            matchedServices = new ArrayList();
        } else {
            matchedServices.clear();
        }
        for (JSONObject item : allServices) {
            // Case-sensitive substring match. A missing "sysname" gives "", which never contains a
            // non-empty key.
            if (item.optString("sysname").contains(key)) {
                matchedServices.add(item);
            }
        }

        // The adapter gets the keyword before it is told to redraw.
        adapter.setKeyword(key);
        adapter.notifyDataSetChanged();
    }

    private void loadServices() {
        appManager = AppManager.getInstance();
        allServices = appManager.getServiceList();
        searchServices(getKeyword());
    }

    @Override
    public void onItemClicked(int position) {
        if (matchedServices == null || matchedServices.isEmpty()) {
            return;
        }
        // The position is read as an index into matchedServices, the list the adapter displays.
        String code = matchedServices.get(position).optString("syskey");
        ServiceUtils.openServiceByCode(getActivity(), code);
    }

    @Override
    public void onAddAttendee(int position) {

    }

    @Override
    public void onEvaluate(int position, String flag, String comment) {

    }

    @Override
    public void refresh() {
        searchServices(getKeyword());
    }
}
