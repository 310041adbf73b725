package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miui.zeus.auth.aidl.ICheckListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceFutureTest {

    @Test
    public void fetchReturnsWhenTheConnectedServiceCannotBeResolved() throws Exception {
        AtomicInteger failure = new AtomicInteger();
        ICheckListener listener = new ICheckListener.Stub() {
            @Override
            public void onFailure(String msg, int code) {
                failure.set(code);
            }
        };
        Thread caller = new Thread(() -> IdChecker.checkSync(RuntimeEnvironment.getApplication(), "id", listener));
        caller.setDaemon(true);
        caller.start();
        long deadline = System.currentTimeMillis() + 5000;
        while (caller.isAlive() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(IdChecker.ERROR_UNKNOWN, failure.get());
    }
}
