// Stand-in for the Volcengine TTVideoEngine (not served by a registry): the video engine. It decodes nothing here: options
// are kept and a release only marks it released; there are no preload tasks to cancel.
package com.ss.ttvideoengine;

import android.util.SparseIntArray;

public class TTVideoEngine implements TTVideoEngineInterface {
    private final SparseIntArray intOptions = new SparseIntArray();
    private volatile boolean released;

    public void setIntOption(int key, int value) {
        intOptions.put(key, value);
    }

    @Override
    public void release() {
        released = true;
    }

    public void releaseAsync() {
        release();
    }

    public static void cancelAllPreloadTasks() {
    }
}
