/*
 * Callback reporting a file result with its url and status, or a failure.
 */
package com.miui.zeus.mimo.sdk;

import java.io.File;

public interface FileResultListener {
    void onSuccess(File file, String url, int videoSaveStatus);
    void onFailure(Throwable t);
}
