package com.torbedor.net;

/** One entry of the response cache. */
public interface ICacheFile {
    boolean delete();

    boolean exists();

    long getLastModifyTime();

    String load();

    boolean save(String content);

    void close();
}
