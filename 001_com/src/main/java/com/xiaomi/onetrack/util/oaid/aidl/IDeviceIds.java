/*
 * Binder contract for a remote service that exposes device identifiers: the OAID, the VAID, a
 * per-package OAID, the AAID and a support flag. Stub.asInterface returns a same-process
 * IDeviceIds when the binder holds one, and otherwise wraps the binder in Proxy2. Proxy2 and
 * Stub.onTransact share one wire format: codes 1 to 5 map to getOaid, getVaid, isSupported,
 * getOaidForPackage and getAaid; every request starts with the interface token, and the
 * package-name methods add one string. The proxy absorbs failures, returning null for strings and
 * false for isSupported.
 */
package com.xiaomi.onetrack.util.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import mimo_1011.strings.codec.StringDecoder;

public interface IDeviceIds extends IInterface {

    /**
     * Server side: a concrete subclass supplies the five methods, and onTransact unpacks incoming
     * calls into them.
     */
    abstract class Stub extends Binder implements IDeviceIds {
        // 跟据Binder对象，获取IDeviceIds对象
        public static IDeviceIds asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy.
            if (binder == null) {
                return null;
            }
            //尝试在当前进程中查询接口
            IInterface iin = binder.queryLocalInterface(StringDecoder.decode(new byte[]{}, ""));
            // An object from the same process is used directly, with no parceling.
            if (iin != null && iin instanceof IDeviceIds) {
                return (IDeviceIds) iin;
            }
            // A binder from another process is wrapped, so every call becomes a transact.
            return new Proxy2(binder);
        }

        // 按事务码分发远程调用
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = StringDecoder.decode(new byte[]{}, "");
            switch (code) {
                // Answers the standard descriptor query by writing the descriptor, without calling
                // enforceInterface.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case 1: {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from descriptor, so the proxy must write the same token first.
                    data.enforceInterface(descriptor);
                    String _result = getOaid();
                    // writeNoException comes before the result so the proxy's readException finds
                    // no error header and then reads the value.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 2: {
                    data.enforceInterface(descriptor);
                    String _result = getVaid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 3: {
                    data.enforceInterface(descriptor);
                    // The boolean travels as an int, 1 or 0, and the proxy reads any non-zero
                    // value as true.
                    int _result = isSupported() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 4: {
                    data.enforceInterface(descriptor);
                    // The argument order must match the proxy: the token first, then the package
                    // name.
                    String _result = getOaidForPackage(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 5: {
                    data.enforceInterface(descriptor);
                    String _result = getAaid(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /*** 代理类，代理目标进程的IDeviceIds接口*/
        public static class Proxy2 implements IDeviceIds {

            /**
             * The binder of the service process; every proxy method sends through it.
             */
            private IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public String getOaid() {
                // Parcels come from a pool, and the finally block recycles both whether or not
                // transact fails.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
                    // Flag 0 makes a blocking call that waits for the reply.
                    remote.transact(1, _data, _reply, 0);
                    // readException rethrows an error the service wrote; it is caught here and
                    // printed, so the caller gets null.
                    _reply.readException();
                    _result = _reply.readString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getVaid() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSupported() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Starts as false so any Throwable, errors included, leaves the result false.
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as supported.
                    _result = 0 != _reply.readInt();
                } catch (Throwable ex) {
                    // 查询失败时返回false
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getOaidForPackage(String packageName) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
                    // The package name follows the token, matching the readString in onTransact
                    // code 4.
                    _data.writeString(packageName);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getAaid(String packageName) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
                    // Same layout as getOaidForPackage, but with code 5, which onTransact routes
                    // to getAaid.
                    _data.writeString(packageName);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    boolean isSupported();

    String getOaid();

    String getVaid();

    String getOaidForPackage(String packageName);

    String getAaid(String packageName);
}
