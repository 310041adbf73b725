package com.ap.android.trunk.sdk.dynamic;

/**
 * Where a module load stands: not started, fetching the file, checking it, or finished
 * (successfully or not).
 */
public enum ModuleState {
    /**
     * Goes IDLE, DOWNLOADING, VERIFYING, DONE; a failure can jump straight to DONE.
     */
    IDLE, DOWNLOADING, VERIFYING, DONE
}
