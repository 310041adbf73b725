/*
 * One-time setup entry: init creates the single instance on its first call, and the constructor
 * posts an InitTask, given that instance and the application context, to TaskExecutor; later calls
 * do nothing.
 */
package com.xiaomi.onetrack.context;

import android.content.Context;

import com.xiaomi.onetrack.async.TaskExecutor;

import mimo_1011.strings.codec.StringDecoder;

public class TrackInitializer {

    private static TrackInitializer instance;

    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    private TrackInitializer(Context context) {
        // The posted task gets the application context, not the one passed in; a null context
        // throws here.
        Context appContext = context.getApplicationContext();
        TaskExecutor.post(new InitTask(this, appContext));
    }

    /**
     * init just entrance not implementation.
     *
     * @param context must not null
     */
    public static void init(Context context) {
        if (null == instance) {
            instance = new TrackInitializer(context);
        }
    }
}
