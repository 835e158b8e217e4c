/*
 * Single-method callback that hands one boolean result to its implementer.
 */
package com.ixvelor.sfim.common.ui.imageview;

public interface LeaveOfficeListener {
	
	public void onResult(boolean param);
}
