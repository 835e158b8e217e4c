/*
 * Fills the address fields of NimLocation2 objects built from latitude/longitude pairs, working
 * off a queue. enqueue, requestGeocode and restart add a location and call processNext.
 * processNext moves the oldest pending location into inFlightLocations and runs the strategies on
 * a background executor, AMap first and the system Geocoder second, stopping at the first that
 * fills the address. notifyResult then posts back to the handler's thread, delivers the location
 * only if it is still in flight, and calls processNext to start the next pending item. restart
 * empties both collections, so running tasks skip their remaining strategies and their callback.
 */
package com.ixvelor.sfim.location.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.ixvelor.sfim.common.task.BackgroundTask;
import com.ixvelor.sfim.common.task.NamedThreadFactory;
import com.ixvelor.sfim.common.task.ThreadPoolConfig;
import com.ixvelor.sfim.common.api.TaskExecutor;
import com.ixvelor.sfim.common.task.ThreadPoolTaskExecutor;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.location.model.NimLocation2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 逆地理编码，经纬度转文本地址。优先使用高德服务，解析失败时使用系统Geocoder解析
 */
public class ReverseGeocoder {
    /**
     * 逆地址解析结果回调
     */
    public interface ResultCallback {
        /**
         * Runs on the looper thread that built this ReverseGeocoder, once for each location still
         * in flight when its strategies end. If no strategy succeeded, the location still has
         * status HAS_LOCATION.
         */
        void onResult(NimLocation2 nimLocation);
    }

    /**
     * 解析策略接口
     */
    private interface GeocodeStrategy {
        /**
         * Runs on an executor thread. Returns true once it has filled the address, which skips the
         * remaining strategies; false passes the location on to the next strategy.
         */
        boolean resolve(final NimLocation2 nimLocation);
    }

    /**
     * Built on the first processNext call that finds pending work, then reused; restart cancels
     * its tasks through cancelAll.
     */
    private TaskExecutor executor;
    private Context context;
    private ResultCallback callback;

    /**
     * Not synchronized; only enqueue, restart and processNext touch it, and notifyResult runs
     * processNext on the handler's thread.
     */
    private List<NimLocation2> pendingLocations;
    /**
     * Locations handed to the executor but not yet delivered, read from background tasks as well.
     * Membership decides whether a task keeps trying strategies and whether its result reaches the
     * callback. NimLocation2 does not override equals, so entries match by identity and two
     * requests for the same point stay separate.
     */
    private Set<NimLocation2> inFlightLocations;
    private List<GeocodeStrategy> strategies;

    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper; that
     * thread must have one, and all callbacks run on it.
     */
    private Handler handler;

    public ReverseGeocoder(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.pendingLocations = new LinkedList<>();
        this.inFlightLocations = new HashSet<>();
        this.inFlightLocations = Collections.synchronizedSet(inFlightLocations);
        this.handler = new Handler();
        // The list order is the fallback order, and it is fixed here for the object's lifetime.
        initStrategies();
    }

    private void processNext() {
        // With nothing pending, return before the executor is created.
        if (this.pendingLocations.isEmpty()) {
            return;
        }
        if (this.executor == null) {
            ThreadPoolConfig.ThreadPoolOptions nimGeoCoderOptions = new ThreadPoolConfig.ThreadPoolOptions(0, 3,
                    30 * 1000, true);
            this.executor = new ThreadPoolTaskExecutor(new NamedThreadFactory("YixinGeoCoder", nimGeoCoderOptions));
        }
        // FIFO: the oldest queued location goes first.
        final NimLocation2 nimLocation = this.pendingLocations.remove(0);
        // Added before execute so that the background check before the first strategy already
        // finds it.
        inFlightLocations.add(nimLocation);
        this.executor.execute(new BackgroundTask() {
            @Override
            protected Object[] doInBackground(Object[] params) {//工作在后台执行的线程
                for (GeocodeStrategy strategy : strategies) {
                    // Checked before every strategy, so a restart between two lookups stops the
                    // rest.
                    if (!inFlightLocations.contains(nimLocation)) { // 不在等待的队列, 取消解析
                        break;
                    }
                    if (strategy.resolve(nimLocation)) {
                        break;
                    }
                }
                // Called on success, failure and cancellation alike; notifyResult filters out
                // cancelled locations and still calls processNext, so the queue keeps draining.
                notifyResult(nimLocation);
                return null;
            }
        });
    }

