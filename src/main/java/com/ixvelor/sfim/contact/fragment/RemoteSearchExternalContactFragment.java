/*
 * Provides a standalone search screen for external contacts. Each edit to the search box runs a
 * local BuddySearch, fills the list and switches between the result layout and the empty layout.
 * When the keyword is only digits, a footer offering a server search appears. Tapping that footer
 * records the keyword in search history and sends the request through ApiRequests. The number of
 * matches then decides what happens: none shows a dialog, one is cached and opens its detail page,
 * and several are cached and opened in a list screen. The keyword fields are shared by the text
 * watcher, the row binding and the remote request; tapping a local row opens
 * ExternalContactDetailFragment.
 */
package com.ixvelor.sfim.contact.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contactselector.search.BuddySearch;
import com.ixvelor.sfim.search.fragment.ExternalContactRemoteSearchListFragment;
import com.ixvelor.sfim.search.model.SearchExternalContactParams;
import com.ixvelor.sfim.search.model.SearchHistoryManager;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.adapterview.GenericListAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.ui.dialog.AlertDialogs;

public class RemoteSearchExternalContactFragment extends TFragment {
    private View resultLayout;
    private View emptyLayout;

    private TextView remoteSearchView;
    private GenericListAdapter<ExternalBuddy> adapter;
    private ListView listView;

    /**
     * Holds the current text of the search box. afterTextChanged sets it, and row binding and
     * remoteSearch both read it.
     */
    private String keyword;
    private String[] keywords;

