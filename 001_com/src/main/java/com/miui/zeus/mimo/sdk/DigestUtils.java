/*
 * Computes message digests and hashes of strings, byte arrays and files with the java.security
 * MessageDigest API and renders them as hexadecimal or URL-safe Base64 text. There are two hex
 * paths: toHex maps each byte through the HEX_DIGITS table, while digestHex and fileDigestHex
 * format the digest as a non-negative BigInteger. Failures are not thrown to callers; they end in
 * null or an empty string, mostly with a log entry under TAG. murmurHash3 is a separate
 * non-cryptographic 32-bit hash over a byte array.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utilities for digests.
 */
public final class DigestUtils {
    public static final int MAGIC = 0x83;

    private DigestUtils() {
    }

    private static final String TAG = mimo_1011.s.s.s_2.d(new byte[]{}, "");

    /**
     * Sixteen entries indexed by a nibble value from 0 to 15; byteToHex reads one entry for the
     * high nibble and one for the low nibble.
     */
    private static final String[] HEX_DIGITS = {mimo_1011.s.s.s_2.d(new byte[]{}, ""),
            mimo_1011.s.s.s_2.d(new byte[]{}, ""), mimo_1011.s.s.s_2.d(new byte[]{}, ""),
            mimo_1011.s.s.s_2.d(new byte[]{}, ""), mimo_1011.s.s.s_2.d(new byte[]{}, ""),
            mimo_1011.s.s.s_2.d(new byte[]{}, ""), mimo_1011.s.s.s_2.d(new byte[]{}, ""),
            mimo_1011.s.s.s_2.d(new byte[]{}, ""), mimo_1011.s.s.s_2.d(new byte[]{}, ""),
            mimo_1011.s.s.s_2.d(new byte[]{}, ""), mimo_1011.s.s.s_2.d(new byte[]{}, ""),
            mimo_1011.s.s.s_2.d(new byte[]{}, ""), mimo_1011.s.s.s_2.d(new byte[]{}, ""),
            mimo_1011.s.s.s_2.d(new byte[]{}, ""), mimo_1011.s.s.s_2.d(new byte[]{}, ""),
            mimo_1011.s.s.s_2.d(new byte[]{}, "")};

