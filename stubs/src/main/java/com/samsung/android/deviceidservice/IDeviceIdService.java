// Stand-in for the interface of the Samsung device-id service (a system service, no library serves it). No id is read from
// it here: a binder found is answered with no id (empty), so the app gets none.
package com.samsung.android.deviceidservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDeviceIdService extends IInterface {
    String getOAID();

    abstract class Stub extends Binder implements IDeviceIdService {
        private static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceIdService) {
                return (IDeviceIdService) local;
            }
            // Unlike an AIDL proxy, NoId never transacts, so the service is never asked.
            return new NoId(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class NoId implements IDeviceIdService {
            private final IBinder binder;

            NoId(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public String getOAID() {
                return "";
            }
        }
    }
}
