/*
 * Extends the support Fragment with lifecycle hooks that forward each stage to AsyncTaskRunner,
 * switch the autoLoad flag of AsyncResultLoader and ResultLoader loaders on and off, and register
 * the fragment with the shared refresh broadcast receiver. It can also build a pull-to-refresh
 * page from a UILoadingConfig, with optional pagination, and run its loads one at a time. Through
 * reflection it takes the framework's saved view state in onActivityCreated, puts it back in
 * onStart, and applies it to the view in onResume before calling onViewStateRestoredCustom. It
 * also hands out permission request codes and routes each result to its PermissionRequest.
 */
package evvirel.commons.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evvirel.commons.R;
import evvirel.commons.telephony.ReflectHiddenFuncException;
import evvirel.commons.ui.AsyncResultLoader;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.ui.GenericFragmentActivity;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.PermissionRequest;
import evvirel.commons.ui.ResultLoader;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.UILoadingConfig;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.ui.async.Subscription;
import evvirel.commons.ui.refreshable.RefreshHeaderListener;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

/**
 * 从{@link Fragment} 继承并提供了一些常用功能, 比如更为方便地调用{@link AsyncTaskRunner},
 * 用{@link UILoadingConfig}来装配页面显示逻辑, 使用{@link StateRestorable}实现等等.
 * 
 * <h3> 功能特性列表 </h3>
 * <ul>
 * <li>将生命周期通知给{@link AsyncTaskRunner}</li>
 * <li>使用{@link UILoadingConfig}来装配页面显示</li>
 * <li>使用{@link StateRestorable}来绑定刷新类型, 参见{@link #bindRefreshTypes(Map)}.</li>
 * </ul>
 * 
 * <h4> 请注意 </h4>
 * <p> 视图状态的恢复被推迟到{@link #onResume()}中进行, 之后会回调{@link #onViewStateRestoredCustom(Bundle)};
 * 覆盖{@link #bindRefreshTypes(Map)}或{@link #onViewStateRestoredCustom(Bundle)}时必须调用super,
 * 否则将会抛出 {@link IllegalStateException} 异常.
 *
 */
public class GenericFragment extends Fragment {
	
	/**
	 * The load started by loadLoadingConfig. A new load cancels it if it is still running, and the
	 * pagination and retry runnables skip their work while it runs, so at most one load started
	 * here is in flight.
	 */
	private Subscription mLoadingAction;
	
	// reflect
	private static final Field sChildFragmentManagerField;
	/**
	 * Both fields stay null if the reflective lookup fails. Code that uses sSavedViewStateField
	 * without a null check only runs while isRestoreDelay is true, and that flag is only set when
	 * the field exists.
	 */
	private static final Field sSavedViewStateField;
	
