/*
 * Gives Glide the app's module settings: no modules are read from the manifest, none are excluded,
 * and request managers are built by the GlideRequests constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.ui.GlideRequests;

/*
 * The module that Glide's annotation processor writes beside the app's generated API (app.ui.GlideRequests,
 * GlideRequest, GlideOptions): Glide finds it by this name and takes from it the factory that makes every
 * request manager a GlideRequests, which app.ui.GlideLoader relies on.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * The context is not used.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches RequestManagerFactory.build, so each request manager
        // Glide creates is a GlideRequests.
        return GlideRequests::new;
    }
}
