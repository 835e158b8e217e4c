package evvirel.commons.ui;

import android.content.Context;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Toaster {

	/**
	 * like {@link #showToast(Context, String)}
	 * @see #showToast(Context, String)
	 * 
	 * @param context current activity.
	 * @param msgId message resource id.
	 * @return the shown toast.
	 */
	public static Toast showToast(Context context, int msgId) {
		// The context must not be null, because the resource id is resolved through it.
		return showToast(context, context.getString(msgId));
	}
	
	/**
	 * show a short toast.
	 * 
	 * @param context
	 * @param msg
	 * @return the shown toast.
	 */
	public static Toast showToast(final Context context,final String msg) {

		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}
	
	 /**
	  * These fields are not used in this class; timer creates a Timer thread when the class loads.
	  */
	 protected static TimerTask timeoutTask;
	 protected static Toast lastToast;
	 protected static Timer timer = new Timer();
}
