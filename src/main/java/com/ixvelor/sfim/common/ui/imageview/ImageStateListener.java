/*
 * Callback contract with three no-argument hooks named for start, success and failure.
 */
package com.ixvelor.sfim.common.ui.imageview;

public interface ImageStateListener {

	public void onStart();

	public void onSuccess();

	public void onFailure();
}
