/*
 * Carries one launched task from execute to a single completion, failure or cancellation. execute
 * calls the callback's doInBackground directly on the calling thread and keeps the returned tag
 * for cancellation. publishProgress, complete and fail then reach the callback on whatever thread
 * calls them. With deferral on and the owner stopped or hidden, each step is queued as a
 * PendingEvent and replayed in order by flushPending. release detaches the callback, owner and
 * tag, after which the public calls return at once.
 */
package evvirel.commons.ui.async;

import java.util.LinkedList;
import java.util.List;

/**
 * 异步任务的进度对象,由AsyncTaskRunner.launch创建.
 * <br>
 * 当deferUntilStarted为true且宿主未启动或不可见时,执行、进度、成功和失败事件会被挂起,
 * 待宿主启动后再派发.
 * 
 * @param <D> 任务生成的数据类型
 */
public class AsyncProgress<D>{
	
	private static class PendingEvent{
		private Object value;
		/**
		 * Event code as read by flushPending: 0 execute, 1 progress, 2 complete, 3 fail.
		 */
		private int kind;
		public PendingEvent(Object value,int kind) {
			super();
			this.value = value;
			this.kind = kind;
		}
	}
	
	// 宿主未启动或不可见时挂起的事件
	private List<PendingEvent> pending = new LinkedList<PendingEvent>();
	private AsyncCallback<D> callback;
	Object tag;
	AsyncTaskRunner.OwnerState owner;
	private boolean deferUntilStarted;
	private boolean cancellable=true;
	/**
	 * Set as soon as execute is called, so a task still queued for a hidden owner counts as
	 * running.
	 */
	boolean running=false;
	private boolean failed=false;

	AsyncProgress(AsyncCallback<D> callback,boolean deferUntilStarted,AsyncTaskRunner.OwnerState owner){
		if(callback==null || owner==null){
			throw new NullPointerException();
		}
		this.callback=callback;
		this.deferUntilStarted=deferUntilStarted;
		this.owner=owner;
	}

	void execute(){
		this.running=true;
		// Owner state is read at call time, so a task launched before onStart only queues its
		// execute.
		if (deferUntilStarted && (!owner.started || !owner.visible)) {
			pending.add(new PendingEvent(null,0));
		} else {
			AsyncCallback<D> cb=this.callback;
			Object tag=cb.doInBackground(this);
			if(tag==null){
				throw new NullPointerException("'AsyncCallback.doInBackground' should return a cancelable tag,null is not allowed.");
			}
			// A task that completed or failed inside doInBackground is already released: no start.
			if(owner!=null){
				this.tag=tag;
				cb.onStart(tag);
			}
		}
	}
	
	/**
	 * 发布进度信息.若宿主当前未启动或不可见,此进度更新会被挂起,待宿主启动后再派发.
	 * 
	 * @param progress 子类只需反馈需要用于渲染的数据.
	 */
	public void publishProgress(final Object progress){
		if(owner==null){
			return;
		}
		if (deferUntilStarted && (!owner.started || !owner.visible)) {
			pending.add(new PendingEvent(progress,1));
		} else {
			this.callback.onProgress(progress);
		}
	}
		
	/**
	 * 任务失败.若宿主当前未启动或不可见,此错误会被挂起,待宿主启动后再派发.
	 * 
	 * @param e 错误异常.
	 */
	public void fail(Throwable e){
		if(owner==null){
			return;
		}
		if (deferUntilStarted && (!owner.started || !owner.visible)) {
			pending.add(new PendingEvent(e,3));
		} else {
			this.running=false;
			this.failed=true;
			this.callback.onError(e);
			// Removes the task from the owner's set but leaves pending as is; flushPending clears
			// it after its loop.
			release(true, false);
		}
	}

	void release(boolean removeOwner,boolean clearPending) {
		// Once owner is null, later complete, fail and publishProgress calls return at once and
		// cancel does nothing.
		this.callback=null;
		if(removeOwner){
			this.owner.tasks.remove(this);
		}
		this.owner=null;
		this.tag=null;
		if(clearPending){
			this.pending.clear();
		}
	}
	
	void flushPending(){
		// Events replay in queued order through the same methods, which now dispatch because the
		// owner is started and visible. Once a replayed complete or fail releases the task, any
		// later events return at once.
		for (PendingEvent e : this.pending){
			if(e.kind==0){
				this.execute();
			}else if(e.kind==1){
				this.publishProgress(e.value);
			}else if(e.kind==2){
				this.complete((D)e.value);
			}else if(e.kind==3){
				this.fail((Throwable)e.value);
			}
		}
		this.pending.clear();
	}
	
	/**
	 * 数据生成任务结束时调用.调用此方法后,生成的值将传给{@link AsyncCallback#onSuccess},并且这个实例将不再生效.
	 * 
	 * @param v 生成的对象.
	 */
	public void complete(D v) {
		if(owner==null){
			return;
		}
		if (deferUntilStarted && (!owner.started || !owner.visible)) {
			pending.add(new PendingEvent(v,2));
		} else {
			this.running=false;
			this.failed=false;
			this.callback.onSuccess(v);
			release(true, false);
		}
	}
	
	/**
	 * 是否可以通过{@link AsyncProgress#cancel()}尝试中断任务.
	 * @return t/f.
	 */
	public boolean isCancellable() {
		return this.cancellable;
	}
	
	/**
	 * Does nothing once the task is released. The tag reaches initAction only if doInBackground has
	 * already run; a still-queued execute has no tag yet.
	 */
	void cancel(){
		if(this.owner==null){
			return;
		}
		if(tag!=null){
			AsyncTaskRunner.initAction.accept(tag);
		}
		this.running=false;
		release(true, true);
	}
	
	boolean isRunning(){
		return this.running;
	}
}
