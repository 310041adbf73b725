/*
 * Client-only Binder interface with one call: Proxy2.getOaid sends transaction 3 with only the
 * interface token, reads back a string, and returns null if the call throws.
 */
package com.xiaomi.onetrack.util.oaid.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import mimo_1011.strings.codec.StringDecoder;

public interface IOaidGetter extends IInterface {
    String getOaid();

    /**
     * 代理类，代理目标进程的IOaidGetter接口
     */
    final class Proxy2 implements IOaidGetter {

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
                remote.transact(3, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readString();
            } catch (Throwable rex) {
                rex.printStackTrace();
            }
            // Recycling comes after the catch rather than in finally; because the catch takes any
            // Throwable, it still runs after a failure.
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
    }
}
