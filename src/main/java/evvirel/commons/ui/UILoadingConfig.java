package evvirel.commons.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import evvirel.commons.R;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.adapterview.AdapterScrollListener;
import evvirel.commons.ui.recycler.RecyclerScrollListener;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

/**
 * used for create views and actions while a view is loading or loading failed.
 *
 * @param <D> type of the loaded data.
 */
public abstract class UILoadingConfig<D> {
	/**
	 * load the data.
	 * 
	 * <p>
	 * if error occurred, it should throw out the error here, those error will handle by {@link #handleLoadError(boolean, Throwable)}.
	 * </p>
	 * 
	 * @param isRefresh if it is refreshing.
	 * @param progress progress of the running load.
	 * @return result of the loading.
	 */
	public abstract Object loadData(boolean isRefresh, AsyncProgress<D> progress);
	 
	/**
	 * bind the loaded data.
	 * @param isRefresh if it is refreshing.
	 * @param data data in result.
	 * @return the cause of loading completed.
	 */
	public abstract CompletedType load(boolean isRefresh, D data);
	
	/**
	 * Builds the view that shows the loaded data; the loading, error and empty views below are its
	 * alternatives.
	 */
	public abstract View createContentView(LayoutInflater inflater);
	
	private Activity activity;
	private Fragment fragment;
	/**
	 * callbacks is kept as given; only index 1 is read here, as the retry action, so the array
	 * needs at least two slots when it is not null.
	 */
	public final void attach(Activity activity, Fragment fragment, Runnable[] callbacks) {
		this.activity = activity; this.fragment = fragment; this.callbacks = callbacks;
	}
	
	public final Activity getActivity() {
		return activity;
	}
	
	public final Fragment getFragment() {
		return fragment;
	}
	
	/**
	 * Returns false by default, so a load only starts when one is requested explicitly.
	 */
	public boolean isAutoLoadEnabled() {
		return false;
	}
	
	/**
	 * Refresh is disabled while RefreshableViews reports that the view can still scroll up.
	 */
	public boolean isRefreshDisabled(View view) {
		return RefreshableViews.canChildScrollUp(view);
	}
	
	public static enum CompletedType {
        /**loaded successfully but content is empty.*/
        EMPTY,
        /**loaded successfully and content is not empty.*/
        NORMAL,
        /**loaded successfully and all content is loaded.*/
        LOADED_ALL,
	}
	
