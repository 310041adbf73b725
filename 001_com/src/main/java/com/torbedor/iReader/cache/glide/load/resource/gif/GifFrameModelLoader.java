/*
 * Lets the image pipeline treat an already open GifDecoder as both its model and its data: the
 * loader returns a fetcher that hands back the decoder it was given. Nothing is opened, so cleanup
 * and cancel have nothing to release.
 */
package com.torbedor.iReader.cache.glide.load.resource.gif;

import com.torbedor.iReader.cache.glide.Priority;
import com.torbedor.iReader.cache.glide.load.data.DataFetcher;
import com.torbedor.iReader.cache.glide.load.model.ModelLoader;

import gifdecoder.GifDecoder;

/**
 * A model loader that directly loads and returns the given {@link GifDecoder}.
 */
class GifFrameModelLoader implements ModelLoader<GifDecoder, GifDecoder> {
    @Override
    public DataFetcher<GifDecoder> getResourceFetcher(GifDecoder model, int width, int height) {
        return new GifFrameDataFetcher(model);
    }

    private static class GifFrameDataFetcher implements DataFetcher<GifDecoder> {
        private final GifDecoder decoder;

        public GifFrameDataFetcher(GifDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public String getId() {
            // The index is read at call time, so the id follows the decoder as it advances; frame
            // 3, for example, gives "3".
            return String.valueOf(decoder.getCurrentFrameIndex());
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public GifDecoder loadData(Priority priority) {
            return decoder;
        }

        @Override
        public void cancel() {
            // Do nothing
        }
    }
}
