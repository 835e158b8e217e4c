/*
 * Starts image loads through MediaLoader request builders for an Activity, a Fragment or the
 * application context, and offers shortcuts that pick a fixed placeholder drawable for each kind
 * of picture. Short overloads fill in defaults and end in one full loadImage per context kind.
 * Each full version applies the shared defaultOptions, an optional placeholder and error drawable,
 * an optional disk-cache bypass and an optional listener that forwards to LoadCallback. It then
 * loads into the view, or into a target that discards the result. Helpers around them report the
 * disk cache path, clear caches and build video frame URLs.
 */
package com.ixvelor.sfim.common.media.picker.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import evvirel.commons.task.ResultCallback;

public class PickerImageLoader {

    /**
     * One empty RequestOptions instance, applied first by every full loadImage version.
     */
    private static com.bumptech.glide.request.RequestOptions defaultOptions = new com.bumptech.glide.request.RequestOptions();

    /**
     * Returns the disk cache directory as MyGlideModule computes it for the given context.
     */
    public static String getCachePath(Context context) {
        return MyGlideModule.getDiskCacheDir(context);
    }

    /**
     * Null or empty input yields an empty string; otherwise the query is appended as is, so
     * "media/v.mp4" becomes "media/v.mp4?vframe=1".
     */
    public static String toVideoFrameUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return "";
        }
        return videoUrl + "?vframe=1";
    }

    /**
     * Uses the application instance rather than a caller context, so no Activity is needed to
     * clear the disk cache.
     */
    public static void clearCache() {
        MediaLoader.get(NimApplication.getInstance()).clearDiskCache();
    }

    /**
     * Drops the in-memory cache at once, then asks DataLoadTasks to clear the picker cache; both
     * callbacks are empty, so the caller gets no signal of success or failure.
     */
    public static void clearAllCaches(Activity context) {
        MediaLoader.get(context).clearMemory();

        new DataLoadTasks(context).clearPickerCache(false, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * The Activity overloads form a chain that fills in diskCache true, a null callback and
     * crossFade true, ending in the seven-argument version.
     */
    public static void loadImage(Activity context, final String url, ImageView imageView, int placeHolder) {
        loadImage(context, url, imageView, placeHolder, true);
    }

    public static void loadImage(Activity context, final String url, ImageView imageView, int placeHolder, boolean diskCache) {
        loadImage(context, url, imageView, placeHolder, diskCache, null);
    }

    public static void loadImage(Activity context, final String url, ImageView imageView, int placeHolder, boolean diskCache, final LoadCallback callback) {
        loadImage(context, url, imageView, placeHolder, diskCache, callback, true);
    }

    /**
     * The cross-fade transition is always applied here; the crossFade flag only feeds
     * skipMemoryCache, so false makes the request bypass the memory cache and true keeps it.
     */
    public static void loadImage(Activity context, final String url, ImageView imageView, int placeHolder, boolean diskCache, final LoadCallback callback, boolean crossFade) {
        MediaRequestBuilder<Drawable> builder = MediaLoader.with(context)
                .load(url)
                .apply(defaultOptions)
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());

        // -1 is the sentinel for no placeholder, and placeholder and error drawables are set only
        // when there is a view to show them.
        if (placeHolder != -1 && imageView != null) {
            builder.placeholder(placeHolder)
                    .error(placeHolder);
        }

        if (!diskCache) {
            // Requests that skip disk caching use the DiskCacheStrategy.NONE strategy.
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        // Both listener methods return false, so the target still receives the drawable or error
        // drawable; the callback observes the result rather than replacing the normal handling.
        if (callback != null) {
            builder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    callback.onFailed(url, e);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    callback.onLoaded(url, resource);
                    return false;
                }
            });
        }
        builder.skipMemoryCache(!crossFade);
        // Without a view the load still runs, into a target whose onResourceReady does nothing, so
        // the result reaches only the caches and the callback.
        if (imageView != null) {
            builder.into(imageView);
        } else {
            builder.into(new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(@NonNull Drawable arg0, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> arg1) {
                }
            });
        }
    }

    /**
     * No view and no placeholder, so the loaded drawable reaches the caller only through
     * callback.onLoaded.
     */
    public static void loadImage(Activity context, final String url, final LoadCallback callback) {
        loadImage(context, url, null, -1, true, callback);
    }

    /**
     * The Fragment overloads mirror the Activity chain but start from MediaLoader.with(fragment).
     */
    public static void loadImage(Fragment fragment, final String url, ImageView imageView, int placeHolder) {
        loadImage(fragment, url, imageView, placeHolder, true);
    }

    public static void loadImage(Fragment fragment, final String url, ImageView imageView, int placeHolder, boolean diskCache) {
        loadImage(fragment, url, imageView, placeHolder, diskCache, null);
    }

    public static void loadImage(Fragment fragment, final String url, ImageView imageView, int placeHolder, boolean diskCache, final LoadCallback callback) {
        loadImage(fragment, url, imageView, placeHolder, diskCache, callback, true);
    }

    /**
     * Forwards true for both crossFade and isCenter whatever dontAnimate holds, so every load
     * through this chain cross-fades and keeps the memory cache.
     */
    public static void loadImage(Fragment fragment, final String url, ImageView imageView, int placeHolder, boolean diskCache, final LoadCallback callback, boolean dontAnimate) {
        loadImage(fragment, url, imageView, placeHolder, diskCache, callback, true, true);
    }

    /**
     * isCenter decides whether the cross-fade transition is applied; crossFade, as in the Activity
     * version, only decides skipMemoryCache.
     */
    public static void loadImage(Fragment fragment, final String url, ImageView imageView, int placeHolder, boolean diskCache, final LoadCallback callback, boolean crossFade, boolean isCenter) {
        MediaRequestBuilder<Drawable> builder = MediaLoader.with(fragment)
                .load(url)
                .apply(defaultOptions);
        if (isCenter) {
            builder.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());
        }
        if (placeHolder != -1 && imageView != null) {
            builder.placeholder(placeHolder)
                    .error(placeHolder);
        }

        if (!diskCache) {
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        if (callback != null) {
            builder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    callback.onFailed(url, e);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    callback.onLoaded(url, resource);
                    return false;
                }
            });
        }
        builder.skipMemoryCache(!crossFade);
        if (imageView != null) {
            builder.into(imageView);
        } else {
            builder.into(new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(@NonNull Drawable arg0, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> arg1) {
                }
            });
        }
    }

    /**
     * Clears the request held for this view through the loader obtained from the view's own
     * context.
     */
    public static void clearImage(ImageView imageView) {
        MediaLoader.withApplication(imageView.getContext()).clear(imageView);
    }

    /**
     * Takes the icon URL from AccountManager and goes through the four-argument loader: default
     * avatar placeholder, crop true so disk caching stays on, and reloadNet false so there is no
     * cross-fade.
     */
    public static void loadAvatar(Long duration, ImageView imageView) {
        String url = AccountManager.getUserIcon(duration);
        loadImage(url, imageView, R.drawable.avatar_def, false);
    }

    @Deprecated
    public static void loadImage(String url, final ImageView imageView) {
        loadImage(url, imageView, -1);
    }

    /**
     * Forwards crop true and reloadNet true, so the three-argument shortcuts get disk caching and
     * the 300 ms cross-fade.
     */
    @Deprecated
    public static void loadImage(String url, final ImageView imageView, int defaultIconId) {
        loadImage(url, imageView, defaultIconId, true, true);
    }

    /**
     * Disk caching stays on here; reloadNet only toggles the cross-fade.
     */
    public static void loadImage(String url, final ImageView imageView, int defaultIconId, boolean reloadNet) {
        loadImage(url, imageView, defaultIconId, true, reloadNet);
    }

    @Deprecated
    public static void loadImage(final String url, final ImageView imageView, int defaultIconId, boolean crop, final LoadCallback callback) {
        loadImage(url, imageView, defaultIconId, crop, callback, true);

    }

    /**
     * Built on the application context, so the request is tied to no Activity or Fragment. crop
     * false sets DiskCacheStrategy.NONE and reloadNet true adds a 300 ms cross-fade. Unlike the
     * other full versions, memory caching is never changed here.
     */
    public static void loadImage(final String url, final ImageView imageView, int defaultIconId, boolean crop, final LoadCallback callback, boolean reloadNet) {
        MediaRequestBuilder<Drawable> builder = MediaLoader.withApplication(NimApplication.getInstance())
                .load(url)
                .apply(defaultOptions);

        if (reloadNet) {
            builder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build()));
        }
        if (defaultIconId != -1 && imageView != null) {
            builder.placeholder(defaultIconId)
                    .error(defaultIconId);
        }

        if (!crop) {
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        if (callback != null) {
            builder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    callback.onFailed(url, e);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    callback.onLoaded(url, resource);
                    return false;
                }
            });
        }
        if (imageView != null) {
            builder.into(imageView);
        } else {
            builder.into(new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(@NonNull Drawable arg0, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> arg1) {
                }
            });
        }
    }

    /**
     * The cache argument is passed on as reloadNet, so it controls the cross-fade, while crop
     * controls the disk cache.
     */
    @Deprecated
    public static void loadImage(String url, ImageView imageView, int defaultIconId, boolean crop, boolean cache) {
        loadImage(url, imageView, defaultIconId, crop, null, cache);
    }

    /**
     * Returns false without loading when the account has no icon URL. Otherwise it loads through
     * the deprecated five-argument overload, with no placeholder, disk cache on and cross-fade,
     * and reports through callback.
     */
    public static boolean loadImageIfPresent(String accountId, final ImageView imageView, final LoadCallback callback) {
        final String url = AccountManager.getAccountIcon(accountId);
        if (!TextUtils.isEmpty(url)) {
            loadImage(url, imageView, -1, true, callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows the same path as loadAvatar, but the URL is looked up by account id.
     */
    public static void loadCachedAvatar(String accountId, ImageView imageView) {
        final String url = AccountManager.getAccountIcon(accountId);
        loadImage(url, imageView, R.drawable.avatar_def, false);
    }

    public static void loadLocalFile(String filePath, ImageView imageView, int defaultIconId) {
        String url = filePath;
        if (!filePath.startsWith("file://")) {
            url = "file://" + filePath;
        }
        loadImage(url, imageView, defaultIconId);
    }

    public static void loadDefaultAvatar(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.avatar_def);
    }

    /**
     * onFailed receives the GlideException, which is marked nullable. The url in both methods is
     * the one passed to loadImage.
     */
    public static interface LoadCallback {
        void onFailed(String url, Exception e);

        void onLoaded(String url, Drawable drawable);
    }

    /**
     * Each shortcut from here down passes a fixed placeholder and error drawable to the
     * three-argument loader, so all of them get disk caching and the 300 ms cross-fade.
     */
    public static void loadServiceIcon(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.service_icon_default);
    }

    public static void loadCompanyLogo(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.ic_company_logo_default);
    }

    /**
     * For a non-empty URL, String.replace swaps every occurrence of the fixed host prefix for the
     * current operator's image host. A null or empty URL goes to the loader unchanged.
     */
    public static void loadInformationImage(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("http://img-storage.example", CurrentOperatorHolder.current.getImgHost());
        }
        loadImage(url, imageView, R.drawable.information_def_icon);
    }

    public static void loadServiceDefault(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.icon_service_default);
    }

    public static void loadOtherServiceAdd(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.icon_other_service_add);
    }

    public static void loadFavoriteBackground(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.fav_infor_def_bg);
    }

    public static void loadAvatarDefault(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.avatar_def);
    }

    public static void loadTeamIcon(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.team_default);
    }

    public static void loadBannerImage(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.default_banner_img);
    }

    public static void loadServiceIconAlt(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.service_icon_default);
    }

    public static void loadArticleImage(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.article_def);
    }

    public static void loadInformationIcon(String url, ImageView imageView) {
        loadImage(url, imageView, R.drawable.information_def_icon);
    }
}
