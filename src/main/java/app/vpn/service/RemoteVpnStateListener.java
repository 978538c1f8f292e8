/*
 * Binder IPC contract for pushing VPN state changes and status events to a listener, possibly in
 * another process. The Proxy writes each call into a Parcel and sends it as a one-way transaction.
 * The Stub's onTransact reads it back and dispatches to onStateChanged or onStatusUpdate.
 * asInterface hands callers the local object when the binder lives in the same process, and
 * otherwise wraps it in a Proxy.
 */
package app.vpn.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteVpnStateListener extends IInterface {
  /**
   * Tells what current state we are in
   *
   * @param state current service state
   */
  public void onStateChanged(VpnState state)
      throws RemoteException;

  /**
   * @param event describes status update event
   */
  public void onStatusUpdate(VpnStateEvent event)
      throws RemoteException;

  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends Binder implements RemoteVpnStateListener {
    /**
     * Interface token written by each proxy call and checked by enforceInterface on receipt, so
     * both sides must use the same string.
     */
    private static final String DESCRIPTOR = "com.anchorfree.hydrasdk.vpnservice.IRemoteVpnStateListener";
    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly to
      // in-process callers.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.anchorfree.hydrasdk.vpnservice.IRemoteVpnStateListener interface,
     * generating a proxy if needed.
     */
    public static RemoteVpnStateListener asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // A same-process binder yields the local object, so calls skip parceling; any other binder
      // goes through a Proxy.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof RemoteVpnStateListener))) {
        return ((RemoteVpnStateListener)iin);
      }
      return new Stub.Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        // Answers the framework's descriptor query by writing the token into the reply.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onStateChanged: {
          data.enforceInterface(DESCRIPTOR);
          VpnState _arg0;
          // A leading int marks presence: 0 means a null argument, and any other value means the
          // parceled object follows.
          if ((0 != data.readInt())) {
            _arg0 = VpnState.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          this.onStateChanged(_arg0);
          return true;
        }
        case TRANSACTION_onStatusUpdate: {
          data.enforceInterface(DESCRIPTOR);
          VpnStateEvent _arg1;
          if ((0 != data.readInt())) {
            _arg1 = VpnStateEvent.CREATOR.createFromParcel(data);
          } else {
            _arg1 = null;
          }
          this.onStatusUpdate(_arg1);
          return true;
        }
      }
      // Unrecognised codes fall back to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    public static class Proxy implements RemoteVpnStateListener {
      public IBinder mRemote;

      public Proxy(IBinder remote) {
        mRemote = remote;
      }

      public IBinder asBinder() {
        return mRemote;
      }

      public void onStateChanged(VpnState status)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((status != null)) {
            _data.writeInt(1);
            _data.writeInt(status.ordinal());
          } else {
            _data.writeInt(0);
          }
          // FLAG_ONEWAY makes transact return without waiting for the receiver, which is why no
          // reply parcel is passed.
          mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, null,
              IBinder.FLAG_ONEWAY);
        } finally {
          // The obtained parcel is recycled even when transact throws.
          _data.recycle();
        }
      }

      public void onStatusUpdate(VpnStateEvent event)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The presence flag is written as 1 unconditionally, and only the event's error field is
          // serialized after it.
          _data.writeInt(1);
          _data.writeSerializable(event.error);

          mRemote.transact(Stub.TRANSACTION_onStatusUpdate, _data, null,
              Binder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION; Stub and Proxy must use the same values for
     * each method.
     */
    static final int TRANSACTION_onStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onStatusUpdate = (IBinder.FIRST_CALL_TRANSACTION + 1);
  }
}
