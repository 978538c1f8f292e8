/*
 * Adapts binder calls from clients onto the hosting AFVpnService. Asynchronous requests are
 * wrapped in lambdas or task objects and handed to the executor, which later runs the private
 * helpers or the tasks. Start and stop first wrap the remote callbacks in ResponseObserver
 * adapters. State queries, setTunnelConfig, protectSocket and onTransact's revoke code reach the
 * service directly on the calling thread.
 */
package app.vpn.service;

import android.os.Bundle;
import android.os.IBinder;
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

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Binder-side facade over the VPN service: most calls are queued on the executor so the binder
 * thread returns at once, while the getters, setTunnelConfig and protectSocket run synchronously on the
 * calling thread.
 */
public class VpnServiceStub extends VpnControl.VpnControlStub {
    /**
     * Every operation delegates here; which thread runs the queued work depends on the executor
     * handed to the constructor.
     */
    public final AFVpnService service;
    public final Executor executor;

    public void enableMessages() {
        // requireNonNull fails fast with a NullPointerException if the service is null,
        // before anything is queued.
        Objects.requireNonNull(service);
        executor.execute(new EnableMessagesTask(service));
    }

    /**
     * Neither argument is checked here; enableMessages and resetSession check the service only
     * when they are called.
     */
    public VpnServiceStub(AFVpnService hostService, Executor serviceExecutor)
    {
        service = hostService;
        executor = serviceExecutor;
    }

    /**
     * These private helpers are the bodies the queued lambdas run, so they execute on the
     * executor's thread, not on the binder thread.
     */
    private void cancelUpdate(SessionCallback sessionCallback) {
        service.cancelUpdate(sessionCallback);
    }

    private void applyReconnectSettings(ReconnectSettings reconnectSettings, String token, String virtualLocation, String model) {
        service.setReconnectSettings(reconnectSettings, token, virtualLocation, model);
    }

    private void registerStateListener(RemoteVpnStateListener remoteListener)
    {
        service.addVpnStateListener(remoteListener);
    }

    private void startConnection(String virtualLocation, String reason, ConnectParams appPolicy, Bundle bundle, ResponseObserver resultObserver)
    {
        service.startVpnSession(virtualLocation, reason, appPolicy, bundle, resultObserver);
    }

    private void registerClientCallback(ClientCallback messageCallback)
    {
        service.addClientCallback(messageCallback);
    }

    private void requestStop(String stopReason, ResponseObserver resultObserver)
    {
        // The reason is passed twice, raw and converted through VpnException.fromKey, so both reach
        // the service together.
        service.stopVpnSession(stopReason, resultObserver, VpnException.fromKey(stopReason));
    }

    private void updateSessionConfig(String virtualLocation, String reason, Bundle bundle, SessionCallback updateCallback)
    {
        service.updateSession(virtualLocation, reason, bundle, updateCallback);
    }

    @Override
    public Details getConfig()
    {
        return service.getDetails();
    }

    @Override
    public void startSession(String virtualLocation, String reason, ConnectParams appPolicy, Bundle bundle, SessionCallback startCallback)
    {
        // A null callback becomes ResponseObserver.NOOP so the service always receives an
        // observer. Otherwise errors are wrapped in a VpnStateEvent and completion is forwarded to
        // onComplete.
        ResponseObserver resultObserver;
        if (startCallback != null) {
            resultObserver = new ResponseObserver() {
                @Override
                public void onError(HydraException hydraError) {
                    try {
                        startCallback.onError(new VpnStateEvent(hydraError));
                        return;
                    } catch (RemoteException remoteError) {
                        // A RemoteException from the client callback is rethrown unchecked on
                        // whichever thread the service uses to report.
                        throw new RuntimeException(remoteError);
                    }
                }

                @Override
                public void complete()
                {
                    try
                    {
                        startCallback.onComplete();
                        return;
                    } catch (RemoteException remoteError)
                    {
                        throw new RuntimeException(remoteError);
                    }
                }
            };
        } else
        {
            resultObserver = ResponseObserver.NOOP;
        }
        // The observer is built on the binder thread before queuing, and the session itself starts
        // only when the executor runs the lambda.
        executor.execute(() -> startConnection(virtualLocation, reason, appPolicy, bundle, resultObserver));
    }

    public void updateConfig(Bundle bundle) {
        executor.execute(new UpdateConfigTask(this, bundle));
    }

