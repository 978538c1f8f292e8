package app.vpn.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import d.d.b.callback.ResponseObserver;
import app.vpn.service.model.ConnectParams;
import app.vpn.sdk.service.config.Details;
import app.vpn.status.HydraException;
import app.vpn.status.VpnException;
import app.vpn.task.ServiceConfig;
import app.vpn.task.ReconnectSettings;

import java.util.concurrent.Executor;

/**
 * Binder-side facade over the VPN service: most calls are queued on the executor so the binder
 * thread returns at once, while the getters, setTunnelConfig and isActive run synchronously on the
 * calling thread.
 */
public class VpnServiceStub extends VpnControl.VpnControlStub {
    public final AFVpnService service;
    public final Executor executor;

    public void stopVpn() {
        Executor executor = this.executor;
        AFVpnService aFvpnservice = this.service;
        // The getClass() call fails fast with a NullPointerException if the service is null,
        // before anything is queued.
        aFvpnservice.getClass();
        executor.execute(new ListenerNotifyTask(aFvpnservice));
    }

    public VpnServiceStub(AFVpnService aFvpnservice, Executor executor1)
    {
        service = aFvpnservice;
        executor = executor1;
    }

    /**
     * Private helpers forward to the service and are only invoked from executor tasks, so they run
     * on the executor's thread.
     */
    private void unregisterCallback(SessionCallback sessionCallback) {
        service.I0(sessionCallback);
    }

    private void runSession(ReconnectSettings serviceConfig2, String first, String second, String third) {
        service.q(serviceConfig2, first, second, third);
    }

    private void stopListening(RemoteVpnStateListener remotevpnstatelistener)
    {
        service.v0(remotevpnstatelistener);
    }

    private void startConnection(String first, String second, ConnectParams connectparams, Bundle bundle, ResponseObserver responseobserver)
    {
        service.J0(first, second, connectparams, bundle, responseobserver);
    }

    private void stopMonitoring(ClientCallback clientcallback)
    {
        service.u0(clientcallback);
    }

    private void requestCredentials(String key, ResponseObserver responseobserver)
    {
        // The key is passed twice, raw and converted through VpnException.fromKey, so both reach
        // the service together.
        service.L0(key, responseobserver, VpnException.fromKey(key));
    }

    private void sendCommand(String command, String argument, Bundle bundle, SessionCallback sessioncallback)
    {
        service.S0(command, argument, bundle, sessioncallback);
    }

    @Override
    public Details getConfig()
    {
        return service.n();
    }

    @Override
    public void startSession(String first, String second, ConnectParams connectparams, Bundle bundle, SessionCallback sessioncallback)
    {
        // A null callback maps to ResponseObserver.NOOP so the service never needs a null check on
        // the observer.
        ResponseObserver responseobserver;
        if (sessioncallback != null) {
            responseobserver = new ResponseObserver() {
                @Override
                public void onError(HydraException hydraexception) {
                    try {
                        sessioncallback.onError(new VpnStateEvent(hydraexception));
                        return;
                    } catch (RemoteException remoteexception) {
                        // A RemoteException from the client is rethrown unchecked on the executor
                        // thread, where the executor's own failure handling decides what happens.
                        throw new RuntimeException(remoteexception);
                    }
                }

                @Override
                public void complete()
                {
                    try
                    {
                        sessioncallback.onComplete();
                        return;
                    } catch (RemoteException remoteexception)
                    {
                        throw new RuntimeException(remoteexception);
                    }
                }
            };
        } else
        {
            responseobserver = ResponseObserver.NOOP;
        }
        // Every argument is captured by the lambda, so a caller changing the bundle after this
        // returns can still affect the queued connection.
        executor.execute(() -> startConnection(first, second, connectparams, bundle, responseobserver));
    }

    public void updateConfig(Bundle bundle) {
        executor.execute(new UpdateConfigTask(this, bundle));
    }