	static {
		// Each lookup has its own try block, so one missing field still leaves the other usable. A
		// failure is only logged.
		Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger2.error(GenericFragment.class, "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
        
        f = null;
        try {
        	f = Fragment.class.getDeclaredField("mSavedViewState");
            f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			Logger2.error(GenericFragment.class, "Error getting mSavedViewState field", e);
		}
        sSavedViewStateField = f;
	}
	
    /**
     * Destroys every loader of the fragment, then recurses into its child fragments. If the loader
     * map cannot be read, no loaders are destroyed at this level, but the children are still
     * visited.
     */
    private static void destroyLoadersDeeply(Fragment fragment) {
        // collect all loaders of the fragment through reflection
		android.support.v4.app.LoaderManager loaderManager = fragment.getLoaderManager();
        Set<Integer> loaderIds = null;
        try {
			Map<Integer, Loader<Object>> loaders = GenericFragmentActivity.getLoaders(loaderManager);
			loaderIds = loaders.keySet();
		} catch (ReflectHiddenFuncException e) {
			Logger2.error(GenericFragment.class, "get all loaders failed.", e);
		}
        
        if(loaderIds != null) {
        	for (Integer loaderId : loaderIds) {
    			loaderManager.destroyLoader(loaderId);
    		}
        }
		
		List<Fragment> children = fragment.getChildFragmentManager().getFragments();
		// Both a null child list and null entries inside it are skipped.
		if(children != null) for (Fragment child : children) {
			if(child != null) destroyLoadersDeeply(child);
		}
    }
    
	/**
	 * A refresh of true reloads from the start, as on a pull. False loads the initial data or the
	 * next page. loadData runs in the background, then load applies its result in onSuccess, and
	 * controller is null when the page has no pagination.
	 */
	private void loadLoadingConfig(final boolean refresh, final RefreshableLayout refreshable,
			final LoadingView loadingView, final UILoadingConfig.LoadingStateController controller) {
		
		// Cancels the previous load first, so a late result from it cannot overwrite this one.
		if(mLoadingAction != null && mLoadingAction.isRunning()) mLoadingAction.cancel();
		
		mLoadingAction = AsyncTaskRunner.launch(this, new AsyncCallback<Object>() {

			@Override
			public Object doInBackground(AsyncProgress<Object> p) {
				return mLoadingConfig.loadData(refresh, p);
			}

			@Override
			public void onSuccess(Object t) {
				// Both callbacks re-enable the layout, which is disabled when auto-load is off,
				// and stop the refresh indicator. This lets the user pull again after either
				// outcome.
				if(!refreshable.isEnabled()) refreshable.setEnabled(true);
				if(refreshable.isRefreshing()) refreshable.setRefresh(false);
				
				// An EMPTY result shows the empty view and returns before the controller is
				// touched, so the pagination state is left as it was.
				final UILoadingConfig.CompletedType result = mLoadingConfig.load(refresh, t);
				if(result == UILoadingConfig.CompletedType.EMPTY) {
					// nothing was loaded
					loadingView.showEmpty();
					return;
				}
				loadingView.showContent();
				
				// refreshed, then reset the pagination state
				if(refresh && controller != null) controller.reset();
				// the 'LoadedAll' state
				if(result == UILoadingConfig.CompletedType.LOADED_ALL && controller != null) 
					controller.showLoading();
			}

			@Override
			public void onError(Throwable throwable) {
				if(!refreshable.isEnabled()) refreshable.setEnabled(true);
				if(refreshable.isRefreshing()) refreshable.setRefresh(false);
				
				// If content is already on screen, a failed page load shows a retry in the footer,
				// and a failed refresh detaches the pagination checker. With no content yet, the
				// error view is shown instead. handleLoadError is called in every case.
				if(loadingView.isShowingContent()) {
					if(!refresh) {
						// show error during loading the pagination part
						if(controller != null) controller.showError(new Runnable() {
							@Override
							public void run() {
								// The controller is reset before reloading, because the pagination
								// listener ignores a footer that is still in the error state.
								controller.reset();
								// start to load the pagination view again
								if(mLoadingAction != null && mLoadingAction.isRunning())
									return;
								loadLoadingConfig(false, refreshable, loadingView, controller);
							}
						});
					} else {
						// refreshing failed, detach the pagination checker
						if(mLoadingPaginationChecker != null) 
							mLoadingPaginationChecker.detach();
					}
				} else {
					// the content has not been shown yet, show the error view
					loadingView.showError();
				}
				
				mLoadingConfig.handleLoadError(refresh, throwable);
			}
		});
	}
	
	private UILoadingConfig mLoadingConfig;
	private UILoadingConfig.Detachable mLoadingPaginationChecker;
	/**
	 * Shared by bindRefreshTypes and onViewStateRestoredCustom. It is cleared before each hook is
	 * called and checked afterwards, which is how a missing super call is detected.
	 */
	private boolean called = false;
	/**
	 * Subclasses add refresh types to the map. onCreate registers the fragment with the receiver
	 * only if the map ends up non-empty.
	 */
	protected void bindRefreshTypes(Map<String, StateRestorable> refreshMap) {
		called = true;
	}
	
	/**
	 * Detaches any earlier config and attaches the new one with a two-slot action array.
	 * actions[0] shows the empty view and actions[1] reloads. Both slots are filled only after
	 * attach returns, so the config must not run them during attach.
	 */
	protected View createLoadingConfigView(final LayoutInflater inflater, final UILoadingConfig loadingConfig) {
		
		if(mLoadingConfig != null) mLoadingConfig.attach(null, null, null);
		mLoadingConfig = loadingConfig;
		
		final Runnable[] actions = new Runnable[2];
		loadingConfig.attach(getActivity(), this, actions);
		
		final View content = inflater.inflate(R.layout.xcodingcommons_loadingconfig_content, null);
		// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the content fills its parent in both
		// directions.
		content.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		final RefreshableLayout refreshable = 
				(RefreshableLayout) content.findViewById(R.id.xcodingcommons_refreshable_content);
		final LoadingView loadingView = (LoadingView) content.findViewById(R.id.xcodingcommons_loading_view);
		final UILoadingConfig.LoadingStateController controller;
		
		actions[0] = new Runnable() {	
			@Override
			public void run() {
				loadingView.showEmpty();
			}
		};
		
		// The header must implement RefreshHeaderListener, or an IllegalStateException is thrown.
		// It is inserted at index 0 so it sits above the content.
		final View header = loadingConfig.createHeaderView(inflater);
		if(!(header instanceof RefreshHeaderListener))
			throw new IllegalStateException("the view from 'UILoadingConfig.onCreateHeaderView' " +
					"should implement evvirel.commons.ui.refreshable.RefreshHeaderListener!");
		// add header
		refreshable.addView(header, 0);
		refreshable.setHeaderHandler((RefreshHeaderListener) header);
		
		// add loading views
		loadingView.addView(loadingConfig.createLoadingView(inflater));
		loadingView.addView(loadingConfig.createContentView(inflater));
		loadingView.addView(loadingConfig.createEmptyView(inflater));
		loadingView.addView(loadingConfig.createErrorView(inflater));
		
		// check and fill up the pagination footer
		final View paginationView = loadingConfig.getExtraView();
		// Pagination is only set up when getExtraView returns a view. The footer must implement
		// LoadingDisplay, and the controller wraps that footer.
		if(paginationView != null) {
			View footerView = loadingConfig.createLoadingFooterView(inflater);
			if(!(footerView instanceof UILoadingConfig.LoadingDisplay))
				throw new IllegalStateException("the footer created by 'onCreatePaginationFooter' " +
						"should implements 'UILoadingConfig.PaginationFooter'.");
			controller = new UILoadingConfig.LoadingStateController((UILoadingConfig.LoadingDisplay) footerView);
			loadingConfig.addPaginationFooter(paginationView, footerView);
			
			final UILoadingConfig.LoadingStateController finalPagination = controller;
			// set up the pagination listener
			this.mLoadingPaginationChecker = loadingConfig.addPaginationListener(paginationView, new Runnable() {
				@Override
				public void run() {
					// skip while another load is running
					if(mLoadingAction != null && mLoadingAction.isRunning()) return;
					if(!finalPagination.isLoading()) {
						if(!finalPagination.isError())
							loadLoadingConfig(false, refreshable, loadingView, finalPagination);
					}
				}
			});
		} else controller = null;
		
		// final reference to the pagination controller
		final UILoadingConfig.LoadingStateController refreshPagination = controller;
		// A pull starts a refresh load. canPull asks the config whether pulling is allowed for the
		// LoadingView child currently shown.
		refreshable.setRefreshHandler(new RefreshableViews() {
					
			@Override
			protected void onRefresh(RefreshableLayout layout) {
				loadLoadingConfig(true, refreshable, loadingView, refreshPagination);
			}
					
			@Override
			protected boolean canPull(RefreshableLayout layout, View parent, View content) {
				return !loadingConfig.isRefreshDisabled(((LoadingView) parent).getCurrentView());
			}
		});
		
		// With auto-load on, the layout is put into its refreshing state. Otherwise pulling stays
		// disabled until the first load finishes, because the callbacks re-enable it, and a
		// non-refresh load starts at once.
		if(loadingConfig.isAutoLoadEnabled()) refreshable.setRefresh(true);
		else {
			// disable pulling and begin loading immediately
			refreshable.setEnabled(false);
			loadLoadingConfig(false, refreshable, loadingView, controller);
		}
		
		// If a refresh is running, it is stopped and then restarted by setRefresh(true). If the
		// loading child is still shown, a plain load starts and the method returns. In any other
		// state a refresh begins.
		actions[1] = new Runnable() {
			@Override
			public void run() {
				if(refreshable.isRefreshing()) refreshable.setRefresh(false);
				else if(loadingView.getCurrentView() == loadingView.getChildAt(0)) {
					// if in loading state, begin to load loading config
					loadLoadingConfig(false, refreshable, loadingView, refreshPagination);
					return;
				}
				refreshable.setRefresh(true);
			}
		};
		
		return content;
	}
	
	// //////////////////// start restoring process ///////////////////
	private boolean isStarted = false;
	public boolean isStarted() {
		return isStarted;
	}
	private boolean isRestoreDelay = false;
	private View delayInnerView = null;
	/**
	 * These fields hold the inner view and the saved view state that onActivityCreated took away,
	 * kept until onResume applies them.
	 */
	private SparseArray<Parcelable> delayViewState = null;
	/**
	 * Reads mInnerView and mSavedViewState through reflection, then clears the framework field. An
	 * exception before that field is cleared leaves isRestoreDelay false, so nothing is deferred.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// take the saved view state away so that it is restored later in 'onResume'
		if(sSavedViewStateField != null) try {
			Field f = Fragment.class.getDeclaredField("mInnerView");
			f.setAccessible(true);
			View view = (View) f.get(this);
			SparseArray<Parcelable> savedViewState = 
					(SparseArray<Parcelable>) sSavedViewStateField.get(this);
			sSavedViewStateField.set(this, null);
			isRestoreDelay = true;
			delayInnerView = view;
			delayViewState = savedViewState;
			delayState = savedInstanceState;
			
		} catch(Exception e) {
			Logger2.error(GenericFragment.class, "do restore delay failed.", e);
		}
	}
	
	/**
	 * The Bundle that onResume passes to onViewStateRestoredCustom.
	 */
	private Bundle delayState = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, StateRestorable> refreshMap = new GenericActivity.RefreshTypeMap();
		this.called = false;
		bindRefreshTypes(refreshMap);
		if(!this.called)
			throw new IllegalStateException("super not called in 'bindRefreshTypes'.");
		// register only when there are refresh types
		if(refreshMap.size() > 0) {
			GenericActivity.RefreshBroadcastReceiver rec = GenericActivity.RefreshBroadcastReceiver.getInstance();
			if(rec == null) rec = GenericActivity.RefreshBroadcastReceiver.register(getActivity());
			rec.registerFragment(this, refreshMap);
		}
		AsyncTaskRunner.onCreate(this);
	}

