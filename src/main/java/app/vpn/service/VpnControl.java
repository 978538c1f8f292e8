/*
 * Defines the binder contract for controlling the VPN service across processes, with a server-side
 * stub and a client-side proxy. A proxy method writes the interface token and its arguments into a
 * Parcel under a numbered code. The stub's onTransact checks the token, reads the arguments in the
 * same order and calls the matching method, then writes an exception header and any result.
 * Nullable values travel as an int flag, 0 for null and 1 for present, followed by the body, and
 * callbacks travel as binders. Several codes are dispatched by casting the stub to VpnServiceStub
 * and reaching its AFVpnService.
 */
package app.vpn.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.vpn.logging.Logger;
import app.vpn.service.model.ConnectParams;
import app.vpn.sdk.service.config.Details;
import app.vpn.task.ServiceConfig;
import app.vpn.task.ReconnectSettings;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import java.io.File;

import lombok.SneakyThrows;

/**
 * Interface for communication between binder service and client
 *
 * It's provide control over VPN tunnel
 */
public interface VpnControl extends IInterface {

    /**
     * The proxy returns null when the stub writes presence flag 0, which happens when the
     * implementation returns null.
     */
    Details getConfig();

    /**
     * The callback must be null or a SessionCallbackStub, because the proxy casts it to that class
     * before writing it as a binder.
     */
    void startSession(String virtualLocation, String reason, ConnectParams params, Bundle vpnStartOptions,
                      SessionCallback callback) throws RemoteException;

    /**
     * Null on the proxy side when the service's trafficStats field is null, since the stub then
     * writes flag 0 and no body.
     */
    TrafficStats getTrafficStats();

    /**
     * The stub writes presence flag 1 unconditionally for this call, so the implementation must
     * return a non-null Report for the body to be written.
     */
    Report getSessionInfo();

    /**
     * The descriptor travels as a plain int, and the result comes back as 1 or 0; the proxy treats
     * any nonzero int as true.
     */
    boolean protectSocket(int socketFd) throws RemoteException;

    void removeCallback(ClientCallback callback) throws RemoteException;

    void removeStateListener(RemoteVpnStateListener listener) throws RemoteException;

    void addStateListener(RemoteVpnStateListener listener) throws RemoteException;

    /**
     * The proxy casts the listener to EventListener.EventListenerStub, so only null or a stub
     * instance can be passed here and to removeEventListener.
     */
    void addEventListener(EventListener eventListener) throws RemoteException;

    void addCallback(ClientCallback callback) throws RemoteException;

    void updateSession(String virtualLocation, String reason, Bundle vpnStartOptions, SessionCallback callback);

    void disconnect();

    void removeStatusListener(StatusListener listener) throws RemoteException;

    /**
     * The callback must be null or an AppCallbackStub, since the proxy casts it before writing the
     * binder.
     */
    void stopSession(String reason, AppCallback callback) throws RemoteException;

    /**
     * The config is sent as a presence flag plus body, followed by token, virtualLocation and
     * model strings in exactly that order.
     */
    void setReconnectSettings(ReconnectSettings config, String token, String virtualLocation, String model) throws RemoteException;

    void removeEventListener(EventListener eventListener) throws RemoteException;

    void addStatusListener(StatusListener listener) throws RemoteException;

    /**
     * Null on the proxy side when the service's vpnState field is null and the stub writes flag 0.
     */
    VpnState getState();

    /**
     * This is the server side: an abstract Binder that subclasses implement. Codes not declared on
     * the interface cast this object to VpnServiceStub, so the concrete instance must be a
     * VpnServiceStub, or those codes throw ClassCastException.
     */
    public abstract static class VpnControlStub extends Binder implements VpnControl {

