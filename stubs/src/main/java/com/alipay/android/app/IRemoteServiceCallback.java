// Stand-in for the Alipay app service interface (AIDL; not served by a registry): the callback the Alipay app calls back
// into. Written as AIDL would generate it; the transaction codes follow the order of the methods.
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IRemoteServiceCallback extends IInterface {
    void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

    boolean isHideLoadingScreen() throws RemoteException;

    void payEnd(boolean isSucceed, String result) throws RemoteException;

    void r03(String type, String data, Map extra) throws RemoteException;

    int getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";
        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isHideLoadingScreen = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_payEnd = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_r03 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    String cls = data.readString();
                    int pid = data.readInt();
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    startActivity(pkg, cls, pid, bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isHideLoadingScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean hide = isHideLoadingScreen();
                    reply.writeNoException();
                    reply.writeInt(hide ? 1 : 0);
                    return true;
                }
                case TRANSACTION_payEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ok = data.readInt() != 0;
                    String result = data.readString();
                    payEnd(ok, result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_r03: {
                    data.enforceInterface(DESCRIPTOR);
                    String type = data.readString();
                    String value = data.readString();
                    Map extra = data.readHashMap(getClass().getClassLoader());
                    r03(type, value, extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
