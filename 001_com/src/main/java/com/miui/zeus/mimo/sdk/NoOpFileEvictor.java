/*
 * Ignores every file passed to accept and never throws.
 */
package com.miui.zeus.mimo.sdk;

import java.io.File;
import java.io.IOException;

public class NoOpFileEvictor implements FileCallback {
    @Override
    public void accept(File file) throws IOException {
    }
}
