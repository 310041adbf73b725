/*
 * Runs subclass work through a final run method that calls execute and catches anything it throws,
 * logging it under the stored tag with the description formatted into the message, so failures
 * never leave the calling thread or executor.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.StringUtils;

import com.xiaomi.onetrack.util.OneTrackLogger;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import mimo_1011.strings.codec.StringDecoder;

public abstract class LoggingTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    
    private String    tag;
    private String    description;
    private boolean reportErrors;
    
    public LoggingTask(String tag, String description) {
        // Delegates to the three-argument constructor with reportErrors set to false.
        this(tag, description, false);
    }

    @Override
    public final void run() {
        // When the patch proxy reports the call supported, the whole body is skipped and execute
        // never runs.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2877, new Class[0], Void.TYPE).isSupported) {
            try {
                execute();
            } catch (Throwable t) {
                // Catching Throwable rather than Exception also stops Errors, so a failing task
                // cannot end the worker thread running it.
                OneTrackLogger.error(this.tag, String.format(StringDecoder.decode(new byte[]{}, ""), new Object[]{this.description}), t);
            }
        }
    }

    public LoggingTask(String tag, String description, boolean reportErrors) {
        this.tag = StringUtils.nullToEmpty(tag);
        this.description = StringUtils.nullToEmpty(description);
        this.reportErrors = reportErrors;
    }

    public abstract void execute() throws Exception;
}
