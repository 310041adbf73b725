package com.xiaomi.onetrack.util.oaid.aidl;

import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IOaidTrackingTest {

    @Test
    public void limitFlagComesFromItsOwnTransaction() {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("oaid-1");
                } else {
                    reply.writeInt(1);
                }
                return true;
            }
        };
        assertTrue(new IOaidTracking.Proxy2(service).isOaidTrackLimited());
    }
}
