package com.xiaomi.onetrack.util.oaid.aidl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IDeviceIdsTest {

    @Test
    public void proxySendsThePackageNameToTheService() {
        IDeviceIds.Stub service = new IDeviceIds.Stub() {
            public boolean isSupported() { return true; }
            public String getOaid() { return ""; }
            public String getVaid() { return ""; }
            public String getOaidForPackage(String packageName) { return "oaid:" + packageName; }
            public String getAaid(String packageName) { return "aaid:" + packageName; }
            public android.os.IBinder asBinder() { return this; }
        };
        IDeviceIds proxy = new IDeviceIds.Stub.Proxy2(service);
        assertEquals("oaid:com.example.app", proxy.getOaidForPackage("com.example.app"));
        assertEquals("aaid:com.example.app", proxy.getAaid("com.example.app"));
    }
}
