package evvirel.commons.ui;

import android.content.Context;
import android.support.v4.content.Loader;

/** <pre>
 *  use this to:
 * - run operations via {@link #runTask(boolean, LoadTask)}.
 * - hand over the result of the operation with {@link #setResult(LoaderResult)} / {@link #deliverResult(LoaderResult)}.
 * 
 * - the type of result must be <code>LoaderResult<D></code>, it is a wrapper class composed of 2 fields, the data
 *  and a exception that occurs during the execution
 *</pre>
 * 
 *
 * @param <D>
 */
public abstract class ResultLoader<D> extends Loader<LoaderResult<D>>  {
    /**
     * These values are stored in pendingAction by pauseLoad and replayed by onStartLoading.
     */
    private static final int NOTHING = 0;
    private static final int SUBMIT = 1;
    private static final int FORCE = 2;
    public final class LoadTask {
        private LoadTask() {}
    }
    
    protected abstract void runTask(boolean isForce, LoadTask task);
    protected abstract void cancelTask();
	
	protected abstract void releaseData(D result);
	protected void prepareData(D result, ForceLoadContentObserver observer) {}
    
	private LoadTask currentTask;
    LoaderResult<D> result;
   
    /**use to control whether the running load is paused when {@link #onStopLoading()}.*/
    private boolean cancelOnStop = false;
    public boolean shouldCancelOnStop() {
    	return cancelOnStop;
    }
    
    @Override
    protected void onStartLoading() {
    	// With autoLoad false, starting the loader neither redelivers the cached result nor
    	// triggers a load.
    	if (!autoLoad) return;

        // Redelivers the cached result so a newly started observer receives it at once.
        if (result != null) setResult(result);

        boolean contentChanged = takeContentChanged();
        int nextAction = NOTHING;
        
        if (pendingAction != NOTHING) {
        	nextAction = pendingAction;
        	pendingAction = NOTHING;
        }
        
        // A paused startLoad resumes as startLoad, so the force flag passed to runTask is kept.
        if (nextAction == SUBMIT) {startLoad(); return;}
        // Forces a load when a paused forceLoad is pending, when the content changed, or when
        // there is neither a result nor a running task.
        if (nextAction != NOTHING || contentChanged || (result == null && currentTask == null)) {
        	forceLoad();
        	return;
        }
    }
    
    @Override
    protected void onStopLoading() {
    	if (cancelOnStop) {
    		pauseLoad();
    		return;
    	}
    }
    
    private boolean forceRequested;
	@Override
	public void forceLoad() {
        forceRequested = false;
		
		super.forceLoad();
		// Cancels the previous task before creating the new one, so at most one task is ever
		// current.
		cancelLoad();
		final LoadTask task = new LoadTask();
		// forceLoad passes false and startLoad passes true as runTask's isForce argument.
		runTask(forceRequested, task);
		currentTask = task;
	}
	
	public void startLoad() {
        forceRequested = true;

		super.forceLoad();
        cancelLoad(); // cancel
		
		final LoadTask task = new LoadTask();
		runTask(forceRequested, task);
		currentTask = task;
	}
	
	private ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();
	@Override
	public void deliverResult(LoaderResult<D> result) {
		setResult(result);
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		cancelLoad();
		if (result != null && result.data != null) {
			releaseData(result.data);
		}
		result = null;
	}

    int pendingAction = NOTHING;
    public void pauseLoad() {
    	if (currentTask != null) {
    		// Only records a pending action while a task runs, so pausing an idle loader does not
    		// queue a reload.
    		pendingAction = forceRequested ? SUBMIT : FORCE;
    	}
    	cancelLoad();
    }

    public boolean autoLoad;
    
    
	@Override
	public boolean cancelLoad() {
		super.cancelLoad();
		boolean cancelled = false;
		if (currentTask != null) {
			cancelled = true;
			cancelTask();
		}
		// The current task is cleared whether or not one existed, and the return value is true
		// only when cancelTask was called.
		currentTask = null;
		return cancelled;
	}
	
    public final void setResult(LoaderResult<D> result) {
		
        D oldData = null;
        if (result != null) {
        	oldData = result.data;
        }
        
        // After a reset, an incoming result is dropped and its data released instead of cached.
        if (isReset()) {
            // A reset occurred while the load was running; make sure
            // to clean up properly.
            if (oldData != null) {
            	releaseData(oldData);
            }
            return;
        }
        
        // caching data (in UI thread)
        LoaderResult<D> oldResult = this.result;
        this.result = result;
        // prepareData runs only for data that is new to the cache; if it fails, that data is
        // released and the exception rethrown with the cache already replaced.
        if (oldResult == null || oldResult.data != oldData) {
            if (oldData != null) {
                try {
                	prepareData(oldData, contentObserver);
                } catch (RuntimeException e) {
                	releaseData(oldData);
                    throw e;
                }
            }
        }

        if (isStarted()) {
            super.deliverResult(result);
        }
        
        // now that the new result is delivered, the data of the previous
        // result is no longer in use and can be released.
        if (oldResult != null && oldResult.data != oldData && oldResult.data != null) {
            releaseData(oldResult.data);
        }
        
    }
	
	protected ResultLoader(Context context) {
		super(context);
	}
}
