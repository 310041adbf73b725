package com.torbedor.iReader.cache;

import android.content.Context;

import com.torbedor.iReader.cache.glide.load.data.DataFetcher;
import com.torbedor.iReader.cache.glide.load.model.GenericLoaderFactory;
import com.torbedor.iReader.cache.glide.load.model.GlideUrl;
import com.torbedor.iReader.cache.glide.load.model.ModelLoader;
import com.torbedor.iReader.cache.glide.load.model.ModelLoaderFactory;
import com.torbedor.iReader.reject.VersionCode;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * A simple model loader for fetching media over http/https using OkHttp.
 */
@VersionCode(710000)
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient okHttpClient;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.okHttpClient = client;
    }

    /**
     * The width and height are not used. Every fetcher shares this loader's client.
     */
    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new OkHttpDataFetcher(okHttpClient, model);
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * volatile makes the double-checked locking below publish a fully constructed client to
         * other threads.
         */
        private static volatile OkHttpClient defaultClient;

        private OkHttpClient client;

        /**
         * Returns a singleton OkHttpClient.
         */
        private static OkHttpClient getSharedClient() {
            // The client is created once, on first use, and reused by every factory built with the
            // no-argument constructor.
            if (defaultClient == null) {
                synchronized (OkHttpUrlLoaderFactory.class) {
                    if (defaultClient == null) {
                        defaultClient = OkHttpClientProvider.createDefaultClient();
                    }
                }
            }
            return defaultClient;
        }

        /**
         * Constructor for a new Factory that uses the shared default client.
         */
        public OkHttpUrlLoaderFactory() {
            this(getSharedClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client the client used for requests.
         */
        public OkHttpUrlLoaderFactory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Each loader built by this factory shares the same client instead of creating its
            // own.
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }
}
