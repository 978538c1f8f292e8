/*
 * Defines a one-method binder contract that reports the tunnel's received and sent byte counts to
 * a listener. The Proxy writes the interface token and the two longs and sends them one way. The
 * stub's onTransact checks the token, reads the longs back in the same order and calls
 * onTrafficUpdate. asInterface returns the stub itself in its own process and a Proxy otherwise.
 */
package app.vpn.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of the tunnel's traffic: bytes received, then bytes sent.
 */
public interface StatusListener extends IInterface {

    void onTrafficUpdate(long bytesRx, long bytesTx) throws RemoteException;

    abstract class StatusListenerStub extends Binder implements StatusListener {
        static final String DESCRIPTOR = "app.vpn.service.StatusListener";
        /**
         * The only call code; Proxy and stub must both use it.
         */
        static final int TRANSACTION_onTrafficUpdate = FIRST_CALL_TRANSACTION;

        public StatusListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stub itself in the same process, else a proxy; null for a null binder.
         */
        public static StatusListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the listener is called directly, so the counts are never
            // parceled.
            return local instanceof StatusListener ? (StatusListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onTrafficUpdate) {
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the first long read becomes bytesRx
                // and the second bytesTx, matching the write order; swapping the writes would swap
                // the two counts.
                onTrafficUpdate(data.readLong(), data.readLong());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements StatusListener {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTrafficUpdate(long bytesRx, long bytesTx) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Received bytes go first, then sent bytes, the order the stub reads them.
                    data.writeLong(bytesRx);
                    data.writeLong(bytesTx);
                    // One way: a slow listener does not hold up the caller, and no reply is
                    // returned.
                    remote.transact(TRANSACTION_onTrafficUpdate, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
