package com.anchorfree.hydrasdk.vpnservice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;

import app.connection.ConnectionStartEvent;
import app.connection.DetailedConnectionStartEvent;
import app.connection.EventTask;
import app.connection.ConnectionEndTask;
import app.connection.Tracker;
import app.connectivity.ConnectivityReceiver;
import app.hydra.core.ListenerRegistrar;
import app.hydra.core.SessionManager;
import app.hydra.core.VpnServiceFactory;
import app.hydra.core.service.source.ConnectionResult;
import app.hydra.core.vpn.ServerInfo;
import app.net.socket.ActiveNetworkProvider;
import app.net.socket.SocketProtector;
import app.vpn.client.ClientController;
import app.vpn.dispatch.ConnectionAttemptId;
import app.vpn.hydra.HydraTransport;
import app.vpn.hydra.Payload;
import app.vpn.logging.Logger;
import app.vpn.notification.StateChangeCallback;
import app.vpn.notification.VpnNotifier;
import app.vpn.sdk.service.config.Details;
import app.vpn.service.CallbackNullTask;
import app.vpn.service.ClientCallback;
import app.vpn.service.ConnectTask;
import app.vpn.service.ConnectTimeoutTask;
import app.vpn.service.ConnectingCredentialsAction;
import app.vpn.service.EnableMessagesTask;
import app.vpn.service.EventListener;
import app.vpn.service.ExecutingParcelableCallback;
import app.vpn.service.ExecutingStateCallback;
import app.vpn.service.ExecutingStringCallback;
import app.vpn.service.ExecutingTrafficStatsCallback;
import app.vpn.service.FutureCanceller;
import app.vpn.service.IntegerCallbackAdapter;
import app.vpn.service.RemoteVpnStateListener;
import app.vpn.service.Report;
import app.vpn.service.ResultPassAction;
import app.vpn.service.ScheduledCancelAction;
import app.vpn.service.ServiceBooleanAction;
import app.vpn.service.ServiceCallbacks;
import app.vpn.service.ServiceJoinAction;
import app.vpn.service.SessionCallback;
import app.vpn.service.SessionCompleteAction;
import app.vpn.service.StatusListener;
import app.vpn.service.StopPermissionAction;
import app.vpn.service.ThrowingResultAction;
import app.vpn.service.ToggleListener;
import app.vpn.service.TrafficStats;
import app.vpn.service.VpnServiceRef;
import app.vpn.service.VpnServiceStub;
import app.vpn.service.VpnState;
import app.vpn.service.VpnStateEvent;
import app.vpn.service.contracts.CompletionHandler;
import app.vpn.service.model.ConnectParams;
import app.vpn.status.HydraException;
import app.vpn.status.ServiceException;
import app.vpn.status.VpnException;
import app.vpn.task.ReconnectManager;
import app.vpn.task.ServiceConfig;
import app.vpn.task.ReconnectSettings;
import app.vpn.task.StartParams;
import app.vpn.task.state.ToggleMonitor;
import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;
import bolts.TaskCompletionSource;
import d.d.b.callback.RemoteCallback;
import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import d.d.b.callback.SessionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The VPN service; its binder is {@link VpnServiceStub}, which queues most calls on the service's
 * executor. It starts, updates and stops the VPN through its transport, with each session's
 * credentials and config from the SDK's credentials source; it keeps the state, traffic, report
 * and listeners its clients ask for, restarts the VPN when the network comes back after a loss,
 * and shows the state in a notification. A subclass gives the transport, as the VpnServiceFactory.
 */
public abstract class AFVpnService extends VpnService implements ServiceCallbacks, VpnServiceFactory {

    /** The step every start waits for first; by default the SDK's init, which sets its sources. */
    public static CompletionHandler startGate = new ListenerRegistrar();
    /** What the app chooses for the state notification; null shows none. */
    public static NotificationConfig notificationConfig;

