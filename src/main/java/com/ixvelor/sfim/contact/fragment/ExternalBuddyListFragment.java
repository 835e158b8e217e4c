/*
 * Shows the signed-in user's external contacts as a list sorted by pinyin with letter headers and
 * a side letter index, plus a local search box and a remote lookup by number. onCreateView creates
 * the ApiRequests service and then calls initViews, which wires the views and starts the first
 * loadBuddies. A successful load sorts the list, rebuilds letterPositions and hands the list to
 * the main adapter. The same letterPositions map is read by bindBuddyView for headers and by
 * IndexController for index jumps. Each edit to the search box goes through onKeywordChanged,
 * which switches between the full list and the search results.
 */
package com.ixvelor.sfim.contact.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.liv.IndexController;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contactselector.search.BuddySearch;
import com.ixvelor.sfim.search.activity.AddFriendActivity;
import com.ixvelor.sfim.search.fragment.ExternalContactRemoteSearchListFragment;
import com.ixvelor.sfim.search.model.SearchExternalContactParams;
import com.ixvelor.sfim.search.model.SearchHistoryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.ui.adapterview.GenericAdapter;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;

public class ExternalBuddyListFragment extends TFragment
{
    /**
     * Adapter for the main list; its items are replaced with the sorted buddies on each successful
     * load.
     */
    private GenericAdapter<ExternalBuddy> buddyAdapter;
    /**
     * Built on the first empty remote search and reused for later ones.
     */
    private Dialog emptyDialog;
    /**
     * Handles of the pending list load and remote search; each is overwritten by the next request.
     */
    private LifecycleTask.Handle loadTask;
    private LifecycleTask.Handle searchTask;
    private ApiRequests buddyService;
    private RefreshableLayout refreshLayout;
    private IndexController letterIndexHelper;
    private ListView contactListView;
    private LoadingView loadingView;
    private View buddyListLayout;
    private EditText searchEditText;
    private TextView remoteSearchView;
    private View searchResultLayout;
    private ListView searchListView;
    private TextView searchCancelView;
    private List<ExternalBuddy> buddies;
    private List<ExternalBuddy> searchResults;
    /**
     * The keyword split on single spaces, used to highlight each term in search rows; keyword
     * holds the whole text as typed.
     */
    private String[] keywords;
    private String keyword;
    private GenericAdapter<ExternalBuddy> searchAdapter;
    /**
     * Maps a header letter to the position of the first buddy in that group. The instance is final
     * and is cleared and refilled in place rather than replaced, because IndexController keeps a
     * reference to this same map.
     */
    private final HashMap<String, Integer> letterPositions;

    public ExternalBuddyListFragment() {
        this.letterPositions = new HashMap<>();
    }

    @NonNull
    private View newBuddyView(Context context) {
        // The order the views are passed to the ViewHolder fixes their indexes in bindBuddyView:
        // label 0, info layout 1, portrait 2, name 3, company 4, leaved 5.
        View view = View.inflate(context, R.layout.item_external_buddy, null);
        TextView label = view.findViewById(R.id.label);
        View infoLayout = view.findViewById(R.id.info_layout);
        XCRoundImageView portrait = view.findViewById(R.id.portrait);
        TextView name = view.findViewById(R.id.name);
        TextView company = view.findViewById(R.id.company);
        TextView leaved = view.findViewById(R.id.leaved);
        view.setTag(new ItemViewAdapter.ViewHolder(label, infoLayout, portrait, name, company, leaved));
        return view;
    }

    /**
     * Returns the upper-cased first character when it is a letter, otherwise "#"; null or empty
     * text also gives "#". For example "zhang" gives "Z" and "3d" gives "#".
     */
    private String letterOf(String text) {
        String letter = "#";
        if (!TextUtils.isEmpty(text)) {
            String first = String.valueOf(text.charAt(0));
            if (CommonHelper.isLettersOnly(first)) {
                letter = first.toUpperCase();
            }
        }
        return letter;
    }

    private GenericAdapter<ExternalBuddy> createBuddyAdapter() {
        // Both callbacks delegate to this fragment, so every row is inflated by newBuddyView and
        // filled by bindBuddyView.
        return new GenericAdapter<>(getActivity(), new ItemViewAdapter<ExternalBuddy>() {
            @Override
            public View createView(Context context, int i, ExternalBuddy buddy) {
                return newBuddyView(context);
            }

            @Override
            public void bindView(Context context, int i, View view, ExternalBuddy buddy) {
                bindBuddyView(i, view, buddy);
            }
        });
    }