    private List<ExternalBuddy> searchResults;
    private ApiRequests searchModel;
    /**
     * The handle of the latest server request; each call to remoteSearch replaces it.
     */
    private LifecycleTask.Handle searchRequest;
    /**
     * Created on first use and reused afterwards, so repeated empty results show the same dialog.
     */
    private Dialog emptyDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_remote_search_external_contact, container, false);
        // The request helper is bound to this fragment, so its callbacks follow the fragment's
        // lifecycle.
        searchModel = new ApiRequests(this);
        initViews(rootView);
        return rootView;
    }

    private GenericListAdapter<ExternalBuddy> createAdapter() {
        return new GenericListAdapter<>(getActivity(), new ItemViewAdapter<ExternalBuddy>() {
            @Override
            public View createView(Context context, int position, ExternalBuddy item) {
                View itemView = View.inflate(context, R.layout.item_remote_search_external_contact, null);
                XCRoundImageView portraits = itemView.findViewById(R.id.portrait);
                TextView displayName = itemView.findViewById(R.id.name);
                TextView company = itemView.findViewById(R.id.company);
                // The ViewHolder keeps the portrait, name and company views in that order;
                // bindView reads them back by index.
                itemView.setTag(new ViewHolder(portraits, displayName, company));
                return itemView;
            }

            @Override
            public void bindView(Context context, int position, View viewRoot, final ExternalBuddy buddy) {
                View[] holders = ((ViewHolder) viewRoot.getTag()).getViews();
                XCRoundImageView portraits = (XCRoundImageView) holders[0];
                TextView displayName = (TextView) holders[1];
                TextView company = (TextView) holders[2];

                PickerImageLoader.loadImage(RemoteSearchExternalContactFragment.this, buddy.friendIcon, portraits, R.drawable.avatar_def);
                // Highlighting follows the same rule as the local search: plain text for an empty
                // or digits-only keyword, otherwise each space-separated word is highlighted.
                displayName.setText(TextUtils.isEmpty(keyword) || CommonHelper.isDigitsOnly(keyword) ? buddy.friendName : CommonHelper.highlightKeywords(buddy.friendName, keywords));
                company.setText(buddy.friendCompanyName);
                // The click listener is set again on every bind, so a recycled row opens the buddy
                // it now shows.
                viewRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExternalContactDetailFragment.start(getActivity(), buddy.accid);
                    }
                });
            }
        });
    }

    private void initViews(View rootView) {
        ((GenericFragmnetActivity) getActivity()).isShowActionBar(false);
        TextView cancelView = rootView.findViewById(R.id.search_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the activity finishes so it does not stay on
                // screen after the search closes.
                KeyboardUtil.toggleKeyboard(getActivity(), false);
                getActivity().finish();
            }
        });

        EditText etKeywords = rootView.findViewById(R.id.et_search);

        etKeywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so the local search runs on each keystroke.
                keyword = s.toString();
                keywords = keyword.split(" ");
                // Empty text hides both layouts; the remote footer's visibility is left as it was.
                if (TextUtils.isEmpty(keyword)) {
                    emptyLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                } else {
                    updateLocalResults(keyword);
                    // Only a keyword made entirely of digits gets the remote-search footer.
                    if (CommonHelper.isDigitsOnly(keyword))
                        showSearchFooter(keyword);
                }
            }
        });

        resultLayout = rootView.findViewById(R.id.external_buddy_search_result_layout);
        remoteSearchView = rootView.findViewById(R.id.remote_search);
        remoteSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is saved to history before the request is sent, whether or not the
                // request succeeds.
                SearchHistoryManager.getInstance(getActivity()).addHistory(keyword);
                remoteSearch();
            }
        });

        ((TextView) rootView.findViewById(R.id.empty_tips)).setText(R.string.no_more_result);

        listView = rootView.findViewById(R.id.contact_search_list);
        adapter = createAdapter();
        listView.setAdapter(adapter);

        emptyLayout = rootView.findViewById(R.id.empty_layout);

        // The list is created here, before the user can type, so updateLocalResults never sees it
        // as null.
        searchResults = new ArrayList<>();
    }

    private void updateLocalResults(String keyword) {
        searchResults.clear();
        if (!TextUtils.isEmpty(keyword)) {
            searchResults = BuddySearch.searchExternal(keyword, new ArrayList<>());
        }
        adapter.replaceItems(searchResults);

        // A digits-only keyword with no local matches still shows the result layout, not the empty
        // layout. The check reads the field this.keyword, which afterTextChanged has just set to
        // the same value as the parameter.
        if (searchResults.isEmpty() && !CommonHelper.isDigitsOnly(this.keyword)) {
            resultLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            resultLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void remoteSearch() {
        if (searchRequest != null && searchRequest.isCancelled())
            searchRequest.cancel();

        SearchExternalContactParams params = new SearchExternalContactParams();
        // Only the keyword is set in the request parameters.
        params.keyword = keyword;
        searchRequest = searchModel.searchExternalContact(params, new ResultCallback<BaseEntity<List<ExternalBuddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<ExternalBuddy>> entity) {
                // The results are copied into an ArrayList so they can go into the Bundle as a
                // Serializable. A null entity.obj gives an empty list.
                ArrayList<ExternalBuddy> externalBuddies = entity.obj == null ? new ArrayList<ExternalBuddy>() : new ArrayList<>(entity.obj);
                // Zero matches show the empty dialog, exactly one opens that buddy's detail page,
                // and two or more open a list screen. In the one- and many-match cases the buddies
                // are first added to BuddyManager.
                if (externalBuddies.isEmpty()) {
                    showEmptyDialog();
                } else if (externalBuddies.size() == 1) {
                    ExternalBuddy buddy = externalBuddies.get(0);
                    BuddyManager.getInstance().addBuddy(buddy);
                    MyContactDetail.startWithHideCorp(getContext(), buddy.accid, true);
                } else {
                    BuddyManager.getInstance().addBuddies(externalBuddies);
                    Bundle args = new Bundle();
                    // The list is passed to ExternalContactRemoteSearchListFragment under the key
                    // "contact_list".
                    args.putSerializable("contact_list", externalBuddies);
                    GenericFragmnetActivity.startFromContext(getActivity(), ExternalContactRemoteSearchListFragment.class, args);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure, CommonHelper shows the error and the screen stays as it is.
                CommonHelper.showError(getActivity(), e);
            }
        });
    }

    private void showSearchFooter(String keyword) {
        String msg = String.format(getString(R.string.footerview_search_external_contact), keyword);
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        int highlightColor = ContextCompat.getColor(getContext(), R.color.color_51BC72);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
        // The colour span covers the last keyword.length() characters of the message. For example,
        // a 20-character message with a 5-digit keyword colours characters 15 to 20. The keyword
        // must therefore come at the very end of the formatted string.
        builder.setSpan(colorSpan, msg.length() - keyword.length(), msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remoteSearchView.setText(builder);

        remoteSearchView.setVisibility(View.VISIBLE);
    }

    private void showEmptyDialog() {
        // The dialog has a single confirm button.
        int[] actions = {R.string.confirm};
        if (emptyDialog == null) {
            emptyDialog = AlertDialogs.showDialogById(getActivity(),
                    R.string.general_search_main_search_external_empty_dialog_title,
                    R.string.general_search_main_search_external_empty_dialog_content,
                    actions,
                    null, true,
                    false);
        }
        // The existing dialog is shown again only if it is not already on screen.
        if (!emptyDialog.isShowing()) emptyDialog.show();
    }
}
