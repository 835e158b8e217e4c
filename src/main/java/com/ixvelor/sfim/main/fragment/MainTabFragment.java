/*
 * Base for the main tab fragments, giving every tab empty interaction hooks that subclasses
 * override only when needed, and a back-press handler that returns false unless overridden.
 */
package com.ixvelor.sfim.main.fragment;

import android.view.View;

import com.ixvelor.sfim.common.fragment.TFragment;

public abstract class MainTabFragment extends TFragment {
    /**
     * 当前Tab被点击
     */
    public void onCurrentTabClicked(View tabView) {
    }

    /**
     * 当前Tab双击
     */
    public void onCurrentTabDoubleTap() {
    }

    /**
     * 当前Tab ActionBar双击
     */
    public void onCurrentTabActionBarDoubleTap() {
    }

    /**
     * fragment在当前显示，被滑动了
     */
    public void onCurrentScrolled() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
