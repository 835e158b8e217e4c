/*
 * Static helpers that read screen size and the last known location from Android system services.
 */
package com.sf.gather.util;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.sf.gather.log.Logger2;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceInfo {

    private static long ONE_MEGABYTE = 1024 * 1024;

    public static Point getScreenSize(Context context) {
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        // API 17 and later report the full display size, including system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point p = new Point();
            d.getRealSize(p);
            return p;
        }
        // On API 14 to 16 the raw size is read through reflection; a zero result falls through to
        // getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int realWidth = 0;
            int realHeight = 0;
            try {
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) getRawWidth.invoke(d);
                realHeight = (Integer) getRawHeight.invoke(d);
            } catch (Exception e) {
                Logger2.error("Tag.SfGather", "", e);
            }
            if (realWidth != 0 && realHeight != 0) {
                return new Point(realWidth, realHeight);
            }
        }
        Point point = new Point();
        d.getSize(point);
        return point;

    }

    public static double[] getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Passing false lists disabled providers too; the first provider with a cached fix
            // wins, and no new fix is requested.
            List<String> providers = lm.getProviders(false);
            for (String provider : providers) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    return new double[]{l.getLatitude(), l.getLongitude()};
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, ends
            // with the -1 pair that Gather treats as unknown.
            Logger2.error("Tag.SfGather", "", e);
        }

        return new double[]{-1.0, -1.0};
    }

}