    public final Logger logger = new Logger("AFVpnService");
    /**
     * A single thread: the Executing* callbacks, the task continuations and the timeout all run on
     * it, one at a time.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /** Listeners of the state and of errors. */
    public final RemoteCallbackList<RemoteVpnStateListener> vpnStateListeners = new RemoteCallbackList<>();
    /** Listeners of the traffic. */
    public final RemoteCallbackList<StatusListener> trafficStatusListeners = new RemoteCallbackList<>();
    /** Listeners of the server's messages. */
    public final RemoteCallbackList<ClientCallback> clientCallbacks = new RemoteCallbackList<>();
    /** Listeners of the transport's events. */
    public final RemoteCallbackList<EventListener> transportEventListeners = new RemoteCallbackList<>();
    public final ReconnectManager reconnectManager = new ReconnectManager(this, executor);
    public final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    public final ToggleMonitor toggleMonitor = new ToggleMonitor();

    /**
     * Volatile because the getters read these fields from threads other than the executor.
     */
    public volatile VpnState vpnState = VpnState.IDLE;
    /** When the VPN connected; 0 while it is not connected. */
    public volatile long connectedAt;
    public volatile TrafficStats trafficStats = new TrafficStats(0, 0);
    public volatile Report report = Report.empty();
    /** The details of the current session; null until a start loads one. */
    public volatile Details currentResult;
    /** The tunnel; null while there is none. */
    public volatile ParcelFileDescriptor vpnInterface;
    /** The connectivity type of the network, -1 with none. */
    public volatile int networkType = -1;
    public ServiceConfig serviceConfig = new ServiceConfig(new Bundle());
    public HydraTransport tokenProvider;
    public ClientController clientController;
    public VpnNotifier notifier;
    public ResultListener stateCallback;
    /** Waits for the user's consent to the VPN, which the shadow activity gives. */
    public CompletionCallback consent;
    /**
     * True from startVpnSession until join; any start made meanwhile is refused.
     */
    public boolean starting;
    public TaskCompletionSource<Details> startSource;
    public CancellationTokenSource startCancel;
    public SessionCallback updateCallback;
    public CancellationTokenSource updateCancel;
    public VpnServiceStub binder;
    /** Sends the connection start and end events of the sessions. */
    public Tracker tracker;
    /** The attempt and reason of the last start. */
    public volatile ConnectionAttemptId attempt = ConnectionAttemptId.EMPTY;
    public volatile String reason = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared in onDestroy only if it still points to this instance, so an older service's
        // destroy cannot clear a newer one.
        VpnServiceRef.service = this;
        binder = new VpnServiceStub(this, executor);
        tracker = new Tracker(this);
        // create is the subclass's VpnServiceFactory method. Its result is cast, so anything other
        // than a HydraTransport makes onCreate throw ClassCastException.
        tokenProvider = (HydraTransport) create(new SocketProtector(this, new ActiveNetworkProvider(this)), this, this);
        tokenProvider.init(this, serviceConfig.settings);
        // Transport callbacks are wrapped so that they run on the executor, not on the transport's
        // own thread.
        tokenProvider.clients.add(new ExecutingStateCallback(new TransportListener(), executor));
        tokenProvider.trafficListeners.add(new ExecutingTrafficStatsCallback(this::onTraffic, executor));
        tokenProvider.eventListeners.add(new ExecutingParcelableCallback<Payload>(this::onEvent, executor));
        clientController = new ClientController(tokenProvider);
        clientController.addListener(new ExecutingStringCallback(this::onMessage, executor));
        // notificationConfig is read only here; changing it later does not affect this instance.
        notifier = new VpnNotifier(this, notificationConfig);
        stateCallback = new StateChangeCallback(notifier);
        connectivityReceiver.start(this, new IntegerCallbackAdapter(this));
        toggleMonitor.start(this, new ToggleListener(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        toggleMonitor.stop(this);
        tokenProvider.release();
        closeTunnel();
        // Tasks already queued still run after shutdown; later execute calls throw
        // RejectedExecutionException.
        executor.shutdown();
        if (VpnServiceRef.service == this) {
            VpnServiceRef.service = null;
        }
        super.onDestroy();
    }

    /**
     * Starts the VPN: after the start gate and the user's consent, the session's credentials and
     * config are loaded and the transport connects; the observer hears the outcome.
     */
    public void startVpnSession(String virtualLocation, String reason, ConnectParams appPolicy, Bundle extras, ResponseObserver observer) {
        // Only one start runs at a time; a second start fails at once and the running one is
        // unaffected.
        if (starting) {
            observer.onError(new ServiceException("A start is in progress"));
            return;
        }
        starting = true;
        // until this start loads its session, there is none to name
        report = Report.empty();
        currentResult = null;
        // Kept for reconnects. A new start also drops any reconnect that was scheduled.
        reconnectManager.startParams = new StartParams(virtualLocation, reason, appPolicy, extras);
        reconnectManager.reconnectScheduled = false;
        // A new cancel source and result source for each start. connect and cancelStart read these
        // fields, so they always mean the latest start.
        startCancel = new CancellationTokenSource();
        startSource = new TaskCompletionSource<>();
        TaskCompletionSource<Object> ready = new TaskCompletionSource<>();
        startGate.handle(new CompletionCallback(ready));
        TaskCompletionSource<Object> permission = new TaskCompletionSource<>();
        // prepare returns an Intent when the user has not yet consented. The shadow activity then
        // asks, and consent completes the permission task.
        if (VpnService.prepare(this) != null) {
            updateState(VpnState.CONNECTING_PERMISSIONS);
            consent = new CompletionCallback(permission);
            startActivity(new Intent(this, StartVPNServiceShadowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // Consent already exists, so the permission task completes on the executor.
            executor.execute(new CallbackNullTask(permission));
        }
        // Order: gate, then consent, then credentials state, then connect. onSuccess skips the
        // credentials step when an earlier step failed or the start was cancelled. ConnectTask is
        // attached with continueWith, so it always runs and passes on the failure.
        ready.getTask().continueWithTask(new ResultPassAction(permission.getTask()))
                .onSuccess(new ConnectingCredentialsAction(this), executor, startCancel.getToken())
                .continueWith(new ConnectTask(this, virtualLocation, reason, appPolicy, extras), executor);
        // join runs once startSource ends, whether it ends with a result, an error or a cancel.
        startSource.getTask().continueWith(new ServiceJoinAction(this, observer, virtualLocation, extras), executor);
    }

    /**
     * The start's step after the credentials state: loads the session and has the transport
     * connect it, within the session's timeout; the outcome goes to the pending start.
     */
    public void connect(String virtualLocation, String reason, ConnectParams appPolicy, Bundle extras, Task task) {
        // Read now, because a later start replaces these fields, and this start's outcome must
        // still reach its own source.
        TaskCompletionSource<Details> source = startSource;
        CancellationToken token = startCancel.getToken();
        if (task.isFaulted()) {
            source.trySetError(task.getError());
            return;
        }
        if (task.isCancelled()) {
            source.trySetCancelled();
            return;
        }
        logger.debug("Connect to %s, reason %s", virtualLocation, reason);
        // A new attempt id for each connect; details also uses it as the transport's token.
        ConnectionAttemptId attempt = ConnectionAttemptId.newAttemptId();
        this.attempt = attempt;
        this.reason = reason;
        loadSession(virtualLocation, attempt, extras).continueWith(loaded -> {
            if (loaded.isFaulted()) {
                source.trySetError(loaded.getError());
                return null;
            }
            ConnectionResult result = loaded.getResult();
            Details details = details(attempt, result, appPolicy);
            currentResult = details;
            report = report(result);
            // The timer starts only after the session has loaded, so loading time does not count
            // against timeoutMs. The timeout task races the transport, and trySet keeps whichever
            // result comes first.
            ScheduledFuture<?> timeout = executor.schedule(new ConnectTimeoutTask(source, result.timeoutMs),
                    result.timeoutMs, TimeUnit.MILLISECONDS);
            // Cancelling the start also cancels the timeout through FutureCanceller.
            token.register(new FutureCanceller(timeout, source));
            tokenProvider.startVpn(details, token).continueWith(new ScheduledCancelAction(timeout, source, details));
            return null;
        }, executor);
    }

    /**
     * Ends a start: connected, or torn down again with the error (cancelled: -10).
     */
    public void join(ResponseObserver observer, String virtualLocation, Bundle extras, Task task) {
        // Cleared first, so that a stop or a new start after this point does not see a pending
        // start.
        starting = false;
        // A start cancelled after the transport connected still counts as cancelled and is torn
        // down.
        if (task.isFaulted() || task.isCancelled() || startCancel.isCancellationRequested()) {
            // Any failure becomes a HydraException; a cancel gets code -10.
            HydraException error = task.isFaulted() ? HydraException.asHydraException(task.getError())
                    : new VpnException(-10, "User cancelled vpn start");
            logger.warn("Start to " + virtualLocation + " failed: " + error.getMessage());
            trackStart(error);
            // The observer hears the error only after the stop chain has ended.
            stopVpn(false).continueWith(stopped -> {
                observer.onError(error);
                return null;
            }, executor);
            return;
        }
        // Set before CONNECTED is announced, so a listener that reacts to the state already sees
        // the time.
        connectedAt = System.currentTimeMillis();
        trackStart(null);
        updateState(VpnState.CONNECTED);
        observer.complete();
    }

    /**
     * Sends the start events of the last start, with its error; null when it connected.
     */
    private void trackStart(Exception error) {
        // Both events carry the last connect's attempt and reason. report and currentResult are
        // read now; currentResult is null when the load failed.
        Task.call(new EventTask(tracker, error, Arrays.asList(new ConnectionStartEvent().setAttempt(attempt).setReason(reason),
                new DetailedConnectionStartEvent().setAttempt(attempt).setReason(reason)), report, currentResult), executor);
    }

    /**
     * Stops the VPN; a cause goes to the listeners after the stop, and a retryable one keeps the
     * start for a reconnect.
     */
    public void stopVpnSession(String reason, ResponseObserver observer, VpnException cause) {
        logger.debug("Stop VPN, reason %s", reason);
        reconnectManager.reconnectScheduled = false;
        // No cause means a plain stop: the start params are dropped, so no reconnect can follow.
        // With a cause they are kept for reconnectManager.onVpnError.
        if (cause == null) {
            reconnectManager.startParams = null;
        }
        // Cancel first, so a pending start's join sees the cancellation and does not report a
        // connect.
        cancelStart();
        // An end event is sent only when a connection is being tracked.
        if (!tracker.connectionId.isEmpty()) {
            Task.call(new ConnectionEndTask(tracker, trafficStats, reason, cause), executor);
        }
        stopVpn(false).continueWith(stopped -> {
            if (cause != null) {
                // Listeners hear the cause only after the stop chain has ended.
                reportError(cause);
            }
            observer.complete();
            return null;
        }, executor);
    }

    /**
     * Updates the running session's config with the session loaded again from the bundle.
     */
    public void updateSession(String virtualLocation, String reason, Bundle extras, SessionCallback callback) {
        logger.debug("Update config of %s, reason %s", virtualLocation, reason);
        CancellationTokenSource cancel = new CancellationTokenSource();
        // Only the latest update is kept; a newer update replaces both fields, so cancelUpdate can
        // no longer reach an older one.
        updateCallback = callback;
        updateCancel = cancel;
        // The running session's app policy carries over to the update; it is null when no session
        // has loaded.
        ConnectParams appPolicy = currentResult != null ? currentResult.tunnelSettings : null;
        // A new attempt id, but this.attempt and this.reason stay those of the last start.
        ConnectionAttemptId attempt = ConnectionAttemptId.newAttemptId();
        Task<Object> update = loadSession(virtualLocation, attempt, extras).onSuccessTask(loaded -> {
            Details details = details(attempt, loaded.getResult(), appPolicy);
            currentResult = details;
            return tokenProvider.updateConfig(details, cancel.getToken());
        }, executor, cancel.getToken());
        if (callback != null) {
            // With the token, a cancelled update never reaches the callback steps.
            update.continueWith(new ThrowingResultAction(callback), executor, cancel.getToken())
                    .onSuccess(new SessionCompleteAction(callback), executor);
        }
    }

    /**
     * Drops the pending update of the callback: it is cancelled and the callback never called.
     */
    public void cancelUpdate(SessionCallback callback) {
        // Binders are compared because two proxies of the same remote callback are different
        // objects.
        if (callback != null && updateCallback != null && updateCallback.asBinder() == callback.asBinder()) {
            updateCancel.cancel();
            updateCallback = null;
        }
    }

    /**
     * Takes the reconnect settings, and the service settings they hold.
     */
    public void setReconnectSettings(ReconnectSettings settings, String token, String virtualLocation, String model) {
        logger.debug("Reconnect settings for %s %s %s", token, virtualLocation, model);
        // Null settings become defaults, so the manager never holds null.
        reconnectManager.settings = settings != null ? settings : new ReconnectSettings();
        if (settings != null && settings.serviceSettings != null) {
            applyServiceConfig(settings.serviceSettings);
        }
    }

    /**
     * Takes the service settings; the transport starts the engine with them.
     */
    public void applyServiceConfig(ServiceConfig config) {
        // A config without settings is replaced by an empty one, so serviceConfig.settings is
        // never null; getIntSetting relies on this.
        serviceConfig = config != null && config.settings != null ? config : new ServiceConfig(new Bundle());
        tokenProvider.init(this, serviceConfig.settings);
    }

    /**
     * The int service setting under the key, 0 when unset.
     */
    public int getIntSetting(String key) {
        // A missing key, or a value that is not an int, gives 0.
        return serviceConfig.settings.getInt(key);
    }

    /**
     * The connectivity type of the network, -1 with none.
     */
    public int getNetworkType() {
        return networkType;
    }

    public Report getReport() {
        return report;
    }

    public Details getDetails() {
        return currentResult;
    }

    /**
     * The client's disconnect: stops the VPN with no reason and no callback.
     */
    public void disconnect() {
        // No cause is given, so the start params are dropped and no reconnect follows.
        stopVpnSession("disconnect", ResponseObserver.NOOP, null);
    }

    /**
     * Adds a listener of the server's messages; the message channel is enabled with the first.
     */
    public void addClientCallback(ClientCallback callback) {
        if (callback != null) {
            clientCallbacks.register(callback);
        }
        new EnableMessagesTask(this).run();
    }

    /**
     * Adds a state listener and tells it the current state.
     */
    public void addVpnStateListener(RemoteVpnStateListener listener) {
        if (listener != null) {
            vpnStateListeners.register(listener);
            try {
                // Called directly on the caller's thread, not through broadcast; a dead listener
                // is only logged.
                listener.onStateChanged(vpnState);
            } catch (RemoteException e) {
                logger.error(e);
            }
        }
    }

    /**
     * Applies the app policy to the tunnel: type 1 only the listed apps, 2 all but them.
     */
    public void applyAppPolicy(ConnectParams appPolicy, VpnService.Builder builder) {
        if (appPolicy == null) {
            return;
        }
        for (String app : appPolicy.items) {
            try {
                // Any other type adds nothing. A missing package is skipped, and the remaining
                // apps are still applied.
                if (appPolicy.type == 1) {
                    builder.addAllowedApplication(app);
                } else if (appPolicy.type == 2) {
                    builder.addDisallowedApplication(app);
                }
            } catch (PackageManager.NameNotFoundException e) {
                logger.warn("App policy names a missing app " + app);
            }
        }
    }

    /**
     * Sets the state and tells the listeners and the notification.
     */
    public void updateState(VpnState state) {
        // A repeated state causes no broadcast and no notification update.
        if (state == vpnState) {
            return;
        }
        vpnState = state;
        logger.debug("State %s", state);
        broadcast(vpnStateListeners, listener -> listener.onStateChanged(state));
        stateCallback.onResult(state);
    }

    /**
     * The network changed: the engine is told, and a pending reconnect runs when it is back.
     */
    public void onNetworkChanged(Integer type) {
        // -1 means no network; the reconnect manager is told only whether a network exists.
        networkType = type;
        tokenProvider.networkChanged(type);
        reconnectManager.onNetworkChange(type != -1);
    }

    /**
     * The screen came on or went off: on, a pending reconnect is tried if there is a network.
     */
    public void handleToggle(boolean screenOn) {
        // Turning the screen off does nothing.
        if (screenOn) {
            reconnectManager.onNetworkChange(networkType != -1);
        }
    }

    /**
     * Ends the stop chain: the tunnel is closed and the state is IDLE; with the flag the user is
     * told the VPN was stopped.
     */
    public void onVpnStopped(boolean showStopDialog, Task task) {
        if (task.isFaulted()) {
            logger.error(task.getError());
        }
        // The tunnel is closed and connectedAt is reset even when the stop failed.
        closeTunnel();
        connectedAt = 0;
        updateState(VpnState.IDLE);
        if (showStopDialog) {
            // The stop dialog runs on the UI thread.
            Task.forResult(null).continueWith(new StopPermissionAction(this), Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * The system took the VPN away: it is stopped, not reconnected, and the user is told.
     */
    @Override
    public void onRevoke() {
        logger.debug("VPN revoked");
        // Runs on the executor, in turn with the other state changes. The start params are dropped
        // so nothing reconnects, and the stop shows the dialog.
        executor.execute(() -> {
            reconnectManager.startParams = null;
            reconnectManager.reconnectScheduled = false;
            cancelStart();
            stopVpn(true);
        });
    }

    private Task<Object> stopVpn(boolean showStopDialog) {
        // continueWith makes ServiceBooleanAction run after the transport stop, whether or not the
        // stop failed.
        return tokenProvider.stopVpn().continueWith(new ServiceBooleanAction(this, showStopDialog), executor);
    }

    /**
     * Cancels the pending start, if there is one.
     */
    private void cancelStart() {
        if (starting) {
            // The token is cancelled first so the chain's steps skip. The source is then cancelled
            // so join runs at once. Nothing happens outside a start.
            startCancel.cancel();
            startSource.trySetCancelled();
        }
    }

    private void closeTunnel() {
        ParcelFileDescriptor tunnel = vpnInterface;
        // The field is cleared before close, so a second call, such as from onDestroy after a
        // stop, finds nothing to close.
        vpnInterface = null;
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException e) {
                logger.error(e);
            }
        }
    }

    private Task<ConnectionResult> loadSession(String virtualLocation, ConnectionAttemptId attempt, Bundle extras) {
        TaskCompletionSource<ConnectionResult> source = new TaskCompletionSource<>();
        HydraSdk.credentialsSource.loadSession(virtualLocation, attempt, extras, new ResultListener<ConnectionResult>() {
            @Override
            public void onResult(ConnectionResult result) {
                // trySet keeps only the first result or error from the listener.
                source.trySetResult(result);
            }

            @Override
            public void onError(HydraException e) {
                source.trySetError(e);
            }
        });
        return source.getTask();
    }

    /**
     * The transport's view of a loaded session: the attempt's id as its token, the session bundle,
     * the built config, the server certificate for the engine, the interface parameters and the
     * app policy.
     */
    private static Details details(ConnectionAttemptId attempt, ConnectionResult result, ConnectParams appPolicy) {
        return new Details(attempt.attemptId, result.sessionBundle, result.json, result.hydraCert,
                result.serviceParams, appPolicy);
    }

    /**
     * The session's servers, as its credentials name them; none has failed yet.
     */
    private static Report report(ConnectionResult result) {
        // Without a start bundle there are no credentials. A missing "vpn_start_response" gives a
        // null string, and Gson's fromJson returns null for it.
        Credentials credentials = result.startBundle == null ? null : SessionManager.createGson()
                .fromJson(result.startBundle.getString("vpn_start_response"), Credentials.class);
        List<ServerInfo> servers = new ArrayList<>();
        // ip counts only when servers is null; an empty list gives no servers. Example: servers a
        // and b give two entries, each listing only its own address.
        if (credentials != null && credentials.getServers() != null) {
            for (CredentialsServer server : credentials.getServers()) {
                servers.add(new ServerInfo(server.getAddress(), Collections.singletonList(server.getAddress())));
            }
        } else if (credentials != null && credentials.getIp() != null) {
            servers.add(new ServerInfo(credentials.getIp(), Collections.singletonList(credentials.getIp())));
        }
        // The failed-server list starts empty.
        return new Report(servers, new ArrayList<ServerInfo>());
    }

    private void reportError(HydraException error) {
        // Order: listeners first, then the notification, then the reconnect manager.
        broadcast(vpnStateListeners, listener -> listener.onStatusUpdate(new VpnStateEvent(error)));
        notifier.onSessionFailed(error);
        reconnectManager.onVpnError(error);
    }

    private void onTraffic(long bytesRx, long bytesTx) {
        // Kept so that the session end event carries the latest totals.
        trafficStats = new TrafficStats(bytesRx, bytesTx);
        broadcast(trafficStatusListeners, listener -> listener.onTrafficUpdate(bytesRx, bytesTx));
    }

    private void onEvent(Payload event) {
        broadcast(transportEventListeners, listener -> listener.onEvent(event));
    }

    private void onMessage(String message) {
        broadcast(clientCallbacks, listener -> listener.onMessage(message));
    }

    /**
     * Calls every listener of the list; one that fails is logged and skipped.
     */
    private <T extends IInterface> void broadcast(RemoteCallbackList<T> list, RemoteCallback<T> call) {
        // beginBroadcast cannot be nested on one list; without this lock, two threads broadcasting
        // at once would get IllegalStateException.
        synchronized (list) {
            int count = list.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        call.deliver(list.getBroadcastItem(i));
                    } catch (RemoteException | RuntimeException e) {
                        logger.error(e);
                    }
                }
            } finally {
                // Without finishBroadcast in finally, every later beginBroadcast on this list
                // would throw.
                list.finishBroadcast();
            }
        }
    }

    /**
     * Follows the transport: its connecting and connected states during a start, and the loss of
     * a connected tunnel, which ends its session's events, is stopped and reported.
     */
    private class TransportListener implements SessionListener {
        @Override
        public void onSessionStarted(VpnState state) {
            // Transport states count only during a start. IDLE is left to the stop chain, and
            // outside a start every state is ignored.
            if (starting && state != VpnState.IDLE) {
                updateState(state);
            }
        }

        @Override
        public void onSessionFailed(HydraException error) {
            // Failures are handled only while CONNECTED; in any other state they are ignored here.
            if (vpnState == VpnState.CONNECTED) {
                Task.call(new ConnectionEndTask(tracker, trafficStats, "a_error", error), executor);
                stopVpn(false).continueWith(stopped -> {
                    reportError(error);
                    return null;
                }, executor);
            }
        }
    }

    /**
     * Ends a step a start waits on: complete lets the start go on, onError fails it.
     */
    public static class CompletionCallback implements ResponseObserver {
        public final TaskCompletionSource<Object> source;

        public CompletionCallback(TaskCompletionSource<Object> source) {
            this.source = source;
        }

        @Override
        public void complete() {
            // trySet means only the first complete or onError counts; later calls are ignored.
            source.trySetResult(null);
        }

        @Override
        public void onError(HydraException e) {
            source.trySetError(e);
        }
    }
}
