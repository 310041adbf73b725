/*
 * Reads an input stream fully into a byte array and closes streams, logging errors instead of
 * throwing them. readAllBytes always closes the input stream it is given, through closeQuietly, so
 * the caller cannot reuse that stream afterwards.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

import mimo_1011.strings.codec.StringDecoder;

public final class StreamUtils {
    private static final String LOG_TAG = StringDecoder.decode(new byte[]{}, "");
    public static ChangeQuickRedirect changeQuickRedirect;

    private StreamUtils() {
    }

    public static byte[] readAllBytes(InputStream inputStream) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inputStream}, null, changeQuickRedirect, true, 2897, new Class[]{InputStream.class}, byte[].class);
        if (result.isSupported) {
            return (byte[]) result.result;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (true) {
                // Reads in 8192-byte chunks until read returns 0 or less. A 20000-byte stream
                // takes reads of 8192, 8192 and 3616 bytes before -1 ends the loop.
                int read = inputStream.read(buffer, 0, 8192);
                if (read <= 0) {
                    return byteArrayOutputStream.toByteArray();
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            MimoLogger.error(LOG_TAG, StringDecoder.decode(new byte[]{}, ""), e);
            // On a read error the caller gets null, never a partial array.
            return null;
        } finally {
            closeQuietly(inputStream);
            // Closing a ByteArrayOutputStream has no effect; the data was already copied by
            // toByteArray.
            closeQuietly(byteArrayOutputStream);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (PatchProxy.proxy(new Object[]{closeable}, null, changeQuickRedirect, true, 2898, new Class[]{Closeable.class}, Void.TYPE).isSupported) {
            return;
        }
        // Null is accepted and ignored, so callers can pass streams that were never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                MimoLogger.error(LOG_TAG, StringDecoder.decode(new byte[]{}, ""), e);
            }
        }
    }
}
