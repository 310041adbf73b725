/*
 * Defines a Binder IPC interface for the getUID, getUserAuth, getTorbedorUID, enbaleShowLogin,
 * authByToken and authByCode calls, plus the code that carries those calls between processes. A
 * client turns an IBinder into the interface with Stub.asInterface and gets either the local Stub
 * object or a Proxy. The Proxy writes each call's arguments into a Parcel and sends it under a
 * numbered transaction. On the serving side, Stub.onTransact reads the arguments back in the same
 * order, calls the implementation and writes the result. For the two auth calls it also writes the
 * AuthToken back, so the caller's copy is updated in place. Default is a no-op implementation.
 */
package com.torbedor.iReader.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountProvider extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IAccountProvider {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks on
         * the receiving side; both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.torbedor.iReader.account.IAccountProvider";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself. This is what lets asInterface skip the Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.torbedor.iReader.account.IAccountProvider interface,
         * generating a proxy if needed.
         */
        public static IAccountProvider asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Callers in the same process get the implementation directly; any other binder is
            // wrapped in a Proxy that marshals each call.
            if (((iin != null) && (iin instanceof IAccountProvider))) {
                return ((IAccountProvider) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Dispatches on the transaction number. Each case must read its arguments in exactly
            // the order the matching Proxy method writes them.
            switch (code) {
                // Answers a descriptor query with DESCRIPTOR without checking the interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getUID: {
                    // Rejects the call if the incoming token differs from DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getUID(_arg0);
                    // writeNoException comes before the result, matching the Proxy calling
                    // readException before it reads.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getUserAuth: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getUserAuth(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_enbaleShowLogin: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    // Booleans travel as ints, and any nonzero value reads as true.
                    _arg0 = (0 != data.readInt());
                    this.enbaleShowLogin(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_authByToken: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    com.torbedor.iReader.account.AuthToken _arg2;
                    // A leading int says whether an AuthToken follows: 0 means null, and nonzero
                    // means its fields are read through CREATOR.
                    if ((0 != data.readInt())) {
                        _arg2 = com.torbedor.iReader.account.AuthToken.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    boolean _result = this.authByToken(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    // The token is written back after the result, with the same presence flag.
                    // This lets the Proxy copy any changes the implementation made into the
                    // caller's object.
                    if ((_arg2 != null)) {
                        reply.writeInt(1);
                        _arg2.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getTorbedorUID: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getTorbedorUID(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_authByCode: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    com.torbedor.iReader.account.AuthToken _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = com.torbedor.iReader.account.AuthToken.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    boolean _result = this.authByCode(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    if ((_arg1 != null)) {
                        reply.writeInt(1);
                        _arg1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccountProvider {
            /**
             * Binder of the remote side; asBinder returns it so the Proxy can be passed on to
             * other calls.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getUID(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    // Flags 0 make this a two-way call that waits for the reply. If transact
                    // reports false and a default implementation is registered, that
                    // implementation answers the call instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUID, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUID(appId);
                    }
                    // Rethrows any exception the remote side wrote in place of writeNoException,
                    // before the result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // and exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getUserAuth(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUserAuth, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUserAuth(appId);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void enbaleShowLogin(boolean on) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((on) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_enbaleShowLogin, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().enbaleShowLogin(on);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean authByToken(String appId, boolean force, com.torbedor.iReader.account.AuthToken token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeInt(((force) ? (1) : (0)));
                    if ((token != null)) {
                        _data.writeInt(1);
                        token.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_authByToken, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().authByToken(appId, force, token);
                    }
                    _reply.readException();
                    // Reads the boolean result and then the write-back flag; when the flag is
                    // nonzero, the returned fields overwrite the caller's token in place.
                    _result = (0 != _reply.readInt());
                    if ((0 != _reply.readInt())) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getTorbedorUID(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getTorbedorUID, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getTorbedorUID(appId);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean authByCode(String appId, com.torbedor.iReader.account.AuthToken token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    if ((token != null)) {
                        _data.writeInt(1);
                        token.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_authByCode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().authByCode(appId, token);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    if ((0 != _reply.readInt())) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared fallback that every Proxy uses when transact returns false; it is set through
             * Stub.setDefaultImpl.
             */
            public static IAccountProvider sDefaultImpl;
        }

        /**
         * Transaction numbers count up from FIRST_CALL_TRANSACTION in this order. Proxy and Stub
         * must agree on them, so inserting or reordering a method changes which method a code
         * reaches.
         */
        static final int TRANSACTION_getUID = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getUserAuth = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_enbaleShowLogin = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_authByToken = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getTorbedorUID = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_authByCode = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Only the first non-null implementation is kept. Later calls, or a null argument, return
         * false and leave the stored one unchanged.
         */
        public static boolean setDefaultImpl(IAccountProvider impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAccountProvider getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public String getUID(String appId) throws RemoteException;

    public String getUserAuth(String appId) throws RemoteException;

    public void enbaleShowLogin(boolean on) throws RemoteException;

    public boolean authByToken(String appId, boolean force, com.torbedor.iReader.account.AuthToken token) throws RemoteException;

    public String getTorbedorUID(String appId) throws RemoteException;

    public boolean authByCode(String appId, com.torbedor.iReader.account.AuthToken token) throws RemoteException;

    /**
     * Queries return null, auth calls return false, enbaleShowLogin does nothing, and asBinder
     * returns null, so this object has no Binder behind it.
     */
    class Default implements IAccountProvider {
        @Override
        public String getUID(String appId) throws RemoteException {
            return null;
        }

        @Override
        public String getUserAuth(String appId) throws RemoteException {
            return null;
        }

        @Override
        public void enbaleShowLogin(boolean on) throws RemoteException {

        }

        @Override
        public boolean authByToken(String appId, boolean force, com.torbedor.iReader.account.AuthToken token) throws RemoteException {
            return false;
        }

        @Override
        public String getTorbedorUID(String appId) throws RemoteException {
            return null;
        }

        @Override
        public boolean authByCode(String appId, com.torbedor.iReader.account.AuthToken token) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
