/*
 * Defines a one-method binder contract that delivers text messages to a listener, possibly in
 * another process. The Proxy writes the interface token and the message and sends them one way.
 * The stub's onTransact checks the token, reads the string back and calls the listener's
 * onMessage. asInterface gives the stub itself when it lives in the same process.
 */
package app.vpn.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of the messages the VPN server sends to the client through the tunnel.
 */
public interface ClientCallback extends IInterface {

    void onMessage(String message) throws RemoteException;

    abstract class ClientCallbackStub extends Binder implements ClientCallback {
        static final String DESCRIPTOR = "app.vpn.service.ClientCallback";
        /**
         * The only call code; anything else falls through to Binder's default handling.
         */
        static final int TRANSACTION_onMessage = FIRST_CALL_TRANSACTION;

        public ClientCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stub itself in the same process, else a proxy; null for a null binder.
         */
        public static ClientCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ClientCallback ? (ClientCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onMessage) {
                // Rejects parcels whose leading token is not this interface's descriptor before
                // any payload is read.
                data.enforceInterface(DESCRIPTOR);
                // A null message written by the Proxy is read back as null, so onMessage must
                // accept null.
                onMessage(data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements ClientCallback {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMessage(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    // The call is one way: transact does not block on the listener and gets no
                    // reply, so reply stays null.
                    remote.transact(TRANSACTION_onMessage, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled parcel even when transact throws a
                    // RemoteException.
                    data.recycle();
                }
            }
        }
    }
}