	/**
	 * Returns whatever super creates. A subclass that overrides this without calling super skips
	 * AsyncTaskRunner.onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View r = super.onCreateView(inflater, container, savedInstanceState);
		AsyncTaskRunner.onViewCreated(this);
		return r;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GenericActivity.RefreshBroadcastReceiver rec = GenericActivity.RefreshBroadcastReceiver.getInstance();
		if(rec != null) rec.unregisterFragment(this);
		AsyncTaskRunner.onDestroy(this);
	}
	
	/**
	 * If onResume never ran the deferred restore, the stashed state is put back into the field and
	 * the delay fields are cleared.
	 */
	@Override
	public void onDestroyView() {
		if(isRestoreDelay) {
			if(delayViewState != null) {
				try {
					// restore to initial value
					sSavedViewStateField.set(this, delayViewState);
				} catch (Exception e) {
					Logger2.error(GenericFragment.class, "revert mSavedViewState failed.", e);
				}
				delayViewState = null;
			}
			isRestoreDelay = false;
			delayInnerView = null;
			delayState = null;
		}
		
        Set<Map.Entry<Integer, Loader<Object>>> loaders = null;
        try {
			Map<Integer, Loader<Object>> loadersMap = GenericFragmentActivity.getLoaders(getLoaderManager());
			loaders = loadersMap.entrySet();
		} catch (ReflectHiddenFuncException e) {
			Logger2.error(GenericFragment.class, "get all loaders failed.", e);
		}
        
		// Loaders that do not cancel on stop and are not started get paused. Every loader that is
		// not started is then re-registered by id through initLoader with null callbacks.
		if(loaders != null) {
			for (Map.Entry<Integer, Loader<Object>> loaderId : loaders) {
				// pause the result loaders that are not started, then re-init the stopped ones
				Loader<Object> loader = loaderId.getValue();
				if(loader instanceof AsyncResultLoader) {
					AsyncResultLoader arl = (AsyncResultLoader) loader;
					if(!arl.shouldCancelOnStop() && !arl.isStarted())
						arl.pauseLoad();
				} else if(loader instanceof ResultLoader) {
					ResultLoader arl = (ResultLoader) loader;
					if(!arl.shouldCancelOnStop() && !arl.isStarted())
						arl.pauseLoad();
				}
				if(!loader.isStarted()) {
					getLoaderManager().initLoader(loaderId.getKey(), null, (LoaderManager.LoaderCallbacks<Object>) null);
				}
			}
		}

		super.onDestroyView();
		AsyncTaskRunner.clearOwner(this);
		
		// Detaching the config with nulls lets it drop its references to the activity, this
		// fragment and the action array.
		if(mLoadingConfig != null) {
			mLoadingConfig.attach(null, null, null);
			mLoadingConfig = null;
		}
		mLoadingPaginationChecker = null;
	}
	