	/**
	 * add pagination listener for the view, by default {@link AbsListView} and {@link RecyclerView} with a 
	 * {@link LinearLayoutManager} are supported, onLoadMore runs when it scrolls to end. override this method 
	 * to support other kinds of view.
	 * @param view
	 * @param onLoadMore
	 * @return used to remove the listener.
	 */
	public Detachable addPaginationListener(View view, Runnable onLoadMore) {
		// Each branch installs a scroll listener and returns a Detachable that releases that same
		// listener from that same view.
		if (view instanceof AbsListView) {
			final AbsListView absListView = (AbsListView) view;
			final AdapterScrollListener adapterListener = new AdapterScrollListener() {
				@Override public void loadMore(AbsListView listView) {
					super.loadMore(listView);
					onLoadMore.run();
				}
			};
			// setOnScrollListener replaces any scroll listener already set on the list view.
			absListView.setOnScrollListener(adapterListener);
			return new Detachable() {
				@Override public void detach() {
					absListView.setOnScrollListener(null);
				}
			};
		} else if (view instanceof RecyclerView) {
			final RecyclerView recyclerView = (RecyclerView) view;
			// The cast throws ClassCastException unless the RecyclerView has a
			// LinearLayoutManager, and the listener receives null if no layout manager is set yet.
			final RecyclerScrollListener recyclerListener = new RecyclerScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
				@Override public void onLoadMore(RecyclerView recyclerView) {
					super.onLoadMore(recyclerView);
					onLoadMore.run();
				}
			};
			// addOnScrollListener adds to the existing listeners instead of replacing them, so
			// detach must be called to remove this one.
			recyclerView.addOnScrollListener(recyclerListener);
			return new Detachable() {
				@Override public void detach() {
					recyclerView.removeOnScrollListener(recyclerListener);
				}
			};
		} else {
			// Any view that is neither an AbsListView nor a RecyclerView is rejected unless a
			// subclass overrides this method.
			throw new UnsupportedOperationException("current view can not add pagination listener by default, override 'addPaginationListener' to support it.");
		}
	}
	public static interface Detachable {void detach();} 

	/**
	 * create header view for swipe refreshable.
	 * @param inflater 
	 * @return default is {@link RefreshableHeader}.
	 */
	public View createHeaderView(LayoutInflater inflater) {
		// The inflater is ignored; the header is built from the attached activity, so attach must
		// run first.
		return new RefreshableHeader(getActivity());
	}
	
	/**
	 * @param inflater
	 * @return footer view if pagination.
	 */
	public View createLoadingFooterView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.xcodingcommons_loadingconfig_loadingfooter, null);
	}
	
	public void addPaginationFooter(View view, View footer) {
		if (view instanceof ListView) {
			ListView lv = (ListView) view;
			// The footer is added as not selectable, with no data object.
			lv.addFooterView(footer, null, false);
			return;
		}
		// Only ListView gets a footer by default.
		throw new UnsupportedOperationException("current view can not add footer by default, override 'addPaginationFooter' to support it.");
	}
	
	private Runnable[] callbacks;
	public final void runRetryCallback() {
		// Does nothing when no callbacks are attached or when the retry slot is empty.
		if (callbacks == null || callbacks[1] == null) return;
		callbacks[1].run();
	}

	public View createLoadingView(LayoutInflater inflater) {return inflater.inflate(R.layout.xcodingcommons_loadingconfig_loading, null);}
	public View createErrorView(LayoutInflater inflater) {return inflater.inflate(R.layout.xcodingcommons_loadingconfig_error, null);} 
	public View createEmptyView(LayoutInflater inflater) {return inflater.inflate(R.layout.xcodingcommons_loadingconfig_empty, null);}
	
	public void handleLoadError(boolean isRefresh, Throwable e) {
		if (isRefresh) Toaster.showToast(getActivity(), R.string.xcodingcommons_loadingconfig_refresh_failed);
		// Logs under the fragment class when there is one, otherwise under the activity class;
		// with neither attached, getClass throws NullPointerException.
		Object caller = getFragment(); if (caller == null) {caller = getActivity();}
		Logger2.error(caller.getClass(), "execute loading failed.", e);
	}
	
	/**
	 * @return extra view, null by default.
	 */
	public View getExtraView() {
		return null;
	}
	
	public static interface LoadingDisplay {
		void showLoading();
		/**
		 * Resets the display to its initial state; LoadingStateController.reset calls it and sets
		 * the state back to 0.
		 */
		void showLoading2();
		void showError(Runnable onRetry);
	}
	
	/**
	 * some useful methods for actions on loading states.
	 */
	public static class LoadingStateController {
		private LoadingDisplay display;
		/**
		 * 0 is reset, 1 is loading (sent once all is loaded) and 2 is error; only 1 and 2 can be queried.
		 */
		private int state = 0;
		public LoadingStateController(LoadingDisplay display) {if (display == null) throw new NullPointerException(); this.display = display;}
		
		public void reset() {display.showLoading2(); state = 0;}
		public void showLoading() {display.showLoading(); state = 1;}
		public void showError(Runnable onRetry) {display.showError(onRetry); state = 2;}
		
		public boolean isLoading() {return state == 1;}
		public boolean isError() {return state == 2;}
	}
	
	public static class LoadingViewFooter extends LoadingView implements LoadingDisplay {

		public LoadingViewFooter(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public LoadingViewFooter(Context context, AttributeSet attrs) {super(context, attrs);}
		
		public LoadingViewFooter(Context context) {super(context);}
		
		@Override
		public void showLoading2() {
			// The override only delegates to LoadingView.
			super.showLoading2();
		}
		
		private View retryButton;
		@Override
		public void showError(final Runnable onRetry) {
			// The retry button is looked up once and reused; a new click listener replaces the old
			// one on every call.
			if (retryButton == null)
			retryButton = findViewById(R.id.retry);
			retryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onRetry.run();
				}
			});
			showError();
		}

		@Override
		public void showLoading() {
			// The fragment sends showLoading once all is loaded; the footer then shows its content
			// child, the all-loaded text.
			showContent();
		}
	}
}
