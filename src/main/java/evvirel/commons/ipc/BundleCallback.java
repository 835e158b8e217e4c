/*
 * Callback interface that hands a received Bundle to its listener.
 */
package evvirel.commons.ipc;

import android.os.Bundle;

/**
 * Bundle接收回调<br>
 */
public interface BundleCallback {

	public void onBundleReceived(Bundle bundle);

}
