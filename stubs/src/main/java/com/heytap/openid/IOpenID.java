// Stand-in for the interface of the OPPO (HeyTap) open-id service (a system service, no library serves it). No id is read from
// it here: a binder found is answered with no id (empty), so the app gets none.
package com.heytap.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOpenID extends IInterface {
    String getSerID(String packageName, String signature, String type);

    abstract class Stub extends Binder implements IOpenID {
        private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenID asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOpenID) {
                return (IOpenID) local;
            }
            // Generated AIDL returns a proxy calling the service; this answers empty, never
            // calling it.
            return new NoId(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class NoId implements IOpenID {
            private final IBinder binder;

            NoId(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public String getSerID(String packageName, String signature, String type) {
                return "";
            }
        }
    }
}
