/*
 * Registers with EventBus for its whole life, from onCreate to onDestroy, and fills a shared
 * account list from each enabled ReceiptStateEvent. The adapter draws that list, and an overlay
 * text shows when it is empty. Subclasses choose which array of the receipt to list by overriding
 * accountsOf, so both tabs can handle the same event.
 */
package com.ixvelor.sfim.session.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.receipt.ReceiptClearEvent;
import com.ixvelor.sfim.common.eventbus.receipt.ReceiptStateEvent;
import com.ixvelor.sfim.session.adapter.ReceiptMemberAdapter;
import com.ixvelor.sfim.session.model.ReceiptMessageBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * "Read" tab of ReceiptMessageStatusActivity: the members who have read a receipt message. The
 * lists come with the ReceiptStateEvent of the status query (started by the unread tab); a
 * ReceiptClearEvent means member details arrived, so the rows are drawn again.
 */
public class ReceiptMessageReadFragment extends Fragment {

    /**
     * Handed to the adapter once and then changed in place, so the adapter always sees the current
     * accounts without being recreated.
     */
    private final List<String> accounts = new ArrayList<>();
    private ReceiptMemberAdapter adapter;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReceiptMemberAdapter(getActivity(), accounts, null);
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        emptyText = new TextView(getActivity());
        emptyText.setText(R.string.empty_receipt_message_tip);
        emptyText.setGravity(Gravity.CENTER);
        root.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Handles a view created after an event has already filled accounts.
        showAccounts();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** The accounts this tab lists. */
    protected JSONArray accountsOf(ReceiptMessageBean receipt) {
        return receipt.getReadArray();
    }

    public void onEventMainThread(ReceiptStateEvent event) {
        // Disabled events and events without a receipt leave the current list as it is.
        if (!event.isEnabled() || event.getReceipt() == null) {
            return;
        }
        // The list is replaced, not merged, so a later status answer fully overrides an earlier
        // one.
        accounts.clear();
        JSONArray array = accountsOf(event.getReceipt());
        // A null array counts as no members, so the empty text shows.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                accounts.add(array.getString(i));
            }
        }
        showAccounts();
    }

    public void onEventMainThread(ReceiptClearEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showAccounts() {
        // Events can arrive before onCreateView; with no adapter yet there is nothing to draw, and
        // onCreateView draws the filled list later.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
