// Stand-in for the interface of the ASUS device-id service (a system service, no library serves it). No id is read from
// it here: a binder found is answered with no id (empty), so the app gets none.
package com.asus.msa.SupplementaryDID;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDidAidlInterface extends IInterface {
    String getOAID();

    abstract class Stub extends Binder implements IDidAidlInterface {
        private static final String DESCRIPTOR = "com.asus.msa.SupplementaryDID.IDidAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDidAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDidAidlInterface) {
                return (IDidAidlInterface) local;
            }
            // Answers without a transaction, unlike a generated AIDL proxy, which asks the remote
            // service.
            return new NoId(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class NoId implements IDidAidlInterface {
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
