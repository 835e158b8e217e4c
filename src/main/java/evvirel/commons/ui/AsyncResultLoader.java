package evvirel.commons.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

/** <pre>
 *  use this class to:
 * - execute operations in background thread.
 * - deliver the result into UI thread. (in {@link #setResult(LoaderResult)}).
 * 
 * - the type of result must be <code>LoaderResult<D></code>, it is a wrapper class LoaderResult
 * composed of 2 fields, data, exception during the execution.
 * </pre>
 * 
 *
 * @param <D>
 */
public abstract class AsyncResultLoader<D> extends AsyncTaskLoader<LoaderResult<D>>  {
	
	LoaderResult<D> result;
	
	private ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();
	@Override
	public void deliverResult(LoaderResult<D> result) {
		setResult(result);
	}

	/**
	 * a pending action will be 0 or 1 or 2 when {@link #pauseLoad()} is invoked.
	 * <p>
	 * 0: nothing need to do when {@link #onStartLoading()}.
	 * <br>1: it have been invoked startLoad() in before state, so call {@link #startLoad()}.
	 * <br>2: it have been invoked forceLoad() in before state, so call {@link #forceLoad()}.
	 */
	int pendingAction = NOTHING;
    private static final int FORCE = 2;
    private static final int SUBMIT = 1;
    private static final int NOTHING = 0;
    
    /**
     * true means startLoad was the last call and false means forceLoad; pauseLoad reads it to
     * choose SUBMIT or FORCE.
     */
    private boolean forceRequested; //used to mark what operation is required before it is paused.

    @Override
    public void forceLoad() {
        forceRequested = false;
        super.forceLoad();
        // inFlight is set after super.forceLoad so cancelLoad can tell that a load was running.
        inFlight = true;
    }
    
	public void startLoad() {
        forceRequested = true;
        super.forceLoad();
        inFlight = true;
	}
    
    /**
     * set to true by {@link #startLoad()} and {@link #forceLoad()}, set to false by {@link #setResult(LoaderResult)} or {@link #cancelLoad()}.
     */
    private boolean inFlight;
	/**
	 * whether {@link #onStartLoading()} loads, false by default.
	 */
    public boolean autoLoad;
    
	@Override
	protected void onReset() {
		super.onReset();
		cancelLoad();
		if (result != null && result.data != null) {
			releaseData(result.data);
		}
		result = null;
	}
	
	@Override
	public void onCanceled(LoaderResult<D> data) {
		// Data that is still cached in result stays in use and is not released.
		if (data != null && data.data != null && (result == null || result.data != data.data)) {
			releaseData(data.data);
		}
	}
	
	/* do nothing by default */
	protected void prepareData(D oldData, ForceLoadContentObserver contentObserver) {}
	protected abstract void releaseData(D oldData);
	
	private boolean cancelledInFlight;
	/**
	 * cancel the load and set {@link #inFlight} to false.
	 */
	@Override
	public boolean cancelLoad() {
		boolean canceled = super.cancelLoad();
		if (inFlight) {
			// The flag is set here but not read anywhere in this class.
			cancelledInFlight = true;
		}
		inFlight = false;
		return canceled;
	}
	
    private LoaderResult<D> deferredResult;
    public final void setResult(final LoaderResult<D> loaderResult) {
        // A result matching deferredResult, compared by identity, completes the in-flight load:
        // success goes to deliverPending and failure to deliverCached.
        if (deferredResult != null && deferredResult == loaderResult) {
            inFlight = false;
            deferredResult = null;
            if (loaderResult.error == null) {
                deliverPending(loaderResult);
            } else {
                deliverCached(loaderResult);
            }
            return;
        }
        
        D oldData = null;
        if (loaderResult != null) {
        	oldData = loaderResult.data;
        }
        
        if (isReset()) {
            // A reset occurred while the load was running; make sure
            // to clean up properly.
            if (oldData != null) {
            	releaseData(oldData);
            }
            return;
        }
        
        // caching data (in UI thread)
        LoaderResult<D> oldLoaderResult = result;
        result = loaderResult;
        if (oldLoaderResult == null || oldLoaderResult.data != oldData) {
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
            super.deliverResult(loaderResult);
        }
        
        // now that the new result is delivered, the data of the previous
        // result is no longer in use and can be released.
        if (oldLoaderResult != null && oldLoaderResult.data != oldData && oldLoaderResult.data != null) {
            releaseData(oldLoaderResult.data);
        }
        
    }
    
    protected void deliverPending(LoaderResult<D> loaderResult) {
        // Calls setResult again with deferredResult already cleared, so the normal caching path
        // runs.
        setResult(loaderResult);
    }
    
    /**
     * use to control whether the running load is paused when {@link #onStopLoading()}.
     */
    private boolean cancelOnStop = false;
    public boolean shouldCancelOnStop() {
    	return cancelOnStop;
    }
    
    @Override
    protected void onStartLoading() {
    	if (!autoLoad) return;
    	
        if (result != null) setResult(result);
        
        boolean contentChanged = takeContentChanged();
        int nextAction = NOTHING;
        
        if (pendingAction != NOTHING) {
        	nextAction = pendingAction;
        	pendingAction = NOTHING;
        }
    	
        if (nextAction == SUBMIT) {startLoad(); return;}
        // Unlike ResultLoader, "running" is tracked with inFlight instead of a task object.
        if (nextAction != NOTHING || contentChanged || (result == null && !inFlight)) {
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
    
    public void pauseLoad() {
    	if (inFlight) {
    		// SUBMIT restores startLoad and FORCE restores forceLoad on the next onStartLoading.
    		pendingAction = forceRequested ? SUBMIT : FORCE;
    	}
    	cancelLoad();
    }
    
    protected void deliverCached(LoaderResult<D> loaderResult) {
        // On error the failed result keeps the cached data, for example data D1 with error E
        // becomes D1 plus E, so the view still has data after a failed reload.
        loaderResult.data = result == null ? null : result.data; // keep the data of the current result
        setResult(loaderResult);
    }
	
	protected AsyncResultLoader(Context context) {
		super(context);
	}
}
