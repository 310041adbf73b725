/*
 * Receives the result of a video cache load: the cached file, or a failure.
 */
package com.galtedor.adsdk.videocache;

import java.io.File;

public interface CacheCallback {

    void onSuccess(File diskFile);

    void onFail();
}
