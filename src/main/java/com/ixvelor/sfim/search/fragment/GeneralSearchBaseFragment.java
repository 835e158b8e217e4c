/*
 * Base for the tabs of the general search screen. It offers no-op refresh and search hooks for
 * subclasses to override. It also has helpers that read the keyword from the host and switch its
 * search type, but only when the host is a GeneralSearchActivity. A list-header helper and a batch
 * loader complete it: the loader queries team members for each id in background tasks and
 * refreshes the adapter once every task has reported back.
 */
package com.ixvelor.sfim.search.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.search.adapter.SearchBaseAdapter;
import com.ixvelor.sfim.search.activity.GeneralSearchActivity;

import java.util.List;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;

public class GeneralSearchBaseFragment extends TFragment {


    /**
     * Empty here; the subclasses override it to rerun their own search.
     */
    public void refresh() {

    }

    //加标题行
    protected void addListHeader(ListView listView, String title) {
        // Subclasses call this from initViews, before setupAdapter. On older Android versions,
        // ListView rejects header views added after an adapter is set.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_layout, null);
        ((TextView) headView.findViewById(R.id.list_head_title)).setText(title);
        listView.addHeaderView(headView);
    }

    /**
     * 加载成员信息，补足团队头像
     */
    protected void loadMemberInfo(JSONArray memberIds, final SearchBaseAdapter adapter) {
        if (memberIds == null || memberIds.isEmpty()) {
            return;
        }

        // Starts one async query per id. loadedIds counts completions, whether they succeed or
        // fail, and the adapter is notified when that count reaches total. For example, 3 ids with
        // one failure still reach 3.
        int total = memberIds.size();
        final JSONArray loadedIds = new JSONArray();
        for (int i = 0; i < total; i++) {
            final String accountId = memberIds.getString(i);
            AsyncTaskRunner.launch(GeneralSearchBaseFragment.this, new AsyncCallback<List<TeamMember>>() {
                @Override
                public Object doInBackground(AsyncProgress<List<TeamMember>> progress) {
                    return NimServices.queryMembers(accountId, progress);
                }

                @Override
                public void onError(Throwable error) {
                    evvirel.commons.util.Logger2.error(GeneralSearchBaseFragment.class, "query member list failed.", error);
                    // Failures are counted too; otherwise one failed query would mean the adapter
                    // is never refreshed.
                    loadedIds.add(accountId);
                    if (loadedIds.size() == total) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSuccess(List<TeamMember> result) {
                    // Results go into the TeamManager cache, not into the adapter; the adapter is
                    // only told to redraw.
                    TeamManager.getInstance().cacheMembers(result);
                    loadedIds.add(accountId);
                    if (loadedIds.size() == total) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void search(String keyword) {

    }

    protected String getKeyword() {
        if (getActivity() instanceof GeneralSearchActivity) {
            return ((GeneralSearchActivity) getActivity()).getKeyword();
        }

        // Returns an empty string for any other host, so callers that skip empty keywords do
        // nothing.
        return "";
    }

    public void selectTab(int tab) {
        // Ignored when the host is not a GeneralSearchActivity.
        if (getActivity() instanceof GeneralSearchActivity) {
            ((GeneralSearchActivity) getActivity()).setSearchType(tab);
        }
    }
}