    /**
     * This SessionCallback overload cancels a pending update through service.cancelUpdate; the
     * ClientCallback overload below queues a RemoveCallbackTask instead.
     */
    public void removeCallback(SessionCallback updateCallback)
    {
        executor.execute(() -> cancelUpdate(updateCallback));
    }

    public void resetSession() {
        // Same fail-fast null check as enableMessages, done before the stop task is queued.
        Objects.requireNonNull(service);
        executor.execute(new ServiceStopTask(service));
    }

    public void setTunnelConfig(ServiceConfig tunnelConfig)
    {
        // Runs synchronously, unlike most setters here, so the config has been applied by the time
        // the call returns.
        service.applyServiceConfig(tunnelConfig);
    }

    @Override
    public Report getSessionInfo()
    {
        return service.getReport();
    }

    @Override
    public boolean protectSocket(int socketFd)
    {
        return service.protect(socketFd);
    }

    @Override
    public TrafficStats getTrafficStats()
    {
        // The getters read service fields at call time, so they can reflect the state from before
        // queued requests have run.
        return service.trafficStats;
    }

    @Override
    public void removeCallback(ClientCallback messageCallback)
    {
        executor.execute(new RemoveCallbackTask(this, messageCallback));
    }

    @Override
    public void removeStateListener(RemoteVpnStateListener remoteListener)
    {
        executor.execute(new ListenerUnregisterTask(this, remoteListener));
    }

    @Override
    public void addStateListener(RemoteVpnStateListener remoteListener)
    {
        executor.execute(() -> registerStateListener(remoteListener));
    }

    @Override
    public VpnState getState()
    {
        return service.vpnState;
    }

    @Override
    public void addEventListener(EventListener transportListener)
    {
        executor.execute(new AddEventListenerTask(this, transportListener));
    }

    @Override
    public void addCallback(ClientCallback messageCallback)
    {
        executor.execute(() -> registerClientCallback(messageCallback));
    }

    @Override
    public void updateSession(String virtualLocation, String reason, Bundle bundle, SessionCallback updateCallback)
    {
        executor.execute(() -> updateSessionConfig(virtualLocation, reason, bundle, updateCallback));
    }

    @Override
    public void disconnect()
    {
        executor.execute(new DisconnectTask(this));
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        // LAST_CALL_TRANSACTION is intercepted: onRevoke runs synchronously on the binder thread,
        // and the call reports as handled without writing a reply. Every other code goes to the
        // stub's normal dispatch.
        if (code == IBinder.LAST_CALL_TRANSACTION)
        {
            service.onRevoke();
            return true;
        } else
        {
            return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public void removeStatusListener(StatusListener trafficListener)
    {
        executor.execute(new ListenerRemover(this, trafficListener));
    }

    @Override
    public void stopSession(String stopReason, AppCallback stopCallback)
    {
        // Same adapter pattern as startSession, but completion is forwarded to
        // AppCallback.complete, and a null callback again becomes NOOP.
        ResponseObserver resultObserver;
        if (stopCallback != null) {
            resultObserver = new ResponseObserver() {
                @Override
                public void onError(HydraException hydraError) {
                    try {
                        stopCallback.onError(new VpnStateEvent(hydraError));
                        return;
                    } catch (RemoteException remoteError) {
                        throw new RuntimeException(remoteError);
                    }
                }

                @Override
                public void complete()
                {
                    try
                    {
                        stopCallback.complete();
                        return;
                    } catch (RemoteException remoteError)
                    {
                        throw new RuntimeException(remoteError);
                    }
                }
            };
        } else {
            resultObserver = ResponseObserver.NOOP;
        }
        executor.execute(() -> requestStop(stopReason, resultObserver));
    }

    @Override
    public void setReconnectSettings(ReconnectSettings reconnectSettings, String token, String virtualLocation, String model)
    {
        // Queued like the other setters; applyReconnectSettings passes all four values to the
        // service unchanged.
        executor.execute(() -> applyReconnectSettings(reconnectSettings, token, virtualLocation, model));
    }

    @Override
    public void removeEventListener(EventListener transportListener)
    {
        executor.execute(new RemoveEventListenerTask(this, transportListener));
    }

    @Override
    public void addStatusListener(StatusListener trafficListener)
    {
        executor.execute(new AddStatusListenerTask(this, trafficListener));
    }
}
