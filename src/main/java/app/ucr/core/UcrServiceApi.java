/*
 * Binder interface with one call, sendCommand, split into a server-side stub and a client-side
 * proxy. The stub registers under a fixed descriptor and decodes incoming transactions into
 * sendCommand. The proxy encodes the same call into a parcel and sends it through a remote binder.
 * Both sides must agree on the descriptor and on the parcel layout.
 */
package app.ucr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UcrServiceApi extends IInterface {

    void sendCommand(String command, Bundle settings) throws RemoteException;

    abstract class UcrServiceStub extends Binder implements UcrServiceApi {

        public UcrServiceStub() {
            // Registering the descriptor lets queryLocalInterface return this object within the
            // same process, which skips parceling.
            attachInterface(this, "com.northghost.ucr.IUCRService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code) {
                // Answers the standard descriptor query so callers can check which interface the
                // binder speaks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.northghost.ucr.IUCRService");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    // Rejects a parcel whose interface token does not match, before any field is
                    // read.
                    data.enforceInterface("com.northghost.ucr.IUCRService");
                    final String param = data.readString();
                    Bundle arg;
                    // An int flag comes before the bundle: nonzero means a bundle follows, and
                    // zero means null.
                    if (0 != data.readInt()) {
                        arg = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg = null;
                    }
                    this.sendCommand(param, arg);
                    // Written only after sendCommand returns, so the proxy's readException sees
                    // success. An exception from sendCommand skips this write.
                    reply.writeNoException();
                    return true;
                }
                case FIRST_CALL_TRANSACTION + 1: {
                    // the string argument of this transaction is read and discarded
                    data.enforceInterface("com.northghost.ucr.IUCRService");
                    data.readString();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side used when the binder lives in another process; it writes the same layout
         * that the FIRST_CALL_TRANSACTION case reads.
         */
        public static class UcrServiceProxy implements UcrServiceApi {
            public IBinder remote;

            public UcrServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void sendCommand(String param, Bundle arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.northghost.ucr.IUCRService");
                    data.writeString(param);
                    // The flag is always 1 here, so the stub always reads a bundle after it.
                    data.writeInt(1);
                    arg.writeToParcel(data, 0);
                    // Flags of 0 make this a blocking call that waits for the reply.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
