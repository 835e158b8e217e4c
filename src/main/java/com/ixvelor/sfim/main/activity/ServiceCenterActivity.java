/*
 * Shows a service center with two tabs, a hot list and a new list, in a ViewPager driven by a
 * ChannelSlidingTabStrip. setupViewPager builds the TabInfo list, and TabPagerAdapter reads that
 * shared list for the page count, the titles and which fragment to create: type 1 gives
 * ServiceAllFragment and type 2 gives ServiceNewFragment. Each fragment receives its page index as
 * the "position" argument. initViews must run first, because setupViewPager uses the pager and
 * strip it finds.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.information.viewpagerindicator.ChannelSlidingTabStrip;
import com.ixvelor.sfim.main.fragment.ServiceAllFragment;
import com.ixvelor.sfim.main.fragment.ServiceNewFragment;
import evvirel.commons.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceCenterActivity extends TActionBarActivity {
    private ViewPager pager;
    private ChannelSlidingTabStrip tabIndicator;
    private List<TabInfo> tabs;

    private void initViews() {
        // The indicator is 2dp high, converted to pixels for the current density.
        int two = DensityUtils.dip2px(this, 2.0F);
        tabIndicator = (ChannelSlidingTabStrip) findViewById(R.id.tab_indicator);
        tabIndicator.setTxtMaxLen(3);
        tabIndicator.setScrollOffset(0);
        tabIndicator.setShouldExpand(true);
        tabIndicator.setIndicatorHeight(two);
        // Selected text and indicator share the color_freshred color; dividers and underline are
        // transparent.
        tabIndicator.setIndicatorColor(getResources().getColor(
                R.color.color_freshred));
        tabIndicator.setDividerColor(getResources().getColor(
                com.zenrinex.avchat.R.color.transparent));
        tabIndicator.setUnderlineColor(getResources().getColor(
                com.zenrinex.avchat.R.color.transparent));
        tabIndicator.setTextColor(getResources().getColor(
                com.zenrinex.avchat.R.color.black));
        tabIndicator.setSelectedTextColor(getResources().getColor(
                R.color.color_freshred));
        pager = (ViewPager) findViewById(R.id.pager);

    }

    /**
     * Any extras from the given intent are copied into the launch intent; null means no extras.
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, ServiceCenterActivity.class);
        if (extras != null)
            intent.putExtras(extras);
        context.startActivity(intent);
    }

    private void setupViewPager() {
        TabInfo tabServiceAll = new TabInfo();
        tabServiceAll.setTitle(getString(R.string.hot_serivce));
        tabServiceAll.setType(1);
        TabInfo tabServiceNew = new TabInfo();
        tabServiceNew.setTitle(getString(R.string.service_new));
        tabServiceNew.setType(2);
        tabs = new ArrayList<>();
        tabs.add(tabServiceAll);
        tabs.add(tabServiceNew);
        // tabs must be filled before the adapter is set, because getCount and getPageTitle read
        // it.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Called after setAdapter, so the strip can read the page count and titles from the
        // adapter.
        tabIndicator.setViewPager(pager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_center);
        initViews();
        setupViewPager();

    }

    /**
     * Holds a tab's title and its type, which TabPagerAdapter.getItem uses to choose the fragment.
     */
    public class TabInfo {
        private String title;
        private int type;

        public String getTitle() {
            return title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The page count, titles and fragments all come from the outer tabs list, in the order the
     * tabs were added.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment receives its page index under the key "position".
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            Fragment fragment = null;
            if (tabs.get(position).getType() == 1) fragment = new ServiceAllFragment();
            else if (tabs.get(position).getType() == 2)
                fragment = new ServiceNewFragment();

            if (fragment != null)
                fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }
}
