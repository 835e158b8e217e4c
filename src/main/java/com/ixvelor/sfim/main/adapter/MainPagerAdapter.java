/*
 * Fragment pager for the main tabs, built from a MainTab array. The constructor makes one fragment
 * per tab. With no current company (id -1), only the MY tab gets its real fragment class and the
 * rest show NoCompanyFragment. Tab click, double-tap and scroll events are forwarded to the
 * fragment at that position, skipping empty slots.
 */
package com.ixvelor.sfim.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.ui.viewpager.PagerSlidingTabStrip;
import com.ixvelor.sfim.main.fragment.MainTabFragment;
import com.ixvelor.sfim.main.fragment.NoCompanyFragment;
import com.ixvelor.sfim.main.model.MainTab;

import evvirel.commons.util.Logger2;

public class MainPagerAdapter extends FragmentPagerAdapter
							  implements PagerSlidingTabStrip.OnTabClickListener, PagerSlidingTabStrip.OnTabDoubleTapListener {

	public static final String TAG = "e";
	/**
	 * Five tabs, one of them MY.
	 */
	public static final MainTab[] DEFAULT_TABS = {
            MainTab.RECENT_CONTACTS,
            MainTab.TABCONTACT,
            MainTab.SCHEULE,
            MainTab.SERVICE,
            MainTab.MY,
    };

    /**
     * Four tabs without MY.
     */
    protected static final MainTab[] ALT_TABS = {
            MainTab.RECENT_CONTACTS,
            MainTab.TABCONTACT,
            MainTab.INFORMATION,
            MainTab.SERVICE,
    };

    /**
     * Stays empty when the constructor receives an empty array, so getCount returns 0.
     */
    private MainTab[] tabs = {};
    private final MainTabFragment[] fragments;
    private final Context appContext;

    public int tabCount() {
        return tabs.length;
    }

    /**
     * Returns null for an out-of-range index as well as for a slot whose fragment failed to be
     * created.
     */
    private MainTabFragment getFragmentAt(int position) {
        if (position < 0 || position >= fragments.length) {
            return null;
        }
        return fragments[position];
    }

	public MainPagerAdapter(FragmentManager fm, Context appContext, final MainTab[] tabContentFragments) {
		super(fm);
		// The array is sized before the empty-input return, so an empty input gives a zero-length
		// array.
		this.fragments = new MainTabFragment[tabContentFragments.length];
		this.appContext = appContext.getApplicationContext();
        int index = 0;

        if(tabContentFragments.length == 0) {
            return;
        }

        tabs = tabContentFragments;

        boolean hasCompany = AccountManager.getCurrentCompanyId() != -1;

        for(MainTab tab : tabs) {
            // The index is written onto the MainTab object itself, and those objects are static
            // constants shared by every adapter built from them.
            tab.tabIndex = index;
            try {
                if(hasCompany || tab == MainTab.MY){
                    // If newInstance throws, the slot stays null and later lookups return null.
                    fragments[index] = tab.clazz.newInstance();
                }else{
                    fragments[index] = new NoCompanyFragment();
                }
            } catch (Exception e) {
                Logger2.error(MainPagerAdapter.class, "foreach finalTabs exception.", e);
            }
            index++;
        }

	}



	@Override
	public void onTabDoubleTap(int position) {
		MainTabFragment fragment = getFragmentAt(position);
		if (fragment == null) {
			return;
		}
		fragment.onCurrentTabDoubleTap();
	}

	@Override
	public void onTabClicked(int position, View v) {
		MainTabFragment fragment = getFragmentAt(position);
		if (fragment == null) {
			return;
		}
		fragment.onCurrentTabClicked(v);
	};

	public MainTabFragment getFragment(int position) {
		// Indexes the array directly, so an out-of-range position throws here; getFragmentAt is
		// the bounds-checked form.
		return fragments[position];
	}

	public void onTabScrolled(int position) {
		MainTabFragment fragment = getFragmentAt(position);
		if (fragment == null) {
			return;
		}
		fragment.onCurrentScrolled();
	}

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
		MainTab tab = tabs[position];
		// A null tab or resId 0 yields an empty title instead of a resource lookup.
		int resId = tab != null ? tab.resId : 0;
		if(resId != 0) {
			return appContext.getText(tab.resId);
		} else {
			return "";
		}
    }

}