    private void bindBuddyView(int position, View view, ExternalBuddy buddy) {
        // Reads back the views in the order newBuddyView stored them; changing one side without
        // the other swaps the casts.
        View[] views = ((ItemViewAdapter.ViewHolder)view.getTag()).getViews();
        TextView label = (TextView)views[0];
        View infoLayout = views[1];
        XCRoundImageView portrait = (XCRoundImageView)views[2];
        TextView name = (TextView)views[3];
        TextView company = (TextView)views[4];
        TextView leaved = (TextView)views[5];
        // The letter is taken from the pinyin, the same source used for sorting and for
        // letterPositions, so headers line up with the groups.
        String letter = this.letterOf(buddy.friendPinyin);
        Integer letterPosition = this.letterPositions.get(letter);
        // the letter header is only shown on the first buddy of each letter group
        if (letterPosition != null && letterPosition.intValue() == position) {
            label.setText(letter);
            label.setVisibility(View.VISIBLE);
        }
        else {
            label.setVisibility(View.GONE);
        }
        // Falls back to the default avatar drawable when the icon cannot be shown.
        PickerImageLoader.loadImage(this, buddy.friendIcon, portrait, R.drawable.avatar_def);
        name.setText(buddy.friendName);
        company.setText(buddy.friendCompanyName);
        // The leaved marker is set both ways because rows are recycled; without the else branch a
        // reused row could keep a stale marker.
        if (buddy.isLeaved()) {
            leaved.setVisibility(View.VISIBLE);
        }
        else {
            leaved.setVisibility(View.GONE);
        }
        // Only the info area opens the contact detail, keyed by the buddy's accid.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalContactDetailFragment.start(ExternalBuddyListFragment.this.getActivity(), buddy.accid);
            }
        });
    }

    private void onKeywordChanged(Editable editable) {
        keyword = editable.toString();
        // For example "li 138" becomes ["li", "138"]; these terms are what the search rows
        // highlight.
        keywords = keyword.split(" ");
        View target = null;
        // An empty keyword brings the full list back and hides the results; any other text runs
        // the local filter and hides the full list instead.
        if (TextUtils.isEmpty(keyword)) {
            buddyListLayout.setVisibility(View.VISIBLE);
            target = searchResultLayout;
        } else {
            filterBuddies(keyword);
            // A keyword made only of digits also offers a remote lookup, since the remote search
            // is meant for numbers; other text hides that hint.
            if (CommonHelper.isDigitsOnly(keyword)) {
                showRemoteSearchHint(keyword);
            } else {
                remoteSearchView.setVisibility(View.GONE);
            }
            if (buddies != null && !buddies.isEmpty()) {
                searchResultLayout.setVisibility(View.VISIBLE);
                searchAdapter.replaceItems(searchResults);
                searchAdapter.notifyDataSetChanged();
            } else {
                searchResultLayout.setVisibility(View.GONE);
            }
            target = buddyListLayout;
        }
        // Whichever layout was picked above is hidden in one place, so exactly one of the two
        // views stays visible.
        target.setVisibility(View.GONE);
    }

    private void initViews(View root) {
        ((GenericFragmnetActivity)this.getActivity()).isShowActionBar(false);
        ((ImageView)root.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.toggleKeyboard(ExternalBuddyListFragment.this.getActivity(), false);
                ExternalBuddyListFragment.this.getActivity().finish();
            }
        });
        ((TextView)root.findViewById(androidx.work.R.id.title)).setText(R.string.contact_external_contacts);

        ((ImageView)root.findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AddFriendActivity.class));
            }
        });
        loadingView = root.findViewById(R.id.loading_view);
        refreshLayout = root.findViewById(R.id.refreshable_content);
        RefreshableHeader header = root.findViewById(R.id.refreshable_header);
        CommonHelper.styleRefreshHeader(header);
        // Pull-to-refresh stays off until the first load finishes; onBuddiesLoaded and
        // onLoadFailed both turn it on.
        refreshLayout.setEnabled(false);
        refreshLayout.setHeaderHandler(header);
        refreshLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout layout) {
                ExternalBuddyListFragment.this.loadBuddies();
            }
        });
        contactListView = root.findViewById(R.id.contact_list);
        // The adapter is attached before initLetterIndex, which hands contactListView to
        // IndexController, so the list view must already be found at this point.
        buddyAdapter = createBuddyAdapter();
        contactListView.setAdapter(buddyAdapter);
        initLetterIndex(root);
        buddyListLayout = root.findViewById(R.id.external_buddy_list_layout);
        searchResultLayout = root.findViewById(R.id.external_buddy_search_result_layout);
        searchListView = root.findViewById(R.id.contact_search_list);
        remoteSearchView = root.findViewById(R.id.remote_search);
        remoteSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword is saved to search history before the remote request is sent.
                SearchHistoryManager.getInstance(ExternalBuddyListFragment.this.getActivity()).addHistory(keyword);
                searchRemote();
            }
        });
        searchCancelView = root.findViewById(R.id.search_cancel);
        searchCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.toggleKeyboard(ExternalBuddyListFragment.this.getActivity(), false);
                // Cancelling only swaps the layouts back; the text in the search box is left as it
                // is.
                buddyListLayout.setVisibility(View.VISIBLE);
                searchResultLayout.setVisibility(View.GONE);
            }
        });
        searchEditText = root.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                onKeywordChanged(editable);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }
        });
        // searchResults is created before loadBuddies and before any text change, because
        // filterBuddies calls clear() on it and would fail on null.
        searchAdapter = createSearchAdapter();
        searchListView.setAdapter(searchAdapter);
        searchResults = new ArrayList();
        // Runs last, once buddyService and every view the callbacks touch have been assigned.
        loadBuddies();
    }

    private void bindSearchResultView(View view, ExternalBuddy buddy) {
        // Index order comes from newSearchResultView: portrait 0, name 1, company 2, phone 3.
        View[] views = ((ItemViewAdapter.ViewHolder)view.getTag()).getViews();
        XCRoundImageView portrait = (XCRoundImageView)views[0];
        TextView name = (TextView)views[1];
        TextView company = (TextView)views[2];
        TextView phone = (TextView)views[3];
        PickerImageLoader.loadImage(this, buddy.friendIcon, portrait, R.drawable.avatar_def);
        CharSequence friendName;
        CharSequence friendMobile;
        // The part that matches the search is highlighted: digits mark the mobile number, any
        // other keyword marks the name, and an empty keyword shows both plainly.
        if (TextUtils.isEmpty(keyword)) {
            friendName = buddy.friendName;
            name.setText(friendName);
            friendMobile = buddy.friendMobile;
        } else if (CommonHelper.isDigitsOnly(keyword)) {
            name.setText(buddy.friendName);
            friendMobile = CommonHelper.highlightKeywords(buddy.friendMobile, keywords);
        } else {
            friendName = CommonHelper.highlightKeywords(buddy.friendName, keywords);
            name.setText(friendName);
            friendMobile = buddy.friendMobile;
        }
        phone.setText(friendMobile);
        company.setText(buddy.friendCompanyName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalContactDetailFragment.start(ExternalBuddyListFragment.this.getActivity(), buddy.accid);
            }
        });
    }

    private void onBuddiesLoaded(BaseEntity<List<ExternalBuddy>> result) {
        // Enabled here so a user can pull to refresh even when the first load comes back empty.
        refreshLayout.setEnabled(true);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefresh(false);
        }
        // A null or empty list shows the empty state and leaves the previous buddies and adapter
        // items untouched.
        if (result.obj != null && !result.obj.isEmpty()) {
            // Loaded buddies are also put in the BuddyManager cache before the screen uses them.
            BuddyManager.getInstance().cacheBuddies(result.obj);
            buddies = result.obj;
            // Sorting has to come before buildLetterPositions, because the positions index into
            // the sorted list, and both have to finish before the adapter binds rows. For example,
            // pinyin ["bo", "", "an", "bi"] sorts to ["an", "bi", "bo", ""], giving A→0, B→1, #→3.
            sortBuddies();
            buildLetterPositions();
            buddyAdapter.replaceItems(buddies);
            loadingView.showContent();
        }
        else {
            loadingView.showEmpty();
        }
    }

    private void onLoadFailed(Throwable error) {
        refreshLayout.setEnabled(true);
        CommonHelper.showError(getActivity(), error);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefresh(false);
        }
        // A failed refresh keeps a list that is already on screen; the error view appears only
        // when no content has been shown yet.
        if (!loadingView.isShowingContent()) {
            loadingView.showError();
        }
    }

    @NonNull
    private View newSearchResultView(Context context) {
        View view = View.inflate(context, R.layout.item_search_external_buddy, null);
        XCRoundImageView portrait = view.findViewById(R.id.portrait);
        TextView name = view.findViewById(R.id.name);
        TextView company = view.findViewById(R.id.company);
        TextView phone = view.findViewById(R.id.phone);
        view.setTag(new ItemViewAdapter.ViewHolder(portrait, name, company, phone));
        return view;
    }

    /**
     * Shared by the first load, pull-to-refresh and both refresh events bound in bindRefreshTypes;
     * each call stores a new handle in loadTask.
     */
    private void loadBuddies() {
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask.cancel();
        }
        loadTask = buddyService.getExternalBuddies(new ResultCallback<BaseEntity<List<ExternalBuddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<ExternalBuddy>> listBaseEntity) {
                onBuddiesLoaded(listBaseEntity);
            }

            @Override
            public void onError(Throwable throwable) {
                onLoadFailed(throwable);
            }
        });
    }

    private void initLetterIndex(View root) {
        LetterIndexView indexView = root.findViewById(R.id.listview_index);
        // Sets the index letters from a resource array that includes "#", the letter letterOf
        // gives to buddies whose pinyin does not start with a letter.
        indexView.setNormalColor(getResources().getColor(R.color.contacts_letters_color));
        indexView.setLetters(getResources().getStringArray(R.array.letter_with_hashtag_list));
        ImageView indexBg = root.findViewById(R.id.letter_bg);
        TextView indexLetter = root.findViewById(R.id.letter);
        // The controller gets the live letterPositions map, so later rebuilds of that map change
        // where the index jumps without a new controller.
        letterIndexHelper = new IndexController(contactListView, indexView, indexLetter, indexBg, letterPositions);
        letterIndexHelper.init();
    }

    /**
     * Clears the previous results first, so an empty keyword leaves searchResults empty.
     */
    private void filterBuddies(String keyword) {
        searchResults.clear();
        if (!TextUtils.isEmpty(keyword)) {
            searchResults = BuddySearch.searchExternal(keyword, new ArrayList<>());
        }
    }

    private void sortBuddies() {
        if (buddies == null) {
            return;
        }
        // buddies without pinyin go to the end
        Collections.sort(buddies, new Comparator() {
            // Empty pinyin is treated as greater than any non-empty pinyin; two empty values
            // compare equal; all other pairs use String.compareTo.
            public int compareBuddies(ExternalBuddy buddy1, ExternalBuddy buddy2) {
                if (TextUtils.isEmpty(buddy1.friendPinyin)) {
                    return TextUtils.isEmpty(buddy2.friendPinyin) ? 0 : 1;
                }
                if (TextUtils.isEmpty(buddy2.friendPinyin)) {
                    return -1;
                }
                return buddy1.friendPinyin.compareTo(buddy2.friendPinyin);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareBuddies((ExternalBuddy) o1, (ExternalBuddy) o2);
            }
        });
    }

    private void showRemoteSearchHint(String text) {
        // The span covers the last text.length() characters of the formatted hint, so it colors
        // the keyword only when the format string puts it at the end. For example, with keyword
        // "138" the span runs from hint.length() - 3 to hint.length(). The flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        String hint = String.format(this.getString(R.string.footerview_search_external_contact), text);
        SpannableStringBuilder spannable = new SpannableStringBuilder(hint);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.color_51BC72)), hint.length() - text.length(), hint.length(), 33);
        remoteSearchView.setText(spannable);
        remoteSearchView.setVisibility(View.VISIBLE);
    }

    private void buildLetterPositions() {
        // An empty list leaves the map empty, so no row shows a header.
        letterPositions.clear();
        if (buddies.isEmpty()) {
            return;
        }
        int count = buddies.size();
        // The first buddy always opens a group; after it, a position is recorded only where the
        // letter differs from the one before, so each entry points at the start of its run.
        String letter = letterOf(buddies.get(0).friendPinyin);
        ExternalBuddyListFragment.this.letterPositions.put(letter, 0);
        for (int i = 1; i < count; ++i) {
            String lastLetter = letterOf(buddies.get(i - 1).friendPinyin);
            String thisLetter = letterOf(buddies.get(i).friendPinyin);
            if (!thisLetter.equals(lastLetter)) {
                ExternalBuddyListFragment.this.letterPositions.put(thisLetter, i);
            }
        }
    }

    private GenericAdapter<ExternalBuddy> createSearchAdapter() {
        // Rows come from newSearchResultView and are filled by bindSearchResultView; the position
        // argument is not used.
        return new GenericAdapter<>(getActivity(), new ItemViewAdapter<ExternalBuddy>() {
            @Override
            public View createView(Context context, int i, ExternalBuddy buddy) {
                return newSearchResultView(context);
            }

            @Override
            public void bindView(Context context, int i, View view, ExternalBuddy buddy) {
                bindSearchResultView(view, buddy);
            }
        });
    }

    private void searchRemote() {
        if (searchTask != null && searchTask.isCancelled()) {
            searchTask.cancel();
        }
        // The request carries the keyword currently in the search box, not the one shown when the
        // hint was built.
        SearchExternalContactParams params = new SearchExternalContactParams();
        params.keyword = keyword;
        searchTask = buddyService.searchExternalContact(params, new ResultCallback<BaseEntity<List<ExternalBuddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<ExternalBuddy>> listBaseEntity) {
                // A null payload counts as no results; copying into an ArrayList also gives
                // putSerializable below a Serializable list.
                ArrayList<ExternalBuddy> result = listBaseEntity.obj == null ? new ArrayList<ExternalBuddy>() : new ArrayList<>(listBaseEntity.obj);
                if (result.isEmpty()) {
                    showEmptySearchDialog();
                    return;
                }
                // A single match opens its detail page at once; several matches are cached and
                // passed under "contact_list" to a separate result list screen.
                if (result.size() == 1) {
                    ExternalBuddy buddy = result.get(0);
                    BuddyManager.getInstance().cacheBuddy(buddy);
                    ExternalContactDetailFragment.start(ExternalBuddyListFragment.this.getActivity(), buddy.accid);
                } else {
                    BuddyManager.getInstance().cacheBuddies(result);
                    Bundle arg = new Bundle();
                    arg.putSerializable("contact_list", result);
                    GenericFragmnetActivity.startFromActivity(ExternalBuddyListFragment.this.getActivity(), ExternalContactRemoteSearchListFragment.class, arg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CommonHelper.showError(ExternalBuddyListFragment.this.getActivity(), throwable);
            }
        });
    }

    private void showEmptySearchDialog() {
        // Built lazily with a single confirm button and reused; the isShowing check keeps repeated
        // empty searches from calling show again on a dialog already open.
        if (emptyDialog == null) {
            emptyDialog = AlertDialogs.showDialogById(getActivity(), R.string.general_search_main_search_external_empty_dialog_title, R.string.general_search_main_search_external_empty_dialog_content, new int[] { R.string.confirm }, null, true, false);
        }
        if (!this.emptyDialog.isShowing()) {
            this.emptyDialog.show();
        }
    }

    @Override
    protected void bindRefreshTypes(Map<String, StateRestorable> map) {
        // Both events handled here reload the whole list, so edits or deletions made on other
        // screens appear here.
        super.bindRefreshTypes(map);
        map.put("BUDDY_INFO_UPDATE", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                loadBuddies();
            }
        });
        map.put("external_buddy_delete", new StateRestorable() {
            @Override
            public void restoreState(Bundle bundle) {
                loadBuddies();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View root = layoutInflater.inflate(R.layout.fragment_external_buddy, viewGroup, false);
        // buddyService has to exist before initViews, because initViews ends by calling
        // loadBuddies, which sends the request through it.
        buddyService = new ApiRequests(this);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the loaded list and the letter positions when the fragment is destroyed.
        if (buddies != null) {
            buddies.clear();
            buddies = null;
        }
        letterPositions.clear();
    }
}
