/*
 * Plain holder pairing a callback with a timestamp and retry count.
 */
package evvirel.commons.ipc;

/**
 * 记录请求Client<br>
 */
class PendingRequest {

	public BundleCallback callback;

	public long timeMillis;

	public int retryCount;

}
