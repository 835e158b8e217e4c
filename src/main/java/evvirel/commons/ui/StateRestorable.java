package evvirel.commons.ui;

import android.os.Bundle;

/**
 * Restore the state of components from a saved {@link Bundle}.
 */
public interface StateRestorable {
	/**
	 * set back field values with data in the bundle.
	 * 
	 * @param savedState the saved state.
	 */
	void restoreState(Bundle savedState);
}
