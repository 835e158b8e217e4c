/*
 * Builds the main screen's pager and tab strip in code, then wires them to the pager adapter once
 * the activity exists. Page selections flow through onPageSelected into MainActivity's action bar,
 * drags go to the adapter, and reminder counts arrive through onReminderChanged as badges. The
 * listeners added in onActivityCreated are removed in onDestroyView. Back presses and action bar
 * double taps go to the fragment of the tab shown.
 */
package com.ixvelor.sfim.main.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.ui.viewpager.PagerSlidingTabStrip;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.main.adapter.MainPagerAdapter;
import com.ixvelor.sfim.main.model.MainTab;
import com.ixvelor.sfim.main.reminder.ReminderManager;

/**
 * Content of MainActivity: the tab pager (MainPagerAdapter.DEFAULT_TABS) above the tab strip.
 * Selecting a tab sets MainActivity's action bar for it, and reminder counts show as tab badges.
 * Argument "SELECTED_ITEM" picks the first tab shown.
 */
public class HomeFragment extends TFragment implements ViewPager.OnPageChangeListener,
        ReminderManager.ReminderListener {

    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private MainPagerAdapter adapter;
    private MainTab[] tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        pager = new ViewPager(inflater.getContext());
        // A view without an id does not save or restore its state, so the pager gets a fixed id.
        pager.setId(R.id.pager);
        // Height 0 with weight 1 lets the pager take all the space the strip leaves.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        tabStrip = new PagerSlidingTabStrip(inflater.getContext());
        root.addView(tabStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tabs = MainPagerAdapter.DEFAULT_TABS;
        adapter = new MainPagerAdapter(getChildFragmentManager(), getActivity(), tabs);
        // Every tab stays alive, so switching keeps each tab's state and loaded data.
        pager.setOffscreenPageLimit(Math.max(1, adapter.getCount() - 1));
        pager.setAdapter(adapter);

        tabStrip.setViewPager(pager);
        // The adapter itself handles taps and double taps on the strip's tabs.
        tabStrip.setOnTabClickListener(adapter);
        tabStrip.setOnTabDoubleTapListener(adapter);
        pager.addOnPageChangeListener(this);

        int selected = 0;
        Bundle args = getArguments();
        if (args != null) {
            selected = args.getInt("SELECTED_ITEM", 0);
        }
        // An index past the tabs, such as 7 with five tabs, shows the first tab.
        if (selected < 0 || selected >= adapter.getCount()) {
            selected = 0;
        }
        pager.setCurrentItem(selected, false);
        // setCurrentItem reports no selection when the item is already current, as with tab 0 on a
        // fresh pager, so the action bar is set here directly.
        onPageSelected(selected);

        ReminderManager reminders = ReminderManager.getInstance();
        reminders.addListener(this);
        // Badges are seeded from the current counts, since changes made before the listener was
        // added were never reported.
        for (MainTab tab : tabs) {
            onReminderChanged(tab.reminderId, reminders.getCount(tab.reminderId));
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the addListener in onActivityCreated, so the manager stops calling a fragment
        // whose views are gone.
        ReminderManager.getInstance().removeListener(this);
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Index of the tab shown now.
     */
    public int getCurrentTab() {
        // Returns 0 before the view exists.
        return pager == null ? 0 : pager.getCurrentItem();
    }

    /**
     * A double tap on the action bar goes to the tab shown.
     */
    public void onCurrentTabDoubleTap() {
        MainTabFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.onCurrentTabActionBarDoubleTap();
        }
    }

    /**
     * Offers the back key to the tab shown; false when it does not use it.
     */
    public boolean handleBackPressed() {
        MainTabFragment fragment = currentFragment();
        return fragment != null && fragment.onBackPressed();
    }

    private MainTabFragment currentFragment() {
        // Returns null until onActivityCreated has set up the pager and adapter, or when there are
        // no tabs.
        if (adapter == null || pager == null || adapter.getCount() == 0) {
            return null;
        }
        return adapter.getFragment(pager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (tabs == null || position < 0 || position >= tabs.length) {
            return;
        }
        // When hosted by another activity, the fragment leaves the action bar alone.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }
        MainActivity activity = (MainActivity) getActivity();
        MainTab tab = tabs[position];
        // Action modes of MainActivity: 1 "+" popup, 2 subscription search, 3 add friend.
        switch (tab) {
            case RECENT_CONTACTS:
                activity.setActionMode(1);
                activity.setTitle(tab.resId);
                break;
            case TABCONTACT:
                activity.setActionMode(3);
                activity.setTitle(tab.resId);
                break;
            case INFORMATION:
                activity.setActionMode(2);
                activity.setTitle(tab.resId);
                break;
            // The schedule tab shows its own header instead of a title.
            case SCHEULE:
                activity.showScheduleHeader();
                break;
            default:
                activity.hideActionBarItems();
                activity.setTitle(tab.resId);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the start of a user drag is reported, with the tab being left.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && adapter != null) {
            adapter.onTabScrolled(pager.getCurrentItem());
        }
    }

    @Override
    public void onReminderChanged(int reminderId, int count) {
        if (tabs == null || tabStrip == null) {
            return;
        }
        // Every index holding the matching tab gets the badge; an id whose tab is not in tabs
        // changes nothing.
        MainTab tab = MainTab.fromReminderId(reminderId);
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == tab) {
                tabStrip.setUnreadCount(i, count);
            }
        }
    }
}
