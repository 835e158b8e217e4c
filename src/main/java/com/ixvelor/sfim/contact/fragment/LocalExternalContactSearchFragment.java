/*
 * Runs a local search over external contacts and lists the matches under a header that shows how
 * many there are. The base class calls search(query), which reads the keyword and splits it into
 * words for highlighting. It then runs BuddySearch.searchExternal, hands the results to the list
 * adapter and updates the count header and the empty or content state. onCreateView must run
 * before any search, because initViews creates the adapter, loading view and count view that the
 * refresh uses. Rows are built by createItemView, which stores their child views in a ViewHolder
 * tag in a fixed order; bindBuddyView reads them back by index.
 */
package com.ixvelor.sfim.contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contactselector.search.BuddySearch;
import com.ixvelor.sfim.search.fragment.GeneralSearchBaseFragment;
import com.ixvelor.sfim.utils.CallUtils;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.adapterview.GenericListAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;

public class LocalExternalContactSearchFragment extends GeneralSearchBaseFragment {

    private ArrayList<ExternalBuddy> externalBuddies;

    private ListView listView;
    private LoadingView loadingView;
    private TextView totalCountView;
    private GenericListAdapter<ExternalBuddy> adapter;

    /**
     * Starts out empty, so the first updateResultCount call from addListHeader shows the empty
     * state before any search runs. Each search with a non-empty keyword replaces it with the list
     * the search returns.
     */
    private List<ExternalBuddy> searchResults = new ArrayList<>();

    private String keyword;
    /**
     * The keyword split on single spaces; for example "li wei" gives ["li", "wei"]. bindBuddyView
     * passes these words to highlightKeywords.
     */
    private String[] keywords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        externalBuddies = new ArrayList<>();

        View rootView = inflater.inflate(R.layout.fragment_local_external_contact_search, container, false);
        // initViews runs before the view is returned, so the adapter exists before search can call
        // refreshSearchResults.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void search(String query) {
        super.search(query);
        keyword = getKeyword();
        keywords = keyword.split(" ");
        refreshSearchResults(keyword);
    }

    private void initViews(View rootView) {
        loadingView = rootView.findViewById(R.id.loading_view);
        // Content is shown first, but addListHeader then calls updateResultCount, which switches
        // to the empty view because nothing has been searched yet.
        loadingView.showContent();
        ((TextView) loadingView.findViewById(R.id.empty_tips)).setText(R.string.no_more_result);

        listView = rootView.findViewById(R.id.contact_list);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // This has to come after loadingView is assigned, because addListHeader calls
        // updateResultCount, and that method touches loadingView.
        addListHeader();
    }

    private void bindBuddyView(Context context, View viewRoot, final ExternalBuddy buddy) {
        // The indexes match the order in which createItemView builds the ViewHolder: portrait,
        // name, company, then the call button.
        View[] holders = ((ItemViewAdapter.ViewHolder) viewRoot.getTag()).getViews();
        XCRoundImageView portraits = (XCRoundImageView) holders[0];
        TextView name = (TextView) holders[1];
        TextView company = (TextView) holders[2];
        ImageView callPhone = (ImageView) holders[3];

        PickerImageLoader.loadImage(this, buddy.friendIcon, portraits, R.drawable.avatar_def);
        // Names are shown plain when the keyword is empty or only digits, such as "123". Any other
        // keyword gets its words highlighted in the name.
        name.setText(TextUtils.isEmpty(keyword) || CommonHelper.isDigitsOnly(keyword) ? buddy.friendName : CommonHelper.highlightKeywords(buddy.friendName, keywords));
        company.setText(buddy.friendCompanyName);

        // Both branches set the visibility and the listener because rows are reused. Without this,
        // a recycled row would keep the previous buddy's call button and click target.
        if (CallUtils.canDial(buddy)) {
            callPhone.setVisibility(View.VISIBLE);
            callPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallUtils.dialBuddy(buddy, context);
                }
            });
        } else {
            callPhone.setVisibility(View.GONE);
            callPhone.setOnClickListener(null);
        }
    }

    private void addListHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.local_external_contact_search_list_head_layout, null);
        TextView title = header.findViewById(R.id.list_head_title);
        title.setText(R.string.local_external_contact_search_list_listview_title);
        totalCountView = header.findViewById(R.id.external_info);
        updateResultCount();

        listView.addHeaderView(header);
    }

    private void refreshSearchResults(String keyword) {
        // An empty keyword leaves this list empty, so the adapter is cleared and the count header
        // is hidden.
        searchResults.clear();

        if (!TextUtils.isEmpty(keyword)) {
            // The returned list replaces the field; it is the list the adapter and the count will
            // use.
            searchResults = BuddySearch.searchExternal(keyword, new ArrayList<>());
        }

        adapter.replaceItems(searchResults);
        updateResultCount();
    }

    private void updateResultCount() {
        int count = searchResults.size();
        // With no results, the count line is hidden and the loading view shows its empty state,
        // whose tip was set to no_more_result in initViews.
        if (count == 0) {
            totalCountView.setVisibility(View.GONE);
            loadingView.showEmpty();
        } else {
            // The count is formatted into the resource string; for example, three matches pass 3
            // into the format.
            totalCountView.setText(String.format(getString(R.string.local_external_contact_search_list_listview_total_count_info), count));
            totalCountView.setVisibility(View.VISIBLE);
            loadingView.showContent();
        }
    }

    private GenericListAdapter<ExternalBuddy> createAdapter() {
        return new GenericListAdapter<>(getActivity(), new ItemViewAdapter<ExternalBuddy>() {
            @Override
            public View createView(Context context, int position, ExternalBuddy item) {
                return createItemView();
            }

            @Override
            public void bindView(Context context, int position, View viewRoot, ExternalBuddy item) {
                bindBuddyView(context, viewRoot, item);
            }
        });
    }

    @NonNull
    private View createItemView() {
        // Inflated with no parent; the adapter attaches the row to the list itself.
        View viewRoot = View.inflate(getContext(), R.layout.item_local_external_contact_search, null);
        XCRoundImageView portraits = viewRoot.findViewById(R.id.portrait);
        TextView name = viewRoot.findViewById(R.id.name);
        TextView company = viewRoot.findViewById(R.id.company);
        ImageView callPhone = viewRoot.findViewById(R.id.call_phone);

        // This holder order is fixed; bindBuddyView relies on it when it reads positions 0 to 3.
        viewRoot.setTag(new ItemViewAdapter.ViewHolder(portraits, name, company, callPhone));
        return viewRoot;
    }
}
