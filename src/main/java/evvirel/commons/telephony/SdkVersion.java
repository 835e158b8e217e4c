/*
 * Non-instantiable holder that returns Build.VERSION.SDK_INT, the API level of the device the code
 * runs on.
 */
package evvirel.commons.telephony;

import android.os.Build;

/**
 * Android SDK level of the running device.
 */
public final class SdkVersion {

    private SdkVersion() {
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
