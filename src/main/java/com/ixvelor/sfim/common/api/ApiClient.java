/*
 * Builds two shared Retrofit services and wraps their RxJava requests so callers get main-thread
 * callbacks with uniform error handling. A static block runs once when the class loads. It gathers
 * device details and sets up one OkHttp client whose interceptors log each call and add common
 * headers plus the current token. subscribeRequest passes a request through prepareObservable,
 * which maps transport failures to CodeException via ErrorMapper, optionally converts JSON to a
 * given type, and moves delivery to the main thread. It then turns unsuccessful response bodies
 * into errors and handles the S_401 kick-out itself, and subscribeWithCallback adapts this same
 * path to an Emitter with a Cancellable.
 */
package com.ixvelor.sfim.common.api;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.ApiService;
import com.ixvelor.sfim.common.db.GsonUtils;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.http.model.BaseEntityForOld;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.common.util.sys.NetworkUtil;
import com.ixvelor.sfim.log.HttpLogger;
import com.ixvelor.sfim.main.activity.MainActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.ui.Toaster;
import evvirel.commons.util.CodeException;
import evvirel.commons.util.Logger2;

@SuppressWarnings("unchecked")
public abstract class ApiClient extends LifecycleTask {

    /**
     * Set in the static block and read through the getters; both share the same OkHttp client and
     * Gson converter.
     */
    protected static ApiService sfApiService;
    protected static ApiService xcApiService;

    /**
     * One builder is reused for every service and only its base URL changes between builds, so the
     * client, converter and call adapter set below apply to all of them.
     */
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

    static {
        // Date-aware Gson for the response converter; prepareObservable creates its own for typed
        // JSON conversion.
        final Gson gson = GsonUtils.createDateGson();
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // Connecting may take up to 15 seconds and each read or write 10; a timeout surfaces as an
        // IOException, which ErrorMapper maps to code -1.
        okBuilder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Added before the header interceptor, so the request it logs does not yet carry the
        // common headers or token; BODY level also logs full response bodies.
        okBuilder.addInterceptor(loggingInterceptor);

        // Every value used by the header interceptor except the token is read once here, so x-net
        // keeps the network type found at class load; on API level 28 x-os is "android 28".
        final String osVersion = "android " + Build.VERSION.SDK_INT;
        Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        final String country = locale.getCountry();

        DisplayMetrics dm = NimApplication.getInstance().getResources().getDisplayMetrics();
        // For a 1080 by 1920 pixel screen this gives "1080x1920".
        final String screenSize = dm.widthPixels + "x" + dm.heightPixels;

        String imei = null;

        // Reading the device ID needs READ_PHONE_STATE; without it, or if the call throws, imei
        // stays null.
        try {
            TelephonyManager tm = (TelephonyManager) NimApplication.getInstance().getSystemService(Activity.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(NimApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            Logger2.error(ApiClient.class, "get imei error", e);
        }

        // Covers the denied, thrown and empty cases above by asking DeviceUtils instead.
        if (StringUtil.isEmpty(imei)) {
            imei = DeviceUtils.getImei(NimApplication.getInstance());
        }

        final String sn = Settings.System.getString(NimApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

        final String appVersion = DeviceUtils.getVersionName(NimApplication.getInstance());

        final String net = NetworkUtil.getNetworkType();
        // Final copy so the anonymous interceptor can capture it, since imei is reassigned above.
        final String imeiOrDeviceId = imei;
        // 应用拦截器,为每个请求添加公共header
        okBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                // addHeader drops empty values, so a missing IMEI, SN or network type just leaves
                // that header out.
                addHeader(requestBuilder, "x-user-agent", "phone");
                addHeader(requestBuilder, "x-source", "android");
                addHeader(requestBuilder, "x-os", osVersion);

                addHeader(requestBuilder, "x-screensize", screenSize);
                addHeader(requestBuilder, "x-language", language);
                addHeader(requestBuilder, "x-locale", country);
                addHeader(requestBuilder, "x-imei", imeiOrDeviceId);
                addHeader(requestBuilder, "x-sn", sn);
                addHeader(requestBuilder, "x-ver", appVersion);
                addHeader(requestBuilder, "x-net", net);
                addHeader(requestBuilder, "x-api-version", "4");

                // Read on every request rather than at class load, so a login or logout changes
                // the token header of later calls without rebuilding the client.
                String token = AccountManager.getToken();
                if (!TextUtils.isEmpty(token)) {
                    addHeader(requestBuilder, "token", token);
                }

                return chain.proceed(requestBuilder.build());
            }
        });


        // createAsync runs calls on OkHttp's own threads, so no subscribeOn is needed;
        // prepareObservable only moves delivery to the main thread.
        retrofitBuilder.client(okBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync());

        // Base URLs are taken from CurrentOperatorHolder once, at class load.
        sfApiService = retrofitBuilder.baseUrl(CurrentOperatorHolder.current.getSfBaseServer()).build().create(ApiService.class);

        xcApiService = createService(CurrentOperatorHolder.current.getXcBaseServer());
    }

    public ApiClient() {
    }

    public ApiClient(Activity activity) {
        super(activity);
    }

    public ApiClient(Fragment fragment) {
        super(fragment);
    }

    /**
     * 构建特定的server
     */
    public static ApiService createService(String baseUrl) {
        // Each call builds a new Retrofit instance from the shared builder and leaves the
        // builder's base URL set to baseUrl.
        return retrofitBuilder.baseUrl(baseUrl).build().create(ApiService.class);
    }