    /**
     * Null or empty text gives null without touching MessageDigest, as does an unavailable
     * algorithm. text.getBytes uses the platform default charset, so the same string can hash
     * differently where that charset differs.
     */
    public static final String digestString(String text) {
        String returnValue = null;
        if (!(TextUtils.isEmpty(text))) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
            digest.update(text.getBytes());
            byte[] output = digest.digest();
            returnValue = toHex(output);
        }
        return returnValue;
    }

    public static String digestHex(byte[] data) {
        String hexString = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            messageDigest.update(data);

            byte md5Bytes[] = messageDigest.digest();
            // Signum 1 makes the digest read as a non-negative number even when its first byte has
            // the high bit set.
            BigInteger number = new BigInteger(1, md5Bytes);
            hexString = String.format(mimo_1011.s.s.s_2.d(new byte[]{}, ""), number);
        } catch (Exception ex) {
            // Any failure, whether the algorithm is unavailable or the input is rejected, gives an
            // empty string, which lowercasing leaves empty.
            hexString = "";
        }
        return hexString.toLowerCase();
    }

    /**
     * Returns null for a missing file or any read or digest error. Unlike digestHex, the formatted
     * text is not lowercased.
     */
    public static String fileDigestHex(File file) {
        if (!FileUtils.fileExists(file)) {
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            MessageDigest messageDigest = MessageDigest.getInstance(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            // read returns -1 only at end of stream, so the loop stops there; a zero-length read
            // adds nothing to the digest.
            while ((len = is.read(buffer)) >= 0) {
                messageDigest.update(buffer, 0, len);
            }
            byte md5Bytes[] = messageDigest.digest();
            BigInteger number = new BigInteger(1, md5Bytes);
            String hexString = String.format(mimo_1011.s.s.s_2.d(new byte[]{}, ""), number);
            return hexString.toString();
        } catch (Exception ex) {
            MimoLogger.error(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""), ex);
        } finally {
            // The stream is closed on every path, including after an exception.
            StreamUtils.closeQuietly(is);
        }
        return null;
    }

    public static String stringDigestHex(String data) {
        // A null string is hashed as zero bytes rather than failing.
        return digestHex(null == data ? "".getBytes() : data.getBytes());
    }

    /**
     * fileDigest and fileDigest2 share the buffered helper and differ only in the algorithm name
     * they pass.
     */
    public static final String fileDigest(File file) {
        return fileDigest(file, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
    }

    public static final String fileDigest2(File file) {
        return fileDigest(file, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
    }

    /**
     * Opens the file before looking up the algorithm, so a missing file is logged and returns null
     * first. The stream is closed in finally before digest() runs; this is harmless because all
     * bytes have already been fed in by then.
     */
    private static final String fileDigest(File file, String algorithm) {
        byte buffer[] = new byte[1024];
        InputStream ins = null;
        int numRead = 0;
        try {
            ins = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            MimoLogger.error(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""), e);
            return null;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
            while ((numRead = ins.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }

        } catch (NoSuchAlgorithmException e) {
            MimoLogger.error(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""), e);
            return null;
        } catch (IOException e) {
            MimoLogger.error(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""), e);
            return null;
        } finally {
            StreamUtils.closeQuietly(ins);
        }

        return toHex(digest.digest());
    }

    /**
     * URL_SAFE puts '-' and '_' in place of '+' and '/', and NO_PADDING drops trailing '='. For
     * example, a 16-byte digest becomes 22 characters. Any exception, including one from a null
     * url, leaves the result null.
     */
    public static String base64Digest(String url) {
        String hashMD432 = null;
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            byte[] arrayOfByte = url.getBytes(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
            localMessageDigest.update(arrayOfByte);
            hashMD432 = Base64.encodeToString(localMessageDigest.digest(),
                    Base64.NO_PADDING | Base64.URL_SAFE);
        } catch (Exception e) {
            MimoLogger.error(TAG, mimo_1011.s.s.s_2.d(new byte[]{}, ""), e);
        }

        return hashMD432;
    }

    private static String toHex(byte[] data) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < data.length; ++i) {
            result.append(byteToHex(data[i]));
        }
        return result.toString();
    }

    private static String byteToHex(byte b) {
        // Bytes are signed, so negative values are shifted into 0..255. For example, -1 becomes
        // 255, giving nibbles 15 and 15, while 26 gives 1 and 10.
        int n = b;
        if (n < 0) {
            n += 256;
        }

        int highNibble = n / 16;
        int lowNibble = n % 16;
        return HEX_DIGITS[highNibble] + HEX_DIGITS[lowNibble];
    }

    /**
     * Follows the MurmurHash3 32-bit scheme: four-byte little-endian blocks are mixed into h1, the
     * one to three leftover bytes are folded in, then len and a final avalanche are applied. len
     * must not exceed key.length. The sign bit is cleared at the end, so the result lies in
     * 0..Integer.MAX_VALUE.
     */
    public static int murmurHash3(final byte[] key, int len, int seed) {
        int h1 = seed;
        final int c1 = 0xcc9e2d51;
        final int c2 = 0x1b873593;

        // len & ~3 rounds len down to a multiple of four; for len 7 the loop handles bytes 0 to 3
        // and leaves 3 tail bytes.
        for (int i = 0; i < (len & ~3); i += 4) {
            // The top byte needs no 0xff mask because shifting left by 24 discards its
            // sign-extended bits.
            int k1 = (key[i] & 0xff) | ((key[i + 1] & 0xff) << 8) | ((key[i + 2] & 0xff) << 16) | (key[i + 3] << 24);
            k1 *= c1;
            k1 = (k1 << 15) | (k1 >>> 17);
            k1 *= c2;

            h1 ^= k1;
            h1 = (h1 << 13) | (h1 >>> 19);
            h1 = h1 * 5 + 0xe6546b64;
        }

        int k1 = 0;
        // The cases fall through with no break. A tail of 3 sets byte 2, then ORs in bytes 1 and 0
        // before the shared mixing in case 1. A tail of 0 skips the block.
        switch (len & 3) {
            case 3:
                k1 = (key[(len & ~3) + 2] & 0xff) << 16;
            case 2:
                k1 |= (key[(len & ~3) + 1] & 0xff) << 8;
            case 1:
                k1 |= (key[(len & ~3)] & 0xff);
                k1 *= c1;
                k1 = (k1 << 15) | (k1 >>> 17);
                k1 *= c2;

                h1 ^= k1;
        }

        // Mixing in the length keeps inputs that differ only by trailing zero bytes apart, since
        // zero tail bytes leave k1 at zero.
        h1 ^= len;
        h1 ^= (h1 >>> 16);
        h1 *= 0x85ebca6b;
        h1 ^= (h1 >>> 13);
        h1 *= 0xc2b2ae35;
        h1 ^= (h1 >>> 16);

        return h1 & 0x7fffffff;
    }

}
