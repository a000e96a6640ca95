package app.ui;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

/**
 * Request options whose chained methods return GlideOptions.
 */
@SuppressWarnings("CheckResult")
public final class GlideOptions extends RequestOptions {

    /**
     * Each override here only narrows the return type to GlideOptions so chained calls stay typed.
     * The work is done by the superclass.
     */
    @NonNull
    @Override
    public GlideOptions Q() {
        // The cast succeeds only if the superclass returns this instance or a GlideOptions. A
        // plain RequestOptions would throw ClassCastException.
        return (GlideOptions) super.Q();
    }

    @NonNull
    @Override
    public GlideOptions R() {
        return (GlideOptions) super.R();
    }

    @NonNull
    @Override
    public GlideOptions T() {
        return (GlideOptions) super.T();
    }

    @NonNull
    @Override
    public GlideOptions U() {
        return (GlideOptions) super.U();
    }

    @NonNull
    @Override
    public GlideOptions a0(int value) {
        return (GlideOptions) super.a0(value);
    }

    @NonNull
    @Override
    public GlideOptions override(int width, int height) {
        // Width and height are passed through unchanged; no check is made here.
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @Override
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @Override
    public <Y> GlideOptions g0(@NonNull Option<Y> option, @NonNull Y value) {
        // Y ties the value's type to the option's type, so a mismatched value fails to compile.
        return (GlideOptions) super.g0(option, value);
    }

    @NonNull
    @Override
    public GlideOptions i0(@NonNull Key key) {
        return (GlideOptions) super.i0(key);
    }

    @NonNull
    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideOptions k0(boolean skipMemoryCache) {
        return (GlideOptions) super.k0(skipMemoryCache);
    }

    @NonNull
    @Override
    public GlideOptions m0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.m0(transformation);
    }

    @NonNull
    @Override
    public GlideOptions p0(boolean isTransformationRequired) {
        return (GlideOptions) super.p0(isTransformationRequired);
    }

    @NonNull
    @Override
    public GlideOptions apply(@NonNull BaseRequestOptions<?> other) {
        // Merges the other options into this one. The result stays a GlideOptions even when the
        // other is a plain RequestOptions, which GlideRequests relies on.
        return (GlideOptions) super.apply(other);
    }

    @NonNull
    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    @NonNull
    @Override
    public GlideOptions clone() {
        // The copy keeps the GlideOptions type, so chained calls on it still return GlideOptions.
        return (GlideOptions) super.clone();
    }

    @NonNull
    @Override
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @NonNull
    @Override
    public GlideOptions i(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.i(strategy);
    }

    @NonNull
    @Override
    public GlideOptions j(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.j(downsampleStrategy);
    }
}
