// Stand-in for the interface of the device-id service of some ROMs (a system service, no library serves it). No id is read from
// it here: a binder found is answered with no id (empty), so the app gets none.
package com.android.creator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IdsSupplier extends IInterface {
    String getOAID();

    abstract class Stub extends Binder implements IdsSupplier {
        private static final String DESCRIPTOR = "com.android.creator.IdsSupplier";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IdsSupplier asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IdsSupplier) {
                return (IdsSupplier) local;
            }
            return new NoId(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class NoId implements IdsSupplier {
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
