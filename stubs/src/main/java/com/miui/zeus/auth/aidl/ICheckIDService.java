// Stand-in for the Xiaomi system ad service interfaces (AIDL; not served by a registry): the id-check service of the system.
// Written as AIDL would generate it; the transaction codes follow the order of the methods.
package com.miui.zeus.auth.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICheckIDService extends IInterface {
    void checkID(String id, ICheckListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ICheckIDService {
        static final String DESCRIPTOR = "com.miui.zeus.auth.aidl.ICheckIDService";
        static final int TRANSACTION_checkID = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICheckIDService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICheckIDService) {
                return (ICheckIDService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_checkID) {
                data.enforceInterface(DESCRIPTOR);
                String id = data.readString();
                ICheckListener listener = ICheckListener.Stub.asInterface(data.readStrongBinder());
                checkID(id, listener);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICheckIDService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void checkID(String id, ICheckListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_checkID, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
