/*
 * Exposes the shared image executor as a static field for notification icon loading.
 */
package com.galtedor.adsdk.comm.image;

import com.galtedor.adsdk.comm.executor.ExecutorHub;

import java.util.concurrent.Executor;

public class ExecutorHolder {

    public static final Executor executor = ExecutorHub.getImageExecutor();
}
