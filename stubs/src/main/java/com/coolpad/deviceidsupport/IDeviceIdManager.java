// Stand-in for the interface of the Coolpad device-id service (a system service, no library serves it). No id is read from
// it here: a binder found is answered with no id (empty), so the app gets none.
package com.coolpad.deviceidsupport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDeviceIdManager extends IInterface {
    String getOAID(String packageName);

    abstract class Stub extends Binder implements IDeviceIdManager {
        private static final String DESCRIPTOR = "com.coolpad.deviceidsupport.IDeviceIdManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceIdManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceIdManager) {
                return (IDeviceIdManager) local;
            }
            // Generated AIDL returns a proxy calling the service; this answers empty, never
            // calling it.
            return new NoId(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class NoId implements IDeviceIdManager {
            private final IBinder binder;

            NoId(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public String getOAID(String packageName) {
                return "";
            }
        }
    }
}