	/**
	 * Clears the child fragment manager and the saved view state through reflection. Failures are
	 * only logged.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Logger2.error(GenericFragment.class, "Error setting mChildFragmentManager field", e);
            }
        }
        
        if(sSavedViewStateField != null) try {
        	sSavedViewStateField.set(this, null);
		} catch (Exception e) {
			Logger2.error(GenericFragment.class, "Error setting mSavedViewState field", e);
		}
	}
	
	/**
	 * Maps each pending request code to its callback. Entries are removed when their result
	 * arrives.
	 */
	private Map<Integer, PermissionRequest> mPermissionCallbacks = new HashMap<Integer, PermissionRequest>();
	private int mPermissionRequestCode = 0;

	/**
	 * refer to the method {@link #requestPermissionsIfNeeded(String[], PermissionRequest)}.
	 * 
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, 
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		
		// Removing the callback means each request code is answered once. Permissions whose result
		// is PERMISSION_DENIED are collected. For example, [A, B] with [GRANTED, DENIED] gives
		// [B], which is passed to showSettingsDialog.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		PermissionRequest r = mPermissionCallbacks.remove(requestCode);
		
		if(r != null) {
			
			List<String> forbids = new ArrayList<String>(permissions.length);
			for (int i = 0; i < grantResults.length; i++) {
				if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
					forbids.add(permissions[i]);
				}
			}
			
			if(forbids.isEmpty()) {
				// all requested permissions were granted
				r.onPermissionGranted();
			} else {
				String msg = r.getDeniedMessage(getActivity());
				r.showSettingsDialog(getActivity(), msg, forbids);
			}
		}
	}

	/**
	 * The deferred restore only runs if a view exists. It reads the state that onStart put back,
	 * restores it onto the stashed view, clears the field, then calls the custom hook. The error
	 * for a missing super call is thrown only after the delay fields are cleared.
	 */
	@Override
	public void onResume() {
		IllegalStateException err = null;
		if(isRestoreDelay) {
			if(getView() != null) {
				// do restore saved view state
				try {
					SparseArray<Parcelable> savedViewState = 
							(SparseArray<Parcelable>) sSavedViewStateField.get(this);
					if(savedViewState != null)
						delayInnerView.restoreHierarchyState(savedViewState);
				} catch (Exception e) {
					Logger2.error(GenericFragment.class, "do delay restore failed.", e);
				}
				// we'd better to release the view state which has no use for now
				try {
					sSavedViewStateField.set(this, null);
				} catch (Exception e) {
					Logger2.error(GenericFragment.class, "set mSavedViewState failed.", e);
				}
				this.called = false;
				onViewStateRestoredCustom(delayState);
				if(!this.called)
					err = new IllegalStateException("super not called in 'onViewStateRestoredCustom'.");
			}
			isRestoreDelay = false;
			delayInnerView = null;
			delayState = null;
			if(err != null) throw err;
		}
		super.onResume();
		GenericActivity.RefreshBroadcastReceiver recv = GenericActivity.RefreshBroadcastReceiver.getInstance();
		// Delivers any refresh broadcasts that the receiver held for this fragment while it was
		// not resumed.
		if(recv != null) recv.dispatchPendingFragment(this);
	}

