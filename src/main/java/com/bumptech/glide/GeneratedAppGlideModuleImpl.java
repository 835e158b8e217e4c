/*
 * Plugs MyGlideModule into Glide's startup. Glide asks this object for options, components and
 * whether to parse manifest modules, and each answer comes from the one MyGlideModule instance it
 * holds. It also supplies the factory Glide calls whenever it needs a RequestManager, and that
 * factory always returns a MediaRequestManager built from the same four arguments Glide passes in.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.ixvelor.sfim.common.media.picker.loader.MediaRequestManager;
import com.ixvelor.sfim.common.media.picker.loader.MyGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide's annotation processor generates for an app module (the build runs no
 * processors): Glide finds this class by name, applies MyGlideModule and builds every request
 * manager as a MediaRequestManager, which MediaLoader's casts rely on.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One instance for the lifetime of this object, so all three delegating methods reach the same
     * module and any state it keeps between applyOptions and registerComponents is shared.
     */
    private final MyGlideModule appGlideModule = new MyGlideModule();

    /**
     * The Context argument is not used here.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes no module classes.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call returns a new factory. Each build call makes a fresh MediaRequestManager, and
        // nothing here caches or reuses managers.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new MediaRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
