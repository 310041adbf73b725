package sdk.core.ipc.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Carries traffic events from a sub process to the collecting service of the main process, over
 * a binder (written as aidl would generate it).
 */
public interface ITrafficTransport extends IInterface {

    /** Sends one event. */
    void send(String eventName) throws RemoteException;

    /** Sends one event, saying whether it was already processed. */
    void sendWithFlag(String eventName, boolean processed) throws RemoteException;

    /** The service side; the main process returns one from onBind. */
    abstract class Stub extends Binder implements ITrafficTransport {
        /**
         * Both ends must agree on these codes and on the descriptor, so renumbering them breaks
         * any proxy that was built against the old numbers.
         */
        private static final String DESCRIPTOR = "sdk.core.ipc.transport.ITrafficTransport";
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendWithFlag = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it, and a
            // caller in the same process then skips parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, a proxy otherwise; null for a null binder. */
        public static ITrafficTransport asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITrafficTransport) {
                return (ITrafficTransport) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the binder's own query for the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_send:
                    // Rejects a parcel whose leading token is not this descriptor; the proxy
                    // writes that token first.
                    data.enforceInterface(DESCRIPTOR);
                    send(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendWithFlag:
                    data.enforceInterface(DESCRIPTOR);
                    // Values must be read in the order the proxy wrote them: the string first,
                    // then the int.
                    String eventName = data.readString();
                    // The boolean travels as an int, and any nonzero value reads as true.
                    boolean processed = data.readInt() != 0;
                    sendWithFlag(eventName, processed);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ITrafficTransport {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(String eventName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventName);
                    remote.transact(TRANSACTION_send, data, reply, 0);
                    // Rethrows on this side an exception the service wrote back; writeNoException
                    // marks a success.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendWithFlag(String eventName, boolean processed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeInt(processed ? 1 : 0);
                    remote.transact(TRANSACTION_sendWithFlag, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