    /**
     * 请求执行 带有异步调用的wrapper
     *
     * @param observable observable
     * @param observer   接收结果的observer,可为null
     * @param type       当这个值不为null时,会将返回的json按照type转化
     * @return 订阅对应的Disposable
     */
    public static Disposable subscribeRequest(Observable observable, final Observer observer, final Type type) {
        // One-element array so the anonymous observer can store the Disposable; RxJava calls
        // onSubscribe during subscribe, so it is filled before the return below.
        final Disposable[] disposables = new Disposable[1];
        ApiClient.prepareObservable(observable, type).subscribe(new Observer() {
            // Ensures the caller's observer gets at most one terminal event, even after onNext has
            // already raised an error.
            private boolean done;

            @Override
            public void onSubscribe(Disposable d) {
                disposables[0] = d;
                if (observer != null) {
                    observer.onSubscribe(d);
                }
            }

            @Override
            public void onNext(Object value) {
                // Bodies that parse but report failure become errors: the upstream is disposed
                // first so no more values arrive, then onError runs as if the request itself had
                // failed.
                if (value instanceof BaseEntity) {
                    BaseEntity valueResponse = (BaseEntity) value;
                    if (!valueResponse.success) {
                        // Body error codes carry no S_ prefix; errorCode 500 gives code "500".
                        CodeException exception = new CodeException(Integer.toString(valueResponse.errorCode), valueResponse.errorMessage);
                        disposables[0].dispose();
                        onError(exception);
                        return;
                    }
                } else if (value instanceof BaseEntityForOld) {
                    BaseEntityForOld oldResp = (BaseEntityForOld) value;
                    if (!oldResp.isSuccessed()) {
                        // Old-style responses have no numeric code, so their failures get the
                        // fixed code -3 with their msg.
                        CodeException cfe = new CodeException("-3", oldResp.msg);
                        disposables[0].dispose();
                        onError(cfe);
                        return;
                    }
                }
                if (observer != null) {
                    observer.onNext(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (done) {
                    return;
                }
                done = true;
                // Only HTTP status errors mapped by ErrorMapper carry the S_ prefix, so an HTTP
                // 401 reply gives "S_401". The user then sees the kick-out toast and is logged
                // out, and the caller's observer gets no onError.
                if (e instanceof CodeException && formatErrorCode(401).equals(((CodeException) e).getCode())) {
                    Toaster.showToast(NimApplication.getInstance(), R.string.kick_out);
                    MainActivity.logout(NimApplication.getInstance(), true, false, false);
                } else {
                    if (observer != null) {
                        observer.onError(e);
                    }
                }
            }

            @Override
            public void onComplete() {
                if (done) {
                    return;
                }
                done = true;
                if (observer != null) {
                    observer.onComplete();
                }
            }
        });
        // Disposing it stops the request and any further callbacks to the observer.
        return disposables[0];
    }


    private static Observable prepareObservable(Observable observable, final Type type) {
        // The handler turns each failure into an error carrying a CodeException, so retryWhen ends
        // the stream with that mapped error instead of resubscribing.
        observable = observable.retryWhen(new ErrorMapper());
        if (type != null) {
            // Runs after retryWhen, so a JSON conversion failure reaches the observer as the raw
            // Gson exception rather than a CodeException; the cast needs each emission to be a
            // JsonElement.
            observable = observable.flatMap(new Function<Object, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Object o) throws Exception {
                            return Observable.just(GsonUtils.createDateGson().fromJson((JsonElement) o, type));
                        }
                    }
            );
        }
        // All callbacks of subscribeRequest, including the failure checks and kick-out handling,
        // run on the main thread.
        return observable
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 错误码格式化，添加统一前缀
     */
    static String formatErrorCode(int code) {
        // For example 404 becomes "S_404"; subscribeRequest compares codes against
        // formatErrorCode(401).
        return "S_" + code;
    }

    /**
     * 请求执行 带有异步调用的wrapper
     * 场景:当不需要使用RxJava特性时,可采用这个函数
     *
     * @param observable observable
     * @param emitter    只有这里的emitter的next error被调用
     * @return Cancellable 当cancel之后,emitter不会收到任何消息
     */
    protected static Cancellable subscribeWithCallback(Observable observable, final Emitter emitter) {
        // Passing null for type hands the emitter the service's own result objects, with body
        // failures and the kick-out already handled by subscribeRequest.
        Disposable disposable = subscribeRequest(observable, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object value) {
                emitter.next(value);
            }

            @Override
            public void onError(Throwable e) {
                emitter.error(e);
            }

            @Override
            public void onComplete() {
            }
        }, null);

        final Disposable finalDisposable = disposable;
        return new Cancellable() {
            @Override
            public void cancel() {
                finalDisposable.dispose();
            }
        };
    }

    private static void addHeader(Request.Builder builder, String key, String value) {
        // Null or empty keys and values leave the header out entirely rather than sending it
        // blank.
        if (builder != null && !TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            builder.addHeader(key, value);
        }
    }

    /**
     * 获取sf api 对象.
     */
    public static ApiService getSfApiService() {
        return sfApiService;
    }

    /**
     * 获取xc api 对象
     */
    public static ApiService getXcApiService() {
        return xcApiService;
    }


}
