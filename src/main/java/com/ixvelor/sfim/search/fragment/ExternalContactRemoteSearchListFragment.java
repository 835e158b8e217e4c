/*
 * Shows a read-only list of external contacts that arrives through the fragment arguments under
 * the key "contact_list". onCreateView reads that list before it inflates the layout. initViews
 * then sets the host activity title, builds a GenericListAdapter and gives it the list. Each row's
 * view holder stores four sub-views in a fixed order, and bindView reads them back by index.
 * Binding loads the avatar, masks the name for non-friends, shows the domain only for buddies of
 * another company, and opens the contact detail screen when the row is tapped.
 */
package com.ixvelor.sfim.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.contact.fragment.ExternalContactDetailFragment;
import com.ixvelor.sfim.contact.model.ExternalBuddy;

import java.util.ArrayList;

import evvirel.commons.ui.adapterview.GenericListAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;

public class ExternalContactRemoteSearchListFragment extends TFragment {

    private ListView contactListView;
    private GenericListAdapter<ExternalBuddy> adapter;
    /**
     * Stays null when the arguments are missing or lack "contact_list"; it is still passed to
     * replaceItems as is.
     */
    private ArrayList<ExternalBuddy> buddies;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("contact_list")) {
                // Unchecked cast: the stored Serializable must be an ArrayList of ExternalBuddy,
                // or a ClassCastException is thrown here.
                buddies = (ArrayList<ExternalBuddy>) args.getSerializable("contact_list");
            }
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_external_contact_remote_search_list, container, false);
        initViews(view);
        return view;
    }

    private GenericListAdapter<ExternalBuddy> createAdapter() {
        return new GenericListAdapter<ExternalBuddy>
                (
                        getActivity(),
                        new ItemViewAdapter<ExternalBuddy>() {

                            @Override
                            public View createView(Context context, int i, ExternalBuddy buddy) {
                                View view = View.inflate(context, R.layout.item_external_contact_search_list, null);
                                View rootLayout = view.findViewById(R.id.root_layout);
                                XCRoundImageView xCRoundImageView = (XCRoundImageView) view.findViewById(R.id.portrait);
                                TextView nameTextView = (TextView) view.findViewById(R.id.name);
                                TextView domainNameTextView = (TextView) view.findViewById(R.id.domain_name);
                                // The order of views in the holder is the contract with bindView:
                                // index 0 is the root, 1 the portrait, 2 the name and 3 the
                                // domain. Changing one side means changing the other.
                                view.setTag(new ItemViewAdapter.ViewHolder(rootLayout, xCRoundImageView, nameTextView, domainNameTextView));
                                return view;
                            }

                            @Override
                            public void bindView(Context context, int i, View view, ExternalBuddy buddy) {
                                View[] subViews = ((ItemViewAdapter.ViewHolder) view.getTag()).getViews();
                                View rootLayout = subViews[0];
                                XCRoundImageView xCRoundImageView = (XCRoundImageView) subViews[1];
                                TextView nameTextView = (TextView) subViews[2];
                                TextView domainNameTextView = (TextView) subViews[3];

                                // Uses avatar_def as the placeholder and fallback, and passes the
                                // fragment as the owner of the load.
                                PickerImageLoader.loadImage(ExternalContactRemoteSearchListFragment.this, buddy.friendIcon, xCRoundImageView, R.drawable.avatar_def);
                                // Friends see their full name, and everyone else sees it passed
                                // through CommonHelper.maskName.
                                nameTextView.setText(buddy.isFriend() ? buddy.friendName : CommonHelper.maskName(buddy.friendName));
                                domainNameTextView.setText(buddy.domainName);
                                domainNameTextView.setVisibility(AccountManager.isOtherCompanyBuddy(buddy) ? View.VISIBLE : View.GONE);
                                // A new listener is set on every bind, so a recycled row always
                                // opens the buddy it currently shows.
                                rootLayout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // Passes !isFriend() as the hide-corp flag, so the flag is
                                        // true for non-friends.
                                        ExternalContactDetailFragment.startWithHideCorp(getActivity(), buddy.accid, !buddy.isFriend());
                                    }
                                });
                            }
                        }
                );
    }

    /**
     * Needs buddies to be read first, so onCreateView calls it after parsing the arguments. The
     * host must be a GenericFragmnetActivity, or the title cast throws.
     */
    private void initViews(View view) {
        ((GenericFragmnetActivity) getActivity()).setTitle(R.string.external_contact_remote_search_list_title);

        contactListView = (ListView) view.findViewById(R.id.contact_list);
        adapter = createAdapter();
        // Items are loaded into the adapter before it is attached to the ListView.
        adapter.replaceItems(buddies);
        contactListView.setAdapter(adapter);
    }
}
