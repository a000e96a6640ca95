/*
 * Lets Glide fetch http and https Uri models by turning each into a GlideUrl and handing it to a
 * GlideUrl loader that Factory obtains from the MultiModelLoaderFactory.
 */
package app.uri;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {
    private static final Set<String> handledSchemes = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList("http","https")));
    private final ModelLoader<GlideUrl, Data> delegate;

    public HttpUriLoader(ModelLoader<GlideUrl, Data> delegate) {
        this.delegate = delegate;
    }

    @Override
    public LoadData<Data> buildLoadData(@NonNull Uri model, int width, int height, Options options) {
        // The whole Uri string, query included, becomes the URL; width, height and options pass to
        // the delegate untouched.
        GlideUrl url = new GlideUrl(model.toString());
        return delegate.buildLoadData(url, width, height, options);
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Matching is exact: a null scheme, as in a relative Uri, gives false, and an upper-case
        // HTTP scheme also gives false.
        return handledSchemes.contains(uri.getScheme());
    }

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new HttpUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {}
    }
}