    public void removeCallback(SessionCallback sessioncallback)
    {
        executor.execute(() -> unregisterCallback(sessioncallback));
    }

    public void resetSession() {
        Executor executor = this.executor;
        AFVpnService aFvpnservice = this.service;
        // Same fail-fast null check as stopVpn, done before the stop task is queued.
        aFvpnservice.getClass();
        executor.execute(new ServiceStopTask(aFvpnservice));
    }

    public void setTunnelConfig(ServiceConfig serviceconfig)
    {
        service.R0(serviceconfig);
    }

    @Override
    public Report getSessionInfo()
    {
        return service.m();
    }

    @Override
    public boolean isActive(int i)
    {
        // Runs synchronously, unlike the queued calls, because the caller needs the boolean result
        // immediately.
        return service.protect(i);
    }

    @Override
    public TrafficStats2 getTrafficStats()
    {
        // Returns the service field directly with no copy, so the caller sees the live object.
        return service.v;
    }

    @Override
    public void removeCallback(ClientCallback clientcallback)
    {
        executor.execute(new RemoveCallbackTask(this, clientcallback));
    }

    @Override
    public void removeStateListener(RemoteVpnStateListener remotevpnstatelistener)
    {
        executor.execute(new ListenerUnregisterTask(this, remotevpnstatelistener));
    }

    @Override
    public void addStateListener(RemoteVpnStateListener remotevpnstatelistener)
    {
        executor.execute(() -> stopListening(remotevpnstatelistener));
    }

    @Override
    public VpnState getState()
    {
        return service.t;
    }

    @Override
    public void addEventListener(EventListener eventlistener)
    {
        executor.execute(new SessionHolder(this, eventlistener));
    }

    @Override
    public void addCallback(ClientCallback clientcallback)
    {
        executor.execute(() -> stopMonitoring(clientcallback));
    }

    @Override
    public void connect(String command, String argument, Bundle bundle, SessionCallback sessioncallback)
    {
        executor.execute(() -> sendCommand(command, argument, bundle, sessioncallback));
    }

    @Override
    public void disconnect()
    {
        executor.execute(new ServiceConnectRunnable(this));
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
    {
        // Transaction code 0xffffff is handled locally by calling onRevoke, and every other code
        // goes to the generated stub.
        if (i == 0xffffff)
        {
            service.onRevoke();
            return true;
        } else
        {
            return super.onTransact(i, parcel, parcel1, j);
        }
    }

    @Override
    public void removeStatusListener(StatusListener statuslistener)
    {
        executor.execute(new ListenerRemover(this, statuslistener));
    }

    @Override
    public void registerAppCallback(String key, AppCallback appcallback)
    {
        ResponseObserver responseobserver;
        if (appcallback != null) {
            responseobserver = new ResponseObserver() {
                @Override
                public void onError(HydraException hydraexception) {
                    try {
                        appcallback.onError(new VpnStateEvent(hydraexception));
                        return;
                    } catch (RemoteException remoteexception) {
                        throw new RuntimeException(remoteexception);
                    }
                }

                @Override
                public void complete()
                {
                    try
                    {
                        appcallback.complete();
                        return;
                    } catch (RemoteException remoteexception)
                    {
                        throw new RuntimeException(remoteexception);
                    }
                }
            };
        } else {
            // Same null-to-NOOP rule as startSession, so registering without a callback is
            // allowed.
            responseobserver = ResponseObserver.NOOP;
        }
        executor.execute(() -> requestCredentials(key, responseobserver));
    }

    @Override
    public void startVpn(ReconnectSettings serviceconfig2, String first, String second, String third)
    {
        executor.execute(() -> runSession(serviceconfig2, first, second, third));
    }

    @Override
    public void removeEventListener(EventListener eventlistener)
    {
        executor.execute(new RemoveEventListenerTask(this, eventlistener));
    }

    @Override
    public void addStatusListener(StatusListener statuslistener)
    {
        executor.execute(new AddStatusListenerTask(this, statuslistener));
    }
}
