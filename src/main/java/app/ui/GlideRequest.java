/*
 * Extends Glide's RequestBuilder so that each chained call returns GlideRequest, and a chain keeps
 * this type from load through options to listeners. Instances come from GlideRequests.as, which
 * passes its Glide, itself as the RequestManager, the wanted resource class and its context. Each
 * override defers to RequestBuilder or its option base and casts the result. That result is this
 * builder or a clone of it, so the runtime class stays GlideRequest.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.File;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

/**
 * RequestBuilder subclass whose chained methods return GlideRequest.
 */
@SuppressWarnings({"GlideOptionsInspection"})
public class GlideRequest<T> extends RequestBuilder<T> {

    // Package-private so builders are made through GlideRequests; T is the class the loaded
    // resource is turned into, such as Bitmap or Drawable.
    GlideRequest(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<T> transcodeClass,
            @NonNull Context context
    ) {
        super(glide,requestManager,transcodeClass,context);
    }

    // Adds the listener to any already set instead of replacing them, so several listeners each
    // receive the request events.
    @NonNull
    @Override
    public GlideRequest<T> addListener(com.bumptech.glide.request.RequestListener<T> listener) {
        return (GlideRequest<T>) super.addListener(listener);
    }

    @NonNull
    @Override
    public GlideRequest<T> apply(@NonNull BaseRequestOptions<?> other) {
        return (GlideRequest<T>) super.apply(other);
    }

    // Makes a copy of this builder with its model and options; @CheckResult marks that the
    // returned copy must be used, since the original is left as it was.
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<T> clone() {
        return (GlideRequest<T>) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<T> decode(@NonNull Class<?> resourceClass) {
        return (GlideRequest<T>) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<T> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<T>) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<T> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequest<T>) super.downsample(downsampleStrategy);
    }

    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable Drawable drawable) {
        return (GlideRequest<T>) super.load(drawable);
    }

    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable File object) {
        return (GlideRequest<T>) super.load(object);
    }

    // Accepts any model; when the request runs, Glide picks a ModelLoader whose handles check
    // accepts the model, so an http Uri and a content Uri can end up on different loaders.
    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable Object model) {
        return (GlideRequest<T>) super.load(model);
    }

    // A null model is accepted; the request then fails when run and shows the fallback or error
    // drawable if one was set.
    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable String url) {
        return (GlideRequest<T>) super.load(url);
    }


    @NonNull
    @Override
    public GlideRequest<T> optionalCenterCrop() {
        return (GlideRequest<T>) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    public GlideRequest<T> optionalCenterInside() {
        return (GlideRequest<T>) super.optionalCenterInside();
    }

    @NonNull
    @Override
    public GlideRequest<T> optionalCircleCrop() {
        return (GlideRequest<T>) super.optionalCircleCrop();
    }

    @NonNull
    @Override
    public GlideRequest<T> optionalFitCenter() {
        return (GlideRequest<T>) super.optionalFitCenter();
    }


    // Fixes the target size in pixels, so override(100, 50) loads for 100 by 50 whatever the
    // view's measured size.
    @NonNull
    @Override
    public GlideRequest<T> override(int width, int height) {
        return (GlideRequest<T>) super.override(width, height);
    }

    @NonNull
    @Override
    public GlideRequest<T> priority(@NonNull Priority priority) {
        return (GlideRequest<T>) super.priority(priority);
    }

    @NonNull
    @Override
    public <Y> GlideRequest<T> set(@NonNull Option<Y> option,
                                                   @NonNull Y value) {
        return (GlideRequest<T>) super.set(option, value);
    }

    @NonNull
    @Override
    public GlideRequest<T> signature(@NonNull Key key) {
        return (GlideRequest<T>) super.signature(key);
    }

    @NonNull
    @Override
    public GlideRequest<T> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequest<T>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideRequest<T> skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequest<T>) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @Override
    public GlideRequest<T> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<T>) super.transform(transformation);
    }

    @NonNull
    @Override
    public GlideRequest<T> useAnimationPool(boolean useAnimationPool) {
        return (GlideRequest<T>) super.useAnimationPool(useAnimationPool);
    }
}