    private void notifyResult(final NimLocation2 nimLocation) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // A location cleared by restart fails this check and is neither delivered nor
                // saved.
                if (callback != null && inFlightLocations.contains(nimLocation)) {
                    callback.onResult(nimLocation);
                    inFlightLocations.remove(nimLocation);
                    LocationSettings.saveLocation(nimLocation);
                }
                // Runs even when nothing was delivered, starting the next pending location if
                // there is one.
                processNext();
            }
        });
    }

    private void initStrategies() {
        this.strategies = new ArrayList<>();
        this.strategies.add(new AmapGeocodeStrategy());
        this.strategies.add(new SystemGeocodeStrategy());
    }

    /**
     * 高德逆地理编码
     */
    private class AmapGeocodeStrategy implements GeocodeStrategy {
        private GeocodeSearch geocodeSearch;

        AmapGeocodeStrategy() {
            // The AMap SDK refuses to start before the user agreed to its privacy terms; this
            // strategy then stays unused.
            try {
                geocodeSearch = new GeocodeSearch(context);
            } catch (AMapException e) {
                Log.e("YixinGeoCoder", Log.getStackTraceString(e));
            }
        }

        @Override
        public boolean resolve(NimLocation2 nimLocation) {
            // Null when the constructor's GeocodeSearch creation threw; returning false hands over
            // to the system geocoder.
            if (geocodeSearch == null) {
                return false;
            }
            LatLonPoint latLonPoint = new LatLonPoint(nimLocation.getLatitude(), nimLocation.getLongitude());
            // The second argument is the AMap query's search range around the point;
            // GeocodeSearch.AMAP picks AMap's coordinate system.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
            try {
                // A blocking network lookup, which is why it only runs on executor threads.
                RegeocodeAddress regeocode = geocodeSearch.getFromLocation(regeocodeQuery);
                // A reply without a formatted address counts as a miss, so the system geocoder
                // still gets a try.
                if (regeocode != null && !TextUtils.isEmpty(regeocode.getFormatAddress())) {
                    fillFromRegeocode(nimLocation, regeocode);
                    return true;
                }
            } catch (AMapException e) {
                Log.e("YixinGeoCoder", Log.getStackTraceString(e));
            }
            return false;
        }
    }

    /**
     * Android系统内置逆地址编码，仅作为高德逆地址解析失败后的备选方案
     */
    private class SystemGeocodeStrategy implements GeocodeStrategy {
        private Geocoder geocoder;

        SystemGeocodeStrategy() {
            // Uses the locale current when the strategy is built, which is when the
            // ReverseGeocoder is constructed.
            geocoder = new Geocoder(context, Locale.getDefault());
        }

        @Override
        public boolean resolve(NimLocation2 nimLocation) {
            List<Address> addresses = null;
            try {
                // Blocking; asks for at most one result. An IOException here, such as a network or
                // service failure, falls through to return false.
                addresses = geocoder.getFromLocation(nimLocation.getLatitude(), nimLocation.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    if (address != null) {
                        fillFromAddress(nimLocation, address);
                        return true;
                    }
                }
            } catch (IOException e) {
                LogUtil.error("YixinGeoCoder", "" + e);
            }
            return false;
        }
    }

    /**
     * 填充逆地址解析结果
     */
    private static void fillFromAddress(NimLocation2 nimLocation, Address address) {
        // Sets no formatted address, so NimLocation2.getAddress joins the parts from province down
        // to featureName instead.
        nimLocation.setStatus(NimLocation2.Status.HAS_LOCATION_ADDRESS);
        nimLocation.setCountry(address.getCountryName());
        nimLocation.setCountryCode(address.getCountryCode());
        nimLocation.setProvince(address.getAdminArea());
        nimLocation.setCity(address.getLocality());
        nimLocation.setDistrict(address.getSubLocality());
        nimLocation.setStreet(address.getThoroughfare());
        nimLocation.setFeatureName(address.getFeatureName());
    }

    private static void fillFromRegeocode(NimLocation2 nimLocation, RegeocodeAddress regeocode) {
        nimLocation.setStatus(NimLocation2.Status.HAS_LOCATION_ADDRESS);
        nimLocation.setFormatAddress(regeocode.getFormatAddress());
        nimLocation.setProvince(regeocode.getProvince());
        nimLocation.setCity(regeocode.getCity());
        nimLocation.setDistrict(regeocode.getDistrict());
        // Joins township, street and house number; for example township "T", street "S" and number
        // "8" give "TS8号". Without a number, no "号" is added.
        StringBuilder streetAddress = new StringBuilder();
        if (!TextUtils.isEmpty(regeocode.getTownship())) {
            streetAddress.append(regeocode.getTownship());
        }
        if (regeocode.getStreetNumber() != null) {
            streetAddress.append(regeocode.getStreetNumber().getStreet());
            if (!TextUtils.isEmpty(regeocode.getStreetNumber().getNumber())) {
                streetAddress.append(regeocode.getStreetNumber().getNumber());
                streetAddress.append("号");
            }
        }
        nimLocation.setStreet(streetAddress.toString());
    }

    /**
     * 请求指定经纬度的逆地址编码，清空之前的解析队列
     */
    public void requestGeocode(double latitude, double longitude) {
        // Drops all earlier work and marks the new point as not cached.
        restart(latitude, longitude, false);
    }

    /**
     * 将指定经纬度加入地址解析队列
     */
    public void enqueue(double latitude, double longitude, boolean cached) {
        // A new object for each call, so every request is tracked on its own even for equal
        // coordinates.
        NimLocation2 nimLocation = new NimLocation2(latitude, longitude);
        nimLocation.setCached(cached);
        this.pendingLocations.add(nimLocation);
        // Starts a task right away, in parallel with any that are already running.
        processNext();
    }

    /**
     * 重启逆地址解析，只保留最新的位置信息
     */
    public void restart(double latitude, double longitude, boolean cached) {
        this.pendingLocations.clear();
        // Emptying this makes running tasks stop between strategies and drop their results, even
        // where cancelAll cannot interrupt them.
        this.inFlightLocations.clear();
        if (this.executor != null) {
            this.executor.cancelAll();
        }
        // The new point is queued last, after the clears, so it is the only request left.
        enqueue(latitude, longitude, cached);
    }


}
