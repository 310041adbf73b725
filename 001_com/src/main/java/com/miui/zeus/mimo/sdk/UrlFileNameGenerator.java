/*
 * Maps a url to a cache file name: the hashed url, followed by a decoded separator and the
 * extension when the url ends in a short extension.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import mimo_1011.strings.codec.StringDecoder;

/**
 * 缓存文件命名规则：由 url 生成文件名，扩展名不超过 4 个字符时保留
 */
public class UrlFileNameGenerator implements FileNameStrategy {

    private static final int MAX_EXTENSION_LENGTH = 4;

    private String getExtension(String url) {
        String extension;
        int lastIndexOfDot = url.lastIndexOf('.');
        int lastIndexOfSlash = url.lastIndexOf('/');

        // Requires a dot after the last slash with at most 4 characters after it. For a/b.webm the
        // dot is at index 3, and 3+2+4=9 is greater than the length 8, giving webm. For a/b.mpeg4
        // the test is 9 > 9, which fails, so there is no extension.
        if (lastIndexOfDot != -1 && lastIndexOfDot > lastIndexOfSlash &&
                lastIndexOfDot + 2 + MAX_EXTENSION_LENGTH > url.length()) {

            extension = url.substring(lastIndexOfDot + 1, url.length());
        } else {
            extension = "";
        }

        return extension;
    }

    @Override
    public String map(String url) {
        String extension = getExtension(url);
        String urlMd5 = CommonUtils.hash(url);

        return !TextUtils.isEmpty(extension) ? urlMd5 + StringDecoder.decrypt(new byte[]{}, "") + extension : urlMd5;
    }
}