	@Override
	public void onStart() {
		// Puts the stashed state back into the framework field before super.onStart, so onResume
		// can read it from there.
		if(isRestoreDelay && delayViewState != null) {
			try {
				sSavedViewStateField.set(this, delayViewState);
			} catch(Exception e) {
				Logger2.error(GenericFragment.class, "revert mSavedViewState failed.", e);
			}
			delayViewState = null;
		}
		
		Collection<Loader<Object>> loaders = null;
        try {
			Map<Integer, Loader<Object>> loadersMap = GenericFragmentActivity.getLoaders(getLoaderManager());
			loaders = loadersMap.values();
		} catch (ReflectHiddenFuncException e) {
			Logger2.error(GenericFragment.class, "get all loaders failed.", e);
		}
        
        if(loaders != null) {
        	// A fragment that is not visible sets autoLoad false on its loaders, so they wait
        	// until setUserVisibleHint(true) starts them.
        	boolean activeLoading = getUserVisibleHint();
        	if(activeLoading) {
        		// activate the loaders if the fragment is visible
        		for (Loader<Object> loader : loaders) {
            		if(loader instanceof AsyncResultLoader) {
            			((AsyncResultLoader) loader).autoLoad = true;
            		} else if(loader instanceof ResultLoader) {
            			((ResultLoader) loader).autoLoad = true;
            		}
            	}
        	} else {
        		for (Loader<Object> loader : loaders) {
            		if(loader instanceof AsyncResultLoader) {
            			((AsyncResultLoader) loader).autoLoad = false;
            		} else if(loader instanceof ResultLoader) {
            			((ResultLoader) loader).autoLoad = false;
            		}
            	}
        	}
        }
		super.onStart();
		isStarted = true;
		// isStarted is set after super.onStart, so setUserVisibleHint does not start loaders
		// during the start itself.
		AsyncTaskRunner.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		isStarted = false;
		AsyncTaskRunner.onStop(this);
	}

