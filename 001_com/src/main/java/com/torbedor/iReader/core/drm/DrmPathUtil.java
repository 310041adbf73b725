package com.torbedor.iReader.core.drm;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

/**
 * Where the DRM files of a book live: one folder per book under the work folder, holding the
 * book's token ("book.token", and its raw bytes "book.tokenb"), the chapter tokens
 * ("[chapter].token"), the chapter keys ("[chapter].key") and the book's DRM info. A token file is
 * the JSON DrmTokenTask writes, with the token under "token".
 */
public class DrmPathUtil {

    private static final String TOKEN_KEY = "token";

    /**
     * Every path below builds on this folder, e.g. book 42 gives [work dir]drm/42/.
     */
    public static String getBookDrmDir(int bookId) {
        return PATH.getWorkDir() + "drm/" + bookId + "/";
    }

    /** The token of a chapter; chapter 0 holds the token of a chapter pack. */
    public static String getDrmFilePath(int bookId, int chapterId) {
        return getBookDrmDir(bookId) + chapterId + ".token";
    }

    /** The token of the whole book. */
    public static String getBookDrmFilePath(int bookId) {
        return getBookDrmDir(bookId) + "book.token";
    }

    /**
     * This method, getDrmPath, getDrmTokenPath and getTokenFilePath all name the same book.token
     * file.
     */
    public static String getDrmFilePath(int bookId) {
        return getBookDrmFilePath(bookId);
    }

    public static String getDrmPath(int bookId) {
        return getBookDrmFilePath(bookId);
    }

    public static String getDrmTokenPath(int bookId) {
        return getBookDrmFilePath(bookId);
    }

    public static String getTokenFilePath(int bookId) {
        return getBookDrmFilePath(bookId);
    }

    /** The whole book's token as the bytes the server's base64 gives. */
    public static String getBookDrmByteFilePath(int bookId) {
        return getBookDrmDir(bookId) + "book.tokenb";
    }

    /**
     * The raw bytes of a chapter token, kept beside [chapter].token.
     */
    public static String getDrmByteFilePath(int bookId, int chapterId) {
        return getBookDrmDir(bookId) + chapterId + ".tokenb";
    }

    public static String getDrmInfoPath(int bookId) {
        return getBookDrmDir(bookId) + "book.info";
    }

    /** The chapter as downloaded, before it is decrypted to its serialized epub chapter path. */
    public static String getEncryptedChapPathName(int bookId, int chapterId) {
        // The .enc file sits beside the decrypted chapter path with ".enc" added.
        return PATH.getSerializedEpubChapPathName(bookId, chapterId) + ".enc";
    }

    public static String getKeyPath(int bookId, int chapterId) {
        return getBookDrmDir(bookId) + chapterId + ".key";
    }

    public static String getKeyTempPath(int bookId, int chapterId) {
        // Sits beside the key as [chapter].key.tmp.
        return getKeyPath(bookId, chapterId) + ".tmp";
    }

    /** The folder the book's decrypted output goes to. */
    public static String getBookOutPath(int bookId) {
        return getBookDrmDir(bookId) + "out/";
    }

    /** The token of a chapter, or "" when there is none. */
    public static String getToken(int bookId, int chapterId) {
        String content = FILE.read(getDrmFilePath(bookId, chapterId));
        // A missing or empty token file gives "".
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            // Content that is not valid JSON, or has no "token", also gives "", so callers test
            // for empty rather than null.
            return new JSONObject(content).optString(TOKEN_KEY, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** The key of a chapter, or "" when there is none. */
    public static String getDrmKey(int bookId, int chapterId) {
        String key = FILE.read(getKeyPath(bookId, chapterId));
        // A null read becomes "".
        return key == null ? "" : key;
    }
}
