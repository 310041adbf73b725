package com.torbedor.iReader.app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * OAID start on Huawei EMUI 9 to 10.1, where the MSA SDK's start can block the calling thread:
 * the start runs on its own thread and its result code is handed back on the main thread. The
 * steps taken are recorded (step, code) for the OAID failure reports.
 */
public final class HwOAIDFix {

    public static final HwOAIDFix INSTANCE = new HwOAIDFix();

    /** Step 3: the start was handed to the worker; step 4: it returned (code). */
    public static final int STEP_STARTED = 3;
    public static final int STEP_RETURNED = 4;

    /**
     * Guarded by the instance lock. The worker thread adds step 4 while other threads may be
     * reading the steps.
     */
    private final List<int[]> steps = new ArrayList<int[]>();

    private HwOAIDFix() {
    }

    /**
     * Each call adds one entry, so repeated starts show up as repeated pairs, e.g.
     * "3:-1,4:0,3:-1".
     */
    public synchronized void recordStep(int step, int code) {
        steps.add(new int[]{step, code});
        LOG.D("HwOAIDFix", "step " + step + ", code " + code);
    }

    /** The recorded steps as "step:code" separated by commas. */
    public synchronized String getSteps() {
        StringBuilder sb = new StringBuilder();
        for (int[] s : steps) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s[0]).append(':').append(s[1]);
        }
        return sb.toString();
    }

    /**
     * Starts the SDK off the calling thread; the callback gets its result code on the main thread.
     */
    public void initSdk(final Context context, final boolean logOn, final boolean getOaid,
                        final boolean getVaid, final boolean getAaid,
                        final IIdentifierListener listener, final Function1<Integer, Unit> callback) {
        // Falls back to the given context when there is no application context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Recorded before the thread starts, so a report still shows step 3 when the SDK call
        // never returns.
        recordStep(STEP_STARTED, -1);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    code = MdidSdkHelper.InitSdk(app, logOn, getOaid, getVaid, getAaid, listener);
                } catch (Throwable e) {
                    LOG.e(e);
                    code = -1;
                }
                recordStep(STEP_RETURNED, code);
                final int result = code;
                if (callback != null) {
                    // The callback always runs on the main thread, whichever thread called
                    // initSdk.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.invoke(result);
                        }
                    });
                }
            }
        }, "hw-oaid-init");
        // A daemon thread, so a call that stays blocked does not keep the JVM from exiting.
        t.setDaemon(true);
        t.start();
    }
}
