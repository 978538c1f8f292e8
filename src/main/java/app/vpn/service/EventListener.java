/*
 * Defines a one-method binder contract that passes transport events of any Parcelable type to a
 * listener. The Proxy writes the interface token, then the event with its class name, and sends it
 * one way. The stub's onTransact checks the token, rebuilds the event with the stub's class loader
 * and calls onEvent. asInterface returns the stub directly inside its own process.
 */
package app.vpn.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder listener of the transport's own events, each a Parcelable.
 */
public interface EventListener extends IInterface {

    void onEvent(Parcelable event) throws RemoteException;

    abstract class EventListenerStub extends Binder implements EventListener {
        static final String DESCRIPTOR = "app.vpn.service.EventListener";
        /**
         * The single call code shared by Proxy and stub.
         */
        static final int TRANSACTION_onEvent = FIRST_CALL_TRANSACTION;

        public EventListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stub itself in the same process, else a proxy; null for a null binder.
         */
        public static EventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof EventListener ? (EventListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onEvent) {
                data.enforceInterface(DESCRIPTOR);
                // The event's class must be loadable by the loader of the stub's concrete class,
                // or reading fails; a null event written by the Proxy comes back as null.
                onEvent(data.readParcelable(getClass().getClassLoader()));
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements EventListener {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(Parcelable event) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeParcelable stores the class name before the content, so the receiver
                    // can find the matching creator without knowing the type in advance.
                    data.writeParcelable(event, 0);
                    // One way: the caller does not wait for the listener and gets no result.
                    remote.transact(TRANSACTION_onEvent, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool on every path.
                    data.recycle();
                }
            }
        }
    }
}
