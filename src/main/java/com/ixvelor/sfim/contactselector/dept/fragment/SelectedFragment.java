/*
 * Shows a list of contacts in a ListView and lets the user take them out one at a time, collecting
 * each removed contact in a second list. setContacts fills the shared contacts list and clears the
 * removed list. initViews builds the adapter over that same list, and loadData attaches it, so
 * initViews must run before loadData. refreshAdapterFilter later walks the removed contacts and
 * reports each one to the selector through dispatchSelector and to EventBus subscribers as a
 * TextEvent.
 */
package com.ixvelor.sfim.contactselector.dept.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.TextEvent;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.fragment.BaseSelectorFragment;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contactselector.dept.adapter.DeptMemberAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class SelectedFragment extends BaseSelectorFragment {
    /**
     * Passes the handler to the static setHandler and gives the fragment two empty lists, so
     * setContacts and initViews can use them before any data arrives.
     */
    public static SelectedFragment newInstance(Handler handler) {
        SelectedFragment fragment = new SelectedFragment();
        setHandler(handler);

        fragment.contacts = new ArrayList<>();
        fragment.selectedContacts = new ArrayList<>();
        return fragment;
    }
    @Override
    public void loadData() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);

        // memberAdapter is created in initViews, so that must run before loadData or the list gets a
        // null adapter.
        listView.setAdapter(memberAdapter);
    }

    @Override
    public void onSearch(String query) {
    }

    @Override
    public void onAccountsSelected(List<String> accounts) {
    }

    @Override
    public void initViews() {
        // The adapter is built over the fragment's own contacts list, which setContacts later
        // refills in place so the adapter keeps seeing it.
        memberAdapter = new DeptMemberAdapter(getActivity(), contacts);

        // Each removal drops the contact from the adapter and records it in selectedContacts. The
        // activity title is then rebuilt from contacts.size(), read after removeBuddy has run.
        memberAdapter.setListener(new DeptMemberAdapter.OnBuddyRemoveListener() {
            @Override
            public void onRemove(Contact contact) {
                memberAdapter.removeBuddy(contact);
                selectedContacts.add(contact);

                ((ContactFrameActivity) getActivity()).setTitle(String.format(getString(R.string.choose_person), contacts.size()));

            }
        });
    }

    @Override
    public void onLoadMore(String query) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * Copies into the existing list instead of replacing it, because memberAdapter holds a reference to
     * this same list object.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);

        // Clearing the removed list means a newly supplied contact set starts with no pending
        // removals.
        selectedContacts.clear();
    }
    
    /**
     * Nothing here clears selectedContacts, so a second call reports the same contacts again until
     * setContacts runs.
     */
    public void refreshAdapterFilter(){
        Iterator<Contact> iterator = selectedContacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            dispatchSelector(new SelectorBean(contact.getContactId()), 12);

            try {
                TextEvent event = new TextEvent();
                // success carries whether the contact type equals 2, and text carries the contact
                // id. If building or posting the event throws, the error is logged and the loop
                // moves on to the next contact.
                event.success = (contact.getContactType() == 2);
                event.text = contact.getContactId();
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                Logger2.error(ContactFrameActivity.class, "Exception.", e);
            }
        }

    }

    @Override
    public void onReady() {
    }

    private ListView listView;
    private View emptyView;

    private DeptMemberAdapter memberAdapter;

    private List<Contact> contacts;
    private List<Contact> selectedContacts;

}
