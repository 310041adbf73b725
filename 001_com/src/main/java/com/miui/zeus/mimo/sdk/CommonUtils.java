/*
 * Static helpers for checking byte-range arguments, URL encoding and decoding, looking up a MIME
 * type from a file path, closing quietly, hashing strings with a digest and printing short
 * previews of byte arrays. The methods share no state. hash relies on the private formatBytes to
 * turn digest bytes into text. Every charset, algorithm, format and message string comes from
 * StringDecoder.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import mimo_1011.strings.codec.StringDecoder;

public class CommonUtils {

    public static final int BUFFER_SIZE = 8 * 1024;
    public static final String tag = StringDecoder.decode(new byte[]{}, "");

    /**
     * Fails through CacheTrace when buffer is null, when pos is negative, or when length lies
     * outside 0..buffer.length.
     */
    public static void checkBounds(byte[] buffer, long pos, int length) {
        CacheTrace.checkNotNull(buffer, StringDecoder.decode(new byte[]{}, ""));
        CacheTrace.checkArgument(pos >= 0, StringDecoder.decode(new byte[]{}, ""));
        CacheTrace.checkArgument(length >= 0 && length <= buffer.length, StringDecoder.decode(new byte[]{}, ""));
    }
    // 对字符串进行URL解码
    public static String urlDecode(String url) {
        // The checked UnsupportedEncodingException is rethrown as a RuntimeException, so callers
        // need no try block.
        try {
            return URLDecoder.decode(url, StringDecoder.decode(new byte[]{}, ""));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(StringDecoder.decode(new byte[]{}, ""), e);
        }
    }
    // 对字符串进行URL编码
    public static String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, StringDecoder.decode(new byte[]{}, ""));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    public static String getMimeType(String filePath) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
        // An empty extension, such as a path with no dot, returns null without querying the map.
        // An extension the map does not know also yields null.
        String mimeType = TextUtils.isEmpty(ext) ? null : mimeTypeMap.getMimeTypeFromExtension(ext);
        return mimeType;
    }

    private static String formatBytes(final byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        // Appends one formatted piece per digest byte. An empty array gives an empty string.
        for (byte aByte : bytes) {
            sb.append(String.format(StringDecoder.decode(new byte[]{}, ""), aByte));
        }
        return sb.toString();
    }

    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close is swallowed, not just IOException. A null argument is
                // ignored.
                closeable.close();
            } catch (Exception e) {
                // Do nothing.
            }
        }
    }

    public static String hash(final String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
            // getBytes uses the platform default charset. A null key throws NullPointerException
            // here.
            byte[] bytes = digest.digest(key.getBytes());
            return formatBytes(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final int MAX_PREVIEW_BYTES = 16;

    public static String toPreview(final byte[] buffer, final int length) {
        // Clamps length into 0..16. Length 40 copies 16 bytes, and length -3 copies none and
        // prints "[]". If buffer is shorter than the clamped count, the copy is padded with zero
        // bytes.
        int commandLength = Math.min(MAX_PREVIEW_BYTES, Math.max(length, 0));
        String hex = Arrays.toString(Arrays.copyOfRange(buffer, 0, commandLength));
        if (commandLength < length) {
            // Runs only when bytes were cut off. The closing bracket is dropped and a decoded
            // suffix is added, so length 20 shows 16 values followed by that suffix.
            hex = hex.substring(0, hex.length() - 1) + StringDecoder.decode(new byte[]{}, "");
        }
        return hex;
    }

}
