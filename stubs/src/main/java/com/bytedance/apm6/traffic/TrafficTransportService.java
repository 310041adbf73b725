// Stand-in for the bytedance APM SDK (not served by a registry): the traffic-collection service of the main process.
// It offers no binder, so a bind to it never connects.
package com.bytedance.apm6.traffic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TrafficTransportService extends Service {
    public static int a;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
