/*
 * Ties asynchronous tasks to the lifecycle of an Activity or Fragment through a static map from
 * each owner to its OwnerState. The host calls onCreate before any launch, then onStart, onStop
 * and onDestroy, plus setUserVisibleHint for fragments. Starting or becoming visible replays the
 * deferred events of every live task, and onDestroy drops the state and cancels its tasks. launch
 * builds an AsyncProgress, adds it to the owner's task set, executes it at once and returns a
 * Subscription. init must run first with the consumer that receives the tags of cancelled tasks.
 */
package evvirel.commons.ui.async;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AsyncTaskRunner {

	/**
	 * Set by init and shared by every task; receives doInBackground tags on cancellation.
	 */
	static ObjectConsumer initAction;
	/**
	 * Keyed by the Activity or Fragment object itself; an entry lives from onCreate until
	 * onDestroy.
	 */
	private static Map<Object, OwnerState> states = new HashMap<Object, OwnerState>();

	/**
	 * 取消任务时接收{@link AsyncCallback#doInBackground}返回的标识.
	 */
	public interface ObjectConsumer {
		public void accept(Object obj);
	}
	
	static class OwnerState {
		HashSet<AsyncProgress<?>> tasks = new HashSet<AsyncProgress<?>>();
		boolean started=false;
		/**
		 * Visible by default, so Activities, which receive no visibility updates here, only wait
		 * for onStart.
		 */
		boolean visible=true;
	}

	/**
	 * 同launch(activity, true, callback).
	 */
	public static <D> Subscription launch(Activity activity, AsyncCallback<D> callback) {
		return launch(activity, true, callback);
	}

	/**
	 * 启动一个与Activity关联的异步任务.承载任务的Activity或Fragment必须在对应的生命周期方法中调用
	 * {@link #onCreate},{@link #onStart},{@link #onStop},{@link #onDestroy}
	 * (Fragment还需调用{@link #setUserVisibleHint}),且必须在调用本方法前调用onCreate.
	 * 宿主销毁时,未完成的任务会被取消.
	 * 
	 * @param activity 有效的Activity实例(一般传入this).
	 * @param deferUntilStarted 如果传入true,在宿主启动(onStart)且可见之前,任务的doInBackground()、onProgress()、
	 * onSuccess()和onError()都会被挂起,待宿主启动后再调用.
	 * @param callback 任务回调.
	 * @return 用于取消任务的订阅.
	 */
	public static <D> Subscription launch(final Activity activity,
			boolean deferUntilStarted, AsyncCallback<D> callback) {
		if (activity == null) {
			throw new NullPointerException();
		}
		return launchInternal(activity, deferUntilStarted, callback);
	}
	
	/**
	 * 启动一个不与Activity/Fragment关联的任务,一般用于被单例对象等不与UI关联的对象持有.
	 * @param callback 任务回调.
	 * @return 用于取消任务的订阅.
	 */
	public static <D> Subscription launch(AsyncCallback<D> callback){
		return launchInternal(null, false, callback);
	}

	/**
	 * 同launch(fragment, true, callback).
	 */
	public static <D> Subscription launch(Fragment fragment, AsyncCallback<D> callback) {
		return launch(fragment, true, callback);
	}
	
	/**
	 * 重载.
	 * @param fragment 见launch(Activity activity, boolean deferUntilStarted, AsyncCallback<D> callback)
	 * @param deferUntilStarted 见launch(Activity activity, boolean deferUntilStarted, AsyncCallback<D> callback)
	 * @param callback 见launch(Activity activity, boolean deferUntilStarted, AsyncCallback<D> callback)
	 * @return 见launch(Activity activity, boolean deferUntilStarted, AsyncCallback<D> callback)
	 */
	public static <D> Subscription launch(Fragment fragment,
			boolean deferUntilStarted, AsyncCallback<D> callback) {
		if (fragment == null) {
			throw new NullPointerException();
		}
		return launchInternal(fragment, deferUntilStarted, callback);
	}
	
	private static <D> Subscription launchInternal(Object owner, boolean defer, AsyncCallback<D> callback){
		if(initAction==null){
			throw new IllegalStateException("call AsyncManager.init(action) in your Application.onCreate() first.");
		}
		AsyncProgress<D> task=null;
		// An owner-less task gets a private state that nothing else holds and never defers. It
		// runs immediately and is released only by its own completion, failure or cancel.
		if(owner==null){
			OwnerState owner0 = new OwnerState();
			task = new AsyncProgress<D>(callback, false, owner0);
			owner0.tasks.add(task);
		}else{
			OwnerState st = states.get(owner);
			if(st==null){
				throw new IllegalStateException("make sure 'AsyncManager.onCreate,onStart...' has been called in base Activity/Fragment.then if you call 'launchAsync' in 'onCreate',put it after 'super.onCreate',and if you call 'launchAsync' in 'onDestroy',put it before 'super.onDestroy()'.");
			}
			// The task joins the owner's set before execute. A complete or fail called
			// synchronously inside doInBackground can then remove it again through release.
			task = new AsyncProgress<D>(callback, defer, st);
			st.tasks.add(task);
		}
		task.execute();
		return new Subscription(task);
	}

	public static void onCreate(Activity activity) {
		registerOwner(activity);
	}

	public static void onCreate(Fragment fragment) {
		registerOwner(fragment);
	}

	public static void setUserVisibleHint(Fragment fragment,final boolean isVisible) {
		OwnerState st = states.get(fragment);
		if (st != null) {
			st.visible=isVisible;
			// Pending events go out only when the fragment is both visible and started; hiding it
			// only stops new events from being dispatched.
			if (isVisible && st.started) {
				flushPending(st);
			}
		}
	}
	
	private static void registerOwner(Object owner){
		// Registering again replaces the previous state, and tasks held in the old state are no
		// longer reached by lifecycle calls. A fragment's initial visibility comes from its
		// user-visible hint.
		OwnerState st = new OwnerState();
		if(owner instanceof Fragment){
			st.visible=((Fragment)owner).getUserVisibleHint();
		}
		states.put(owner, st);
	}
	
	private static void flushPending(OwnerState st) {
		// 遍历副本,派发事件时任务会从集合中移除
		for (final AsyncProgress<?> d : (Set<AsyncProgress<?>>) st.tasks.clone()) {
			d.flushPending();
		}
	}

	public static void init(ObjectConsumer action) {
		if(action==null){
			throw new NullPointerException();
		}
		initAction=action;
	}

	public static void onStart(Activity activity) {
		markStarted(activity);
	}
	
	public static void onViewCreated(Fragment f){
		// 无需处理.
	}
	
	/**
	 * The owner must already be registered by onCreate. Starting flushes pending events only if
	 * the owner is also visible; otherwise setUserVisibleHint flushes them later.
	 */
	private static void markStarted(Object obj){
		OwnerState st = states.get(obj);
		st.started = true;
		if(!st.visible){
			return;
		}
		flushPending(st);
	}
	
	/**
	 * Tasks are released with removeOwner false because this loop iterates the same HashSet, and
	 * removing from it would make the iterator throw ConcurrentModificationException. The callers
	 * either drop the whole state or clear the set. Tags reach initAction only for tasks that are
	 * cancellable and have already run doInBackground.
	 */
	private static void cancelTasks(OwnerState owner) {
		for(final AsyncProgress<?> task:owner.tasks){
			if(task.isCancellable() ){
				if( task.tag!=null){
					initAction.accept(task.tag);
				}
				task.running=false;
			}
			task.release(false, true);
		}
	}

	public static void onStop(Activity activity) {
		markStopped(activity);
	}
	
	public static void onStart(Fragment fragment) {
		markStarted(fragment);
	}

	private static void markStopped(Object obj){
		// Only clears started: tasks keep running, and with deferral on their events queue until
		// the next start.
		states.get(obj).started = false;
	}

	public static void onDestroy(Activity activity) {
		unregisterOwner(activity);
	}

	public static void onStop(Fragment fragment) {
		markStopped(fragment);
	}

	private static void unregisterOwner(Object obj){
		// The state is removed before cancelling, so later launches for this owner fail with
		// IllegalStateException.
		OwnerState o = states.remove(obj);
		if(o!=null){
			cancelTasks(o);
		}
	}
	
	public static void clearOwner(Fragment fragment){
		// Cancels every task but keeps the fragment registered so it can launch new tasks
		// afterwards; the fragment must already be registered.
		OwnerState o = states.get(fragment);
		cancelTasks(o);
		o.tasks.clear();
	}
	
	public static void onDestroy(Fragment fragment) {
		unregisterOwner(fragment);
	}
}
