/*
 * Searches contacts on the server through BuddySearcher.searchBuddiesWithFlag and lists each
 * returned Buddy as a SearchItem row. The callback expects a JSONObject carrying an isAll flag and
 * a contactList. An isAll of -1 shows a too-many-results tip, while an isAll of 1 with no contacts
 * shows the no-result tip. The keyword is also split on spaces and each piece is classified, and
 * both arrays go to the adapter together with the rows. A loading dialog opens before each search
 * and is dismissed in every branch, and analytics events record the view and the search time.
 */
package com.ixvelor.sfim.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.search.adapter.ContactPhoneSearchAdapter;
import com.ixvelor.sfim.search.model.SearchItem;
import com.ixvelor.sfim.search.remote.BuddySearcher;
import com.ixvelor.sfim.search.util.SearchUtil;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索Fragment
 */
public class ContactSearchFragment extends GeneralSearchBaseFragment {

    private static final String TAG = ContactSearchFragment.class.getSimpleName();

    private ListView contactList;
    private List<SearchItem> searchItems;
    private TextView noResultTips;
    private TextView tooMuchTips;

    private ContactPhoneSearchAdapter contactAdapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_contact_layout, null);
        initViews(view);
        setupListeners();
        initAdapter();
        // At creation an empty keyword leaves the views untouched. Refresh instead passes an empty
        // keyword on to searchContacts, which clears the list and shows the no-result tip.
        searchIfNotEmpty();
        return view;

    }

    @Override
    public void refresh() {
        String keyword = getKeyword();
        searchContacts(keyword);
    }

    private void initViews(View view) {
        contactList = (ListView) view.findViewById(R.id.contact_list);
        noResultTips = (TextView) view.findViewById(R.id.tv_search_no_result_tips);
        tooMuchTips = (TextView) view.findViewById(R.id.tv_search_tomuch_result);
        addListHeader(contactList, getString(R.string.main_tab_contact));
    }

    /**
     * Splits on single spaces and appends one type per piece in the same order, so the types line
     * up index by index with keyword.split(" "); two pieces give two entries. A piece is NUMBER
     * when SearchUtil.isNumeric accepts it, otherwise ENGLISH when isEnglish does, otherwise
     * CHINESE.
     */
    private void classifyKeywords(String keyword, List<SearchUtil.SearchType> searchTypes) {
        String[] keywords = keyword.split(" ");
        if(searchTypes == null) {
            searchTypes = new ArrayList<>();
        }
        for (int i = 0; i < keywords.length; i++) {
            String key = keywords[i];
            SearchUtil.SearchType searchType = SearchUtil.SearchType.CHINESE;
            if (SearchUtil.isNumeric(key)) {
                searchType = SearchUtil.SearchType.NUMBER;
            } else if(SearchUtil.isEnglish(key)) {
                searchType = SearchUtil.SearchType.ENGLISH;
            }
            searchTypes.add(searchType);
        }
    }

    private void searchContacts(String keyword) {
        String owner = AccountManager.getAccount();
        // Shown before the empty check; the empty branch and both callbacks dismiss it.
        LoadingDialog.show(getActivity(), "", false);
        String[] keywords = keyword.split(" ");
        List<SearchUtil.SearchType> searchTypes = new ArrayList<>();
        classifyKeywords(keyword, searchTypes);

        // Start time for the search-duration analytics event, measured in milliseconds up to the
        // success callback.
        long searchStart = System.currentTimeMillis();
        if (!TextUtils.isEmpty(keyword)) {
            BuddySearcher.getInstance().searchBuddiesWithFlag(owner, keyword, new BuddyCallback() {
                @Override
                public void onFailure(String code, String errorMsg) {
                    // Failure empties the rows and shows only the no-result tip.
                    LoadingDialog.dismiss();
                    searchItems.clear();
                    contactAdapter.notifyDataSetChanged();
                    tooMuchTips.setVisibility(View.GONE);
                    noResultTips.setVisibility(View.VISIBLE);
                    contactList.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(Object o) {
                    searchItems.clear();
                    LoadingDialog.dismiss();
                    noResultTips.setVisibility(View.GONE);
                    tooMuchTips.setVisibility(View.GONE);
                    try{
                        JSONObject jsonObject = (JSONObject)o;
                        List<Buddy> contacts = jsonObject.getObject("contactList", List.class);
                        // isAll is unboxed to an int; BuddySearcher puts 1 there when the server
                        // reply omits it.
                        int isAll = jsonObject.getInteger("isAll");
                        // -1 shows the too-many tip while still listing any contacts returned. For
                        // 1, the no-result tip appears only when there are no contacts, and other
                        // values show neither tip.
                        if(isAll == -1) {
                            tooMuchTips.setVisibility(View.VISIBLE);
                        } else if(isAll == 1) {
                            if(contacts == null || contacts.isEmpty()) {
                                noResultTips.setVisibility(View.VISIBLE);
                                contactList.setVisibility(View.GONE);
                            }
                        }

                        if (contacts != null) {
                            for (int j = 0; j < contacts.size(); j++) {
                                SearchItem item = new SearchItem();
                                item.setType(SearchItem.Type.BUDDY);
                                item.setBuddy(contacts.get(j));
                                searchItems.add(item);
                            }
                            // The keyword pieces and their types reach the adapter alongside the
                            // rows; both arrays have the same length and order.
                            contactAdapter.setKeywords(keywords);
                            contactAdapter.setSearchTypes(searchTypes);
                            contactAdapter.notifyDataSetChanged();
                            // The list is made visible again only when rows exist, since an
                            // earlier empty result may have hidden it.
                            if (!searchItems.isEmpty()) {
                                contactList.setVisibility(View.VISIBLE);
                            }
                        }
                        //搜索耗时事件
                        long searchTotalTime =  System.currentTimeMillis()  - searchStart;
                        Analytics.onEventParam("sfim_property_statistics", "sfim_property_search_contact", String.valueOf(searchTotalTime));
                    }catch(Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            });
        } else {
            LoadingDialog.dismiss();
            searchItems.clear();
            contactAdapter.notifyDataSetChanged();
            tooMuchTips.setVisibility(View.GONE);
            noResultTips.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);
        }
        // Logged on every call, including an empty keyword, and before any result arrives.
        Analytics.onEventParam("srch_view", "trgt", "ctcts_srch");
    }



    private void setupListeners() {
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows come before the data rows, so the position is shifted by the header
                // count to index searchItems. A click on a header gives a negative index and is
                // ignored.
                int clickPos = position - contactList.getHeaderViewsCount();
                if (clickPos < 0) {
                    return;
                }
                SearchItem searchItem = searchItems.get(clickPos);
                if (searchItem.getType() == SearchItem.Type.BUDDY) {
                    MyContactDetail.start(getActivity(), searchItem.getBuddy().accid);
                }
            }
        });

    }

    private void initAdapter() {
        searchItems = new ArrayList<>();
        contactAdapter = new ContactPhoneSearchAdapter(getActivity(), searchItems);
        contactList.setAdapter(contactAdapter);
    }

    private void searchIfNotEmpty() {
        String keyword = getKeyword();
        if(!TextUtils.isEmpty(keyword)) {
            searchContacts(keyword);
        }
    }
}
