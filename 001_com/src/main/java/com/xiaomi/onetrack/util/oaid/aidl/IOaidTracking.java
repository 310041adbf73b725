/*
 * Client-only Binder interface for a remote OAID service. Proxy2.getOaid sends transaction 1 and
 * returns the string reply, and isOaidTrackLimited sends transaction 2 and reads an int reply.
 * Both send only the interface token; a failed getOaid returns null, and a failed
 * isOaidTrackLimited returns false.
 */
package com.xiaomi.onetrack.util.oaid.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import mimo_1011.strings.codec.StringDecoder;

public interface IOaidTracking extends IInterface {

    String getOaid();

    boolean isOaidTrackLimited();

    /**
     * 代理类，代理目标进程的IOaidTracking接口
     */
    final class Proxy2 implements IOaidTracking {

        private IBinder remote;

        public Proxy2(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public String getOaid() {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            String _result = null;
            try {
                _data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
                remote.transact(1, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readString();
            } catch (Throwable rex) {
                rex.printStackTrace();
            }
            // Recycled after the catch; because the catch takes any Throwable, this line runs on
            // failure too.
            _data.recycle();
            _reply.recycle();
            return _result;
        }

        // 返回Binder对象
        @Override
        public IBinder asBinder() {
            // Returns the wrapped binder.
            return remote;
        }

        @Override
        public boolean isOaidTrackLimited() {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            boolean isLimited = false;
            try {
                _data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
                remote.transact(2, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readInt();
                // Any non-zero reply means limited: 1 or -1 gives true, and 0 gives false.
                if (_result != 0) {
                    isLimited = true;
                }
            } catch (Throwable rex) {
                // 查询失败时返回false
            } finally {
                _data.recycle();
                _reply.recycle();
            }
            return isLimited;
        }
    }
}
