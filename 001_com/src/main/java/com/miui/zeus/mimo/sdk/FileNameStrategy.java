/*
 * Maps a URL string to another string that each implementation chooses.
 */
package com.miui.zeus.mimo.sdk;

public interface FileNameStrategy {
    String map(String url);
}
