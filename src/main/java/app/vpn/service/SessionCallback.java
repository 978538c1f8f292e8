/*
 * Defines the two-call binder contract that tells a caller how a start or a config update ended,
 * with a Binder stub for the receiving side and a Proxy for the sending side. A sender gets the
 * Proxy from asInterface and calls onComplete on success or onError with the event. The Proxy
 * parcels the interface token and any event and sends them one way. The stub's onTransact checks
 * the token, rebuilds the event with its CREATOR and calls the matching abstract method.
 */
package app.vpn.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a start or a config update: the service ends it with onComplete or onError.
 */
public interface SessionCallback extends IInterface {

    void onError(VpnStateEvent event) throws RemoteException;

    void onComplete() throws RemoteException;

    abstract class SessionCallbackStub extends Binder implements SessionCallback {
        static final String DESCRIPTOR = "app.vpn.service.SessionCallback";
        /**
         * Both sides must use this numbering, with onError as the first call code and onComplete
         * the next; a mismatch runs the wrong callback.
         */
        static final int TRANSACTION_onError = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onComplete = FIRST_CALL_TRANSACTION + 1;

        public SessionCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stub itself in the same process, else a proxy; null for a null binder.
         */
        public static SessionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A stub in this process is returned as itself, so its methods run directly; a binder
            // from another process is wrapped in a Proxy.
            return local instanceof SessionCallback ? (SessionCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onError) {
                // Verifies the descriptor written by the Proxy before the event is read; a foreign
                // parcel throws a SecurityException.
                data.enforceInterface(DESCRIPTOR);
                onError(VpnStateEvent.CREATOR.createFromParcel(data));
                return true;
            }
            if (code == TRANSACTION_onComplete) {
                data.enforceInterface(DESCRIPTOR);
                onComplete();
                return true;
            }
            // Codes other than the two above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements SessionCallback {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onError(VpnStateEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written without a null marker to match the stub's direct CREATOR read;
                    // passing a null event fails here.
                    event.writeToParcel(data, 0);
                    // One way: transact returns at once with no reply, so an exception in the
                    // receiver's onError is not seen by this caller.
                    remote.transact(TRANSACTION_onError, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onComplete, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally releases the pooled parcel even if transact throws.
                    data.recycle();
                }
            }
        }
    }
}
