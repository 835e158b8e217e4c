/*
 * Decides whether the layout may start a pull and receives the refresh request. Subclasses supply
 * onRefresh, and canPull allows a pull only while the content cannot scroll further toward its
 * top.
 */
package evvirel.commons.ui.refreshable;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import evvirel.commons.ui.LoadingView;

/**
 * 刷新通知及下拉判断
 */
public abstract class RefreshableViews {

	protected boolean canPull(RefreshableLayout parent, View content, View header) {
		// A LoadingView is judged by the child it currently shows.
		if (content instanceof LoadingView)
			content = ((LoadingView) content).getCurrentView();
		return !canChildScrollUp(content);
	}

	public static boolean canChildScrollUp(View view) {
		// Before API 14: an AbsListView counts as scrolled if its first visible position is past 0
		// or its first child's top is above the top padding, so an empty list allows a pull. Other
		// views are judged by scrollY.
		if (Build.VERSION.SDK_INT < 14) {
			if (view instanceof AbsListView) {
				final AbsListView absListView = (AbsListView) view;
				return absListView.getChildCount() > 0
						&& (absListView.getFirstVisiblePosition() > 0 || absListView
								.getChildAt(0).getTop() < absListView
								.getPaddingTop());
			}
			return view.getScrollY() > 0;
		}
		// Negative direction means toward the top, so true blocks the pull.
		return view.canScrollVertically(-1);
	}

	protected abstract void onRefresh(RefreshableLayout parent);

}
