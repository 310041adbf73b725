/*
 * Wraps a non-null input stream and XORs each byte it reads with a fixed constant.
 * EventCacheManager reads its cache file through it when plain-text logging is off.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class XorInputStream extends InputStream {
    private InputStream source;

    public XorInputStream(InputStream source) {
        Objects.requireNonNull(source, "输入流不能为空！");
        this.source = source;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public int read() throws IOException {
        int raw = source.read();
        // -1 is checked before XORing, so end of stream passes through unchanged.
        return raw != -1 ? raw ^ 0x133a070 : raw;
    }
}
