/*
 * Computes message digests of strings and byte arrays and renders them as hex text. String inputs
 * become bytes through encodeString, using a decoded charset name. The bytes then go to one of
 * three digest instances that getDigest builds from decoded algorithm names. toHexString turns
 * each digest byte into two characters through a sixteen-entry digit table, while digestToHex
 * formats through BigInteger and catches its own errors.
 */
package com.xiaomi.onetrack.crypto;

import android.text.TextUtils;

import com.xiaomi.onetrack.util.OneTrackLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mimo_1011.strings.codec.StringDecoder;

/**
 * One-way hashing helpers with hex encoding of the results.
 */
public class DigestUtils {
    private static final String tag = StringDecoder.decode(new byte[]{}, "");
    private static final char[] lowerHexChars = {};
    private static final char[] upperHexChars = {0x30, 0x31, 0x32, 0x33,
            0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46};

    /**
     * Rethrows the checked NoSuchAlgorithmException as an unchecked RuntimeException carrying only
     * its message, so callers need no throws clause.
     */
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * A null content makes encodeString return null, and that null is passed to the digest as is.
     */
    public static byte[] digestString(String content) {
        return hashBytesFirst(
                encodeString(content, StringDecoder.decode(new byte[]{}, "")));
    }

    public static String digestStringHex(String content) {
        return toHexString(digestString(content), true);
    }

    public static String hashStringHexChained(String content) {
        return toHexString(digestWithDefault(content), true);
    }

    public static String hashStringHex(String content) {
        return toHexString(doubleDigest(content), true);
    }

    public static byte[] doubleDigest(String content) {
        return hashBytesSecond(
                encodeString(content, StringDecoder.decode(new byte[]{}, "")));
    }

    public static byte[] digestWithDefault(String content) {
        return defaultDigest().digest(
                encodeString(content, StringDecoder.decode(new byte[]{}, "")));
    }

    /**
     * Null or empty text returns an empty string early. Otherwise getBytes() without a charset
     * argument uses the platform default, not the decoded charset name that the other string
     * methods pass.
     */
    public static String hashText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return digestToHex(text.getBytes());
    }

    public static String digestBytesHex(byte[] bytes) {
        return toHexString(hashBytesFirst(bytes), true);
    }

    private static MessageDigest defaultDigest() {
        return getDigest(StringDecoder.decode(new byte[]{}, ""));
    }

    public static String hashBytesSecondHex(byte[] bytes) {
        return toHexString(hashBytesSecond(bytes), true);
    }

    // 数据指纹
    public static String digestToHex(byte[] plainBytes) {
        // Stays empty when plainBytes is null or any step throws, so those cases return an empty
        // string, never null.
        String result = "";
        if (plainBytes != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode(
                        new byte[]{}, ""));
                messageDigest.update(plainBytes);
                // Signum 1 reads the digest as a non-negative number, so a first byte of 0x80 or
                // above adds no minus sign.
                BigInteger bigInt = new BigInteger(1, messageDigest.digest());
                // BigInteger keeps no leading zero bytes, so any padding has to come from the
                // decoded format pattern.
                result = String.format(
                        StringDecoder.decode(new byte[]{}, ""), bigInt);
            } catch (Exception e) {
                OneTrackLogger.error(tag, StringDecoder.decode(new byte[]{},
                        "") + e);
            }
        }
        return result.toLowerCase();
    }

    private static MessageDigest firstDigest() {
        return getDigest(StringDecoder.decode(new byte[]{}, ""));
    }

    private static MessageDigest secondDigest() {
        return getDigest(StringDecoder.decode(new byte[]{}, ""));
    }

    public static byte[] hashBytesSecond(byte[] content) {
        return secondDigest().digest(content);
    }

    public static byte[] hashBytesFirst(byte[] bytes) {
        return firstDigest().digest(bytes);
    }

    public static String toHexString(byte[] data, boolean toLowerCase) {
        return new String(encodeHex(data, toLowerCase ? lowerHexChars : upperHexChars));
    }

    private static char[] encodeHex(byte[] data, char[] toDigits) {
        int l = data.length;
        // Two output characters per input byte, so a 16-byte digest yields 32 characters.
        char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the unsigned shift keeps both indexes in 0 to 15 even for negative
            // bytes: byte 0xA7 (-89) gives index 10 here and 7 on the next line.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    /**
     * Null text and an unsupported charset name both return null, so the caller cannot tell the
     * two apart from the result.
     */
    private static byte[] encodeString(String text, String charset) {
        if (text == null) {
            return null;
        }
        byte[] target = null;
        try {
            target = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // an unsupported charset yields null
        }
        return target;
    }
}
