package evvirel.commons.ui.refreshable;

import android.view.View;

/**
 * 可刷新控件的头部显示回调接口
 * 
 * @see RefreshableLayout
 */
public interface RefreshHeaderListener {

	/**
	 * 重置事件回调
	 */
	public void onRefreshReset(RefreshableLayout layout, View header);

	/**
	 * 下拉事件回调
	 */
	public void onPullProgress(RefreshableLayout layout, View header,
			float ratio);

	/**
	 * 下拉切换事件回调
	 */
	public void onPullStateChanged(RefreshableLayout layout, View header,
			boolean shouldToDrop);

	/**
	 * 准备刷新时回调
	 */
	public void onReadyToRefresh(RefreshableLayout layout, View header);

	/**
	 * 刷新时回调
	 */
	public void onRefreshing(RefreshableLayout layout, View header);

	/**
	 * 刷新完成回调
	 */
	public void onRefreshComplete(RefreshableLayout layout, View header);
}
