package evvirel.commons.ui.async;

/**
 * 用于异步任务的回调.
 *
 * @param <D> 数据类型(dataType)
 */
public abstract class AsyncCallback<D> {
	
	/**
	 * 执行任务.在完成数据采集后必须调用{@link AsyncProgress#complete} 提交数据,
	 * 出错时调用{@link AsyncProgress#fail}.
	 * <br>如果执行的是耗时任务,最好调用AsyncProgress.isCancellable()
	 * 判断是否可以尝试中断.
	 * 
	 * @return 用于取消这个任务的唯一标识,不能为null.
	 * 任务被取消时,此标识将被传给{@link AsyncTaskRunner#init}设置的动作.
	 */
	public abstract Object doInBackground(AsyncProgress<D> progress);

	/**
	 * 任务开始执行后被调用.
	 * @param tag {@link #doInBackground}返回的标识.
	 */
	public void onStart(Object tag){}
	
	/**
	 * 数据加载成功时被调用.
	 * @param data		传给{@link AsyncProgress#complete}的数据.
	 */
	public abstract void onSuccess(D data);
	
	/**
	 * 数据生成错误时.
	 * @param e	错误异常.
	 */
	public abstract void onError(Throwable e);

	/**
	 * 此方法用于进度更新
	 * 
	 * @param progress 更新的进度.此总一般表示最新的数据.
	 */
	public void onProgress(Object progress){};
}