	@Override
	public final void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
	/**
	 * 子类若想处理视图状态恢复过程, 请覆盖这个方法, 并且必须调用super.
	 * 
	 * @param savedInstanceState 由{@link #onSaveInstanceState(Bundle)}保存的数据
	 * 
	 */
	public void onViewStateRestoredCustom(Bundle savedInstanceState) {
		this.called = true;
	}
	
	/**
	 * 将这个Fragment重启以加载最新的数据.
	 * 
	 */
	public void refresh() {
		destroyLoadersDeeply(this);
		getFragmentManager().beginTransaction().detach(this).attach(this).commit();
	}
	
	/**
	 * 请求尚未获得的权限, 请求结果将会被回调在{@link PermissionRequest}中;
	 * 若所有权限都已具备, 则直接回调而不发起请求.
	 * 
	 * @param permissions 要请求的权限
	 * @param onPermissionReceived 结果回调
	 * 
	 */
	public void requestPermissionsIfNeeded(String[] permissions, PermissionRequest onPermissionReceived) {
		List<String> forbidPermissions = new ArrayList<String>(permissions.length);
		for (String permission : permissions) {
			boolean has = onPermissionReceived.isPermissionGranted(getActivity(), permission);
			if(!has) forbidPermissions.add(permission);
		}
		if(forbidPermissions.isEmpty()) {
			// has all of the permissions yet
			onPermissionReceived.onPermissionGranted();
		} else {
			// Request codes cycle from 1 to 30000. When the counter reaches 30000 it resets to 0,
			// so the next code is 1.
			if(mPermissionRequestCode >= 30000) mPermissionRequestCode = 0;
			int requestCode = ++mPermissionRequestCode;
			requestPermissions(forbidPermissions.toArray(new String[forbidPermissions.size()]), requestCode);
			mPermissionCallbacks.put(requestCode, onPermissionReceived);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		boolean isOriginActive = getUserVisibleHint();
		super.setUserVisibleHint(isVisibleToUser);
		if(!isOriginActive && isVisibleToUser && isStarted) {
			// activate the loaders to start loading
			Collection<Loader<Object>> loaders = null;
	        try {
				Map<Integer, Loader<Object>> loadersMap = GenericFragmentActivity.getLoaders(getLoaderManager());
				loaders = loadersMap.values();
			} catch (ReflectHiddenFuncException e) {
				Logger2.error(GenericFragment.class, "get all loaders failed.", e);
			}
	        if(loaders != null) {
	        	for (Loader<Object> loader : loaders) {
	        		if(loader instanceof AsyncResultLoader) {
	        			if(!((AsyncResultLoader) loader).autoLoad) {
	        				((AsyncResultLoader) loader).autoLoad = true;
	        				((AsyncResultLoader) loader).startLoading();
	        			}
	        		} else if(loader instanceof ResultLoader) {
	        			if(!((ResultLoader) loader).autoLoad) {
	        				((ResultLoader) loader).autoLoad = true;
	        				((ResultLoader) loader).startLoading();
	        			}
	        		}
	        	}
	        }
		}
		
		AsyncTaskRunner.setUserVisibleHint(this, isVisibleToUser);
	}
	
	// //////////////////// end restoring process ///////////////////
}
