/*
 * Looks up an installed package's launch intent through the context's package manager; Android
 * returns null when the package has none.
 */
package evvirel.commons.launch;

import android.content.Context;
import android.content.Intent;

/**
 * 应用启动器
 */
public final class AppLauncher {

    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