        /**
         * Zero flags passed to transact means a blocking two-way call. Proxies also compare
         * presence flags against this value, so a reply int of 0 means null.
         */
        public static final int NO_FLAGS = 0;
        /**
         * This token is written first by every proxy call and checked by enforceInterface in each
         * stub case. Both sides must use the identical string, or enforceInterface rejects the
         * call with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.anchorfree.hydrasdk.vpnservice.IVpnControlService";

        /**
         * Codes start at 1, which matches IBinder.FIRST_CALL_TRANSACTION, and must have the same
         * value in stub and proxy. Renumbering one side makes the other run a different method.
         */
        static final int TRANSACTION_setReconnectSettings = 1;
        static final int TRANSACTION_setTunnelConfig = 2;
        static final int TRANSACTION_disconnect = 3;
        static final int TRANSACTION_updateConfig = 4;
        static final int TRANSACTION_enableMessages = 5;
        static final int TRANSACTION_startSession = 6;
        static final int TRANSACTION_stopSession = 7;
        static final int TRANSACTION_addStateListener = 8;
        static final int TRANSACTION_addCallback = 9;
        static final int TRANSACTION_addStatusListener = 10;
        static final int TRANSACTION_removeEventListener = 11;
        static final int TRANSACTION_removeStateListener = 12;
        static final int TRANSACTION_removeCallback = 13;
        static final int TRANSACTION_removeStatusListener = 14;
        static final int TRANSACTION_addEventListener = 15;
        static final int TRANSACTION_getState = 16;
        static final int TRANSACTION_getTime = 17;
        static final int TRANSACTION_getTrafficStats = 18;
        static final int TRANSACTION_getSessionInfo = 19;
        static final int TRANSACTION_removeSessionCallback = 20;
        static final int TRANSACTION_lookupValue = 21;
        static final int TRANSACTION_getValue = 22;
        static final int TRANSACTION_resetSession = 23;
        static final int TRANSACTION_updateSession = 24;
        static final int TRANSACTION_getLastLogFile = 25;
        static final int TRANSACTION_getConfig = 26;
        static final int TRANSACTION_protectSocket = 27;

