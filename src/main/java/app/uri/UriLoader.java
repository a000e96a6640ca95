/*
 * Loads Uri models with file, android.resource or content schemes through the ContentResolver.
 * Each nested factory serves as both the Glide ModelLoaderFactory and the UriFetcherFactory. Its
 * build method returns a UriLoader holding the factory itself. On each load, UriLoader asks that
 * factory for a fresh fetcher of the matching data type: InputStream, ParcelFileDescriptor or
 * AssetFileDescriptor.
 */
package app.uri;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public class UriLoader<Data> implements ModelLoader<Uri, Data> {

    /**
     * Schemes are compared exactly as Uri.getScheme returns them; http and https fall outside this
     * set, and a Uri with no scheme is not handled.
     */
    private static final Set<String> handledSchemes = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList(
                    ContentResolver.SCHEME_FILE,
                    ContentResolver.SCHEME_ANDROID_RESOURCE,
                    ContentResolver.SCHEME_CONTENT
            )
    ));

    private final UriFetcherFactory<Data> fetcherFactory;

    /**
     * Lets each data type supply its own fetcher while UriLoader keeps the scheme check and cache
     * key in one place.
     */
    public interface UriFetcherFactory<Data> {

        /** Returns a new fetcher for loading the given Uri. */
        DataFetcher<Data> buildFetcher(Uri uri);
    }

    public UriLoader(@NonNull UriFetcherFactory<Data> fetcherFactory) {
        this.fetcherFactory = fetcherFactory;
    }

    @Override
    public LoadData<Data> buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        // The cache key is the Uri alone, so width, height and options do not change it; the
        // fetcher is new for each call and only opens the Uri when Glide runs it.
        return new LoadData<>(new ObjectKey(uri), fetcherFactory.buildFetcher(uri));
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        return handledSchemes.contains(uri.getScheme());
    }

    /** Loads {@link InputStream}s using the {@link ContentResolver} and {@link Uri}s. */
    public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream>, UriFetcherFactory<InputStream> {
        private final ContentResolver contentResolver;

        public StreamFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<InputStream> buildFetcher(Uri uri) {
            return new StreamLocalUriFetcher(contentResolver, uri);
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The MultiModelLoaderFactory is not consulted, since this factory already builds its
            // own fetchers.
            return new UriLoader<>(this);
        }

        /**
         * Nothing to release: the factory holds only the ContentResolver it was given.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    /** Loads {@link android.os.ParcelFileDescriptor}s using the {@link ContentResolver} and {@link Uri}s. */
    public static class ParcelFileDescriptorFactory
            implements ModelLoaderFactory<Uri, ParcelFileDescriptor>, UriFetcherFactory<ParcelFileDescriptor> {

        private final ContentResolver contentResolver;

        public ParcelFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri) {
            // Opens a file descriptor for the Uri through the ContentResolver when the fetch runs,
            // giving a ParcelFileDescriptor rather than a stream.
            return new FileDescriptorLocalUriFetcher(contentResolver, uri);
        }

        @NonNull
        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UriLoader<>( /*factory=*/this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    /** Loads {@link AssetFileDescriptor}s using the {@link ContentResolver} and {@link Uri}s. */
    public static final class AssetFileDescriptorFactory implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
            UriFetcherFactory<AssetFileDescriptor> {
        private final ContentResolver contentResolver;

        public AssetFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<AssetFileDescriptor> buildFetcher(Uri uri) {
            // Yields an AssetFileDescriptor, which can also mark a byte range within a larger
            // file.
            return new com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new UriLoader<>( /*factory=*/ this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
