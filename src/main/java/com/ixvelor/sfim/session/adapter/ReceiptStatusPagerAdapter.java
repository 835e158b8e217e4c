/*
 * Fragment pager for receipt status tabs: each tab's type picks a read-list or unread-list
 * fragment, and each tab's name becomes the page title. Only the unread fragment is given the
 * message id, under the "id" argument.
 */
package com.ixvelor.sfim.session.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvelor.sfim.session.fragment.ReceiptMessageReadFragment;
import com.ixvelor.sfim.session.fragment.ReceiptMessageUnreadFragment;
import com.ixvelor.sfim.session.model.ReceiptMessageStatusIndicatorTab;

import java.util.List;

public class ReceiptStatusPagerAdapter extends FragmentPagerAdapter {
    private List<ReceiptMessageStatusIndicatorTab> tabs;
    private String messageId;

    public ReceiptStatusPagerAdapter(FragmentManager fragmentManager, List<ReceiptMessageStatusIndicatorTab> tabs, String messageId) {
        super(fragmentManager);
        this.tabs = tabs;
        this.messageId = messageId;
    }

    @Override
    public int getCount() {
        // A null tab list yields no pages.
        if (tabs == null) return 0;
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        ReceiptMessageStatusIndicatorTab tab = tabs.get(position);
        if (tab.getTabType() == "read") {
            return new ReceiptMessageReadFragment();
        }
        if (tab.getTabType() == "unread") {
            Fragment fragment = new ReceiptMessageUnreadFragment();
            Bundle args = new Bundle();
            args.putString("id", messageId);
            fragment.setArguments(args);
            return fragment;
        }
        // A tab whose type is neither "read" nor "unread" gets no fragment; null is returned.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ReceiptMessageStatusIndicatorTab tab = tabs.get(position);
        // A null tab entry gets an empty title instead of a NullPointerException.
        if (tab != null) {
            return tab.getTabName();
        }
        return "";
    }

}
