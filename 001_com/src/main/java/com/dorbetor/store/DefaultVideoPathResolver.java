/*
 * Turns a video URL into a cache name by passing it through MessageDecoder.decode and appending a
 * dot and extension when getExtension returns one.
 */
package com.dorbetor.store;

import android.text.TextUtils;

/**
 * 默认路径解析器
 */
public class DefaultVideoPathResolver implements KeyGenerator {

    @Override
    public String resolve(String url) {
        String extension = getExtension(url);
        String name = MessageDecoder.decode(url);
        if (!TextUtils.isEmpty(extension)) {
            name += "." + extension;
        }
        String key = "--path video:" + name;
        return name;
    }

    private String getExtension(String url) {
        return "";
    }
}
