/*
 * Contract for mapping a video URL to the name returned by resolve.
 */
package com.dorbetor.store;

/**
 * 解析视频地址
 */
public interface KeyGenerator {

    String resolve(String url);
}