        public VpnControlStub() {
            // Registers this object as the local implementation for the descriptor, so
            // queryLocalInterface in the same process can return it instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // These locals are shared by all cases. bundle and serviceConfig start as null because
            // they are only assigned when the incoming presence flag is nonzero.
            ConnectParams connectParams;
            Report report;
            Bundle bundle = null;
            String str;
            int i;
            TrafficStats trafficStats;
            Details details;
            boolean socketProtected;
            ServiceConfig serviceConfig = null;
            switch (code) {
                // This is the system query for the interface name; it is answered with the
                // descriptor alone, with no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setReconnectSettings:

                    // Throws unless the parcel begins with this interface's token; every case does
                    // this before reading any argument.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the config was sent as null; any other value means
                    // a parcel-encoded ReconnectSettings follows.
                    ReconnectSettings _arg0 = (data.readInt() != 0) ? ReconnectSettings.CREATOR.createFromParcel(data) : null;
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    setReconnectSettings(_arg0, _arg1, _arg2, _arg3);
                    // Writes the no-exception header that the proxy's readException consumes. In
                    // cases that return data it must precede the result, or the proxy misreads the
                    // reply.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setTunnelConfig:

                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        serviceConfig = ServiceConfig.CREATOR.createFromParcel(data);
                    }
                    ((VpnServiceStub) this).setTunnelConfig(serviceConfig);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_disconnect:

                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_updateConfig:

                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    ((VpnServiceStub) this).updateConfig(bundle);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_enableMessages:

                    data.enforceInterface(DESCRIPTOR);
                    ((VpnServiceStub) this).enableMessages();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_startSession:
                    // Read order must match startSession in the proxy: location, reason, params
                    // flag and body, options flag and body, then the callback binder.
                    data.enforceInterface(DESCRIPTOR);

                    // _arg1 and _arg2 are declared in the setReconnectSettings case; switch scope
                    // lets this case reuse them, and they are assigned here before use.
                    _arg1 = data.readString();
                    _arg2 = data.readString();
                    // Example: with params null and options present, the parcel holds token,
                    // location, reason, 0, 1, the bundle and then the binder. The 0 yields a null
                    // connectParams, and the 1 makes the Bundle be read next.
                    connectParams = (data.readInt() != 0)
                            ? ConnectParams.CREATOR.createFromParcel(data)
                            : null;

                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    // The callback binder is read last because the proxy writes it last.
                    SessionCallback sessionCallback = SessionCallback.SessionCallbackStub.asInterface(data.readStrongBinder());
                    startSession(_arg1, _arg2, connectParams, bundle, sessionCallback);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_stopSession:

                    data.enforceInterface(DESCRIPTOR);
                    String _arg02 = data.readString();
                    // Reads the reason string and then the callback binder, in the order the
                    // proxy's stopSession writes them.
                    AppCallback appCallback = AppCallback.AppCallbackStub.asInterface(data.readStrongBinder());
                    stopSession(_arg02, appCallback);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_addStateListener:

                    data.enforceInterface(DESCRIPTOR);
                    RemoteVpnStateListener remoteVpnStateListener = RemoteVpnStateListener.Stub.asInterface(data.readStrongBinder());
                    addStateListener(remoteVpnStateListener);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_addCallback:

                    data.enforceInterface(DESCRIPTOR);
                    ClientCallback clientCallback = ClientCallback.ClientCallbackStub.asInterface(data.readStrongBinder());
                    addCallback(clientCallback);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_addStatusListener:

                    data.enforceInterface(DESCRIPTOR);
                    StatusListener statusListener = StatusListener.StatusListenerStub.asInterface(data.readStrongBinder());
                    addStatusListener(statusListener);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_removeEventListener:

                    data.enforceInterface(DESCRIPTOR);
                    EventListener eventListener = EventListener.EventListenerStub.asInterface(data.readStrongBinder());
                    removeEventListener(eventListener);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_removeStateListener:

                    data.enforceInterface(DESCRIPTOR);
                    // This case reuses locals declared in earlier cases; each transaction enters
                    // exactly one case, so no value carries over between calls.
                    remoteVpnStateListener = RemoteVpnStateListener.Stub.asInterface(data.readStrongBinder());
                    removeStateListener(remoteVpnStateListener);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_removeCallback:

                    data.enforceInterface(DESCRIPTOR);
                    clientCallback = ClientCallback.ClientCallbackStub.asInterface(data.readStrongBinder());
                    removeCallback(clientCallback);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_removeStatusListener:

                    data.enforceInterface(DESCRIPTOR);
                    statusListener = StatusListener.StatusListenerStub.asInterface(data.readStrongBinder());
                    removeStatusListener(statusListener);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_addEventListener:

                    data.enforceInterface(DESCRIPTOR);
                    eventListener = EventListener.EventListenerStub.asInterface(data.readStrongBinder());
                    addEventListener(eventListener);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getState:

                    data.enforceInterface(DESCRIPTOR);
                    // Reads the AFVpnService vpnState field directly rather than calling
                    // getState(), and writes only the enum ordinal after the flag. The proxy's
                    // VpnState.CREATOR must therefore read that single int.
                    VpnState state = ((VpnServiceStub) this).service.vpnState;
                    reply.writeNoException();
                    if (state != null) {
                        reply.writeInt(1);
                        reply.writeInt(state.ordinal());
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getTime:

                    data.enforceInterface(DESCRIPTOR);
                    // connectedAt is sent as a bare long, with no presence flag.
                    long time = ((VpnServiceStub) this).service.connectedAt;
                    reply.writeNoException();
                    reply.writeLong(time);
                    return true;

                case TRANSACTION_getTrafficStats:

                    data.enforceInterface(DESCRIPTOR);
                    // Writes flag, bytesIn, bytesOut; TrafficStats.CREATOR on the proxy side must
                    // read the two longs in that order.
                    trafficStats = ((VpnServiceStub) this).service.trafficStats;
                    reply.writeNoException();
                    if (trafficStats != null) {
                        reply.writeInt(1);
                        reply.writeLong(trafficStats.bytesRx);
                        reply.writeLong(trafficStats.bytesTx);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getSessionInfo:

                    data.enforceInterface(DESCRIPTOR);
                    report = getSessionInfo();
                    reply.writeNoException();
                    reply.writeInt(1);

                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object
                    // as a method return value.
                    report.writeToParcel(reply, 1);
                    return true;

                case TRANSACTION_removeSessionCallback:

                    data.enforceInterface(DESCRIPTOR);
                    SessionCallback sessionCallback2 = SessionCallback.SessionCallbackStub.asInterface(data.readStrongBinder());
                    ((VpnServiceStub) this).removeCallback(sessionCallback2);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_lookupValue:

                    data.enforceInterface(DESCRIPTOR);
                    String _arg03 = data.readString();
                    // Uses the caller's string as the key for the service's int setting and
                    // returns the value as a bare int.
                    int lookupResult = ((VpnServiceStub) this).service.getIntSetting(_arg03);
                    reply.writeNoException();
                    reply.writeInt(lookupResult);
                    return true;

                case TRANSACTION_getValue:

                    data.enforceInterface(DESCRIPTOR);
                    // Returns the service's network type as a bare int, with no presence flag.
                    i = ((VpnServiceStub) this).service.getNetworkType();
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;

                case TRANSACTION_resetSession:

                    data.enforceInterface(DESCRIPTOR);
                    ((VpnServiceStub) this).resetSession();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_updateSession:

                    data.enforceInterface(DESCRIPTOR);
                    // The layout matches the proxy's updateSession: location, reason, options flag
                    // and body, then the callback binder.
                    _arg03 = data.readString();
                    String _arg12 = data.readString();
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    SessionCallback _arg3_1 = SessionCallback.SessionCallbackStub.asInterface(data.readStrongBinder());
                    updateSession(_arg03, _arg12, bundle, _arg3_1);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getLastLogFile:

                    data.enforceInterface(DESCRIPTOR);
                    AFVpnService vpnService = ((VpnServiceStub) this).service;
                    // Looks for the last log file under the service's cache directory. If none is
                    // found, a null string is written, and the caller's readString gets null.
                    File logFile = Logger.logFiles.lastLogFile(vpnService.getCacheDir());
                    str = (logFile != null) ? logFile.getAbsolutePath() : null;
                    reply.writeNoException();
                    reply.writeString(str);
                    return true;

                case TRANSACTION_getConfig:

                    data.enforceInterface(DESCRIPTOR);
                    details = getConfig();
                    reply.writeNoException();
                    // Details uses the same presence-flag encoding as the other nullable results;
                    // the proxy's getConfig turns flag 0 into null.
                    if (details != null) {
                        reply.writeInt(1);
                        details.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_protectSocket:

                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_1 = data.readInt();
                    socketProtected = protectSocket(_arg0_1);
                    reply.writeNoException();
                    reply.writeInt(socketProtected ? 1 : 0);
                    return true;
            }

            // Codes not listed here, including unknown ones, fall through to Binder's default
            // handling, which returns false for codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * This is the client side: it wraps a remote IBinder and turns each call into a blocking
         * transaction, reading the exception header and then any result from the reply parcel.
         */
        public static class VpnControlProxy implements VpnControl {

            public IBinder remote;

            public VpnControlProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this object, so handing the proxy
                // on passes the original service reference.
                return remote;
            }

            /**
             * SneakyThrows lets a RemoteException from transact propagate even though the
             * interface method does not declare it.
             */
            @SneakyThrows
            @Override
            public Report getSessionInfo() {
                // Parcels come from a pool and are recycled in finally, so they are returned even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Report report = null;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSessionInfo, _data, _reply, 0);
                    // Rethrows any exception the stub recorded; after it, the reply is positioned
                    // at the presence flag.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        report = Report.CREATOR.createFromParcel(_reply);
                    }
                    return report;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean protectSocket(int socketFd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socketFd);
                    remote.transact(TRANSACTION_protectSocket, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int is treated as true; the stub sends 1 or 0.
                    boolean active = (0 != _reply.readInt());
                    return active;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @SneakyThrows
            @Override
            public void disconnect() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @SneakyThrows
            @Override
            public VpnState getState() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                VpnState _result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, _data, _reply, NO_FLAGS);

                    _reply.readException();
                    // A flag equal to NO_FLAGS (0) means the service had no state, so null is
                    // returned.
                    if (_reply.readInt() != NO_FLAGS) {
                        _result = VpnState.CREATOR.createFromParcel(_reply);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @SneakyThrows
            @Override
            public TrafficStats getTrafficStats() {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                TrafficStats _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTrafficStats, _data, _reply, NO_FLAGS);

                    _reply.readException();
                    if (_reply.readInt() != NO_FLAGS) {
                        // TrafficStats.CREATOR must read the two longs in the order the stub wrote
                        // them: bytesRx first, then bytesTx.
                        _result = TrafficStats.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @SneakyThrows
            @Override
            public void updateSession(String virtualLocation, String reason, Bundle vpnStartOptions, SessionCallback callback) {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(virtualLocation);
                    _data.writeString(reason);
                    if (vpnStartOptions != null) {
                        _data.writeInt(1);
                        // The Bundle is flattened inline after flag 1, and the stub reads it back
                        // with Bundle.CREATOR.
                        vpnStartOptions.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Because of this cast, callback must be null or a SessionCallbackStub; any
                    // other SessionCallback implementation throws ClassCastException here.
                    _data.writeStrongBinder((SessionCallback.SessionCallbackStub) callback);
                    remote.transact(TRANSACTION_updateSession, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @SneakyThrows
            @Override
            public Details getConfig() {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Details _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getConfig, _data, _reply, NO_FLAGS);

                    _reply.readException();
                    if (_reply.readInt() != NO_FLAGS) {
                        _result = Details.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void setReconnectSettings(ReconnectSettings config, String token, String virtualLocation, String model)
                    throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null config becomes flag 0 with no body, and the stub's matching check
                    // restores it as null.
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(token);
                    _data.writeString(virtualLocation);
                    _data.writeString(model);
                    remote.transact(TRANSACTION_setReconnectSettings, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopSession(String reason, AppCallback callback) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(reason);
                    // The callback binder follows the reason; the stub reads them in that order.
                    _data.writeStrongBinder((AppCallback.AppCallbackStub) callback);
                    remote.transact(TRANSACTION_stopSession, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void addStateListener(RemoteVpnStateListener listener) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Listeners here are sent through asBinder, so any implementation works,
                    // unlike the event-listener and session-callback calls, which cast to a stub
                    // class.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_addStateListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCallback(ClientCallback callback) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_addCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addStatusListener(StatusListener listener) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_addStatusListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeEventListener(EventListener eventListener) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((eventListener != null) ? (EventListener.EventListenerStub) eventListener : null);
                    remote.transact(TRANSACTION_removeEventListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeStateListener(RemoteVpnStateListener listener) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_removeStateListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeCallback(ClientCallback callback) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_removeCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeStatusListener(StatusListener listener) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_removeStatusListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addEventListener(EventListener eventListener) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((eventListener != null) ? (EventListener.EventListenerStub) eventListener : null);
                    remote.transact(TRANSACTION_addEventListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startSession(String virtualLocation, String reason,
                                     ConnectParams params, Bundle vpnStartOptions, SessionCallback callback)
                    throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(virtualLocation);
                    _data.writeString(reason);

                    if (params != null) {
                        _data.writeInt(1);
                        // ConnectParams is written field by field, type then items, instead of
                        // through writeToParcel. ConnectParams.CREATOR on the stub must read an
                        // int followed by a string list to stay aligned with the options flag that
                        // follows.
                        _data.writeInt(params.type);
                        _data.writeStringList(params.items);
                    } else {
                        _data.writeInt(0);
                    }

                    if (vpnStartOptions != null) {
                        _data.writeInt(1);
                        vpnStartOptions.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written last so it lines up with the readStrongBinder at the end of the
                    // stub's startSession case.
                    _data.writeStrongBinder((callback != null) ? (SessionCallback.SessionCallbackStub) callback : null);

                    // A blocking call: it returns only after the stub's startSession has returned
                    // and the reply has been written.
                    remote.transact(TRANSACTION_startSession, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
