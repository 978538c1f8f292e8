package com.anchorfree.hydrasdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.BaseResponse;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;

import app.api.ApiSettings;
import app.api.AuthMethod;
import app.api.GsonHolder;
import app.api.OkHttpNetworkLayer;
import app.connection.EventBus;
import app.hydra.core.AccessTokenProvider;
import app.hydra.core.AppComponents;
import app.hydra.core.AvailableCountriesFetcher;
import app.hydra.core.BufferedLogger;
import app.hydra.core.ConfigRepository;
import app.hydra.core.ConnectCallableHolder;
import app.hydra.core.ConnectionStateListener;
import app.hydra.core.ErrorNotifier;
import app.hydra.core.EventTracker;
import app.hydra.core.LoginTask;
import app.hydra.core.LoginTokenClearer;
import app.hydra.core.NodePingManager;
import app.hydra.core.NotifyListenersTask;
import app.hydra.core.PausedStateCallback;
import app.hydra.core.ProtectedSocketFactory;
import app.hydra.core.RemainingTrafficTask;
import app.hydra.core.RemoteFileListener;
import app.hydra.core.SessionHandler;
import app.hydra.core.SessionInfo;
import app.hydra.core.SessionManager;
import app.hydra.core.StateCallbackWrapper;
import app.hydra.core.StateListenerAdapter;
import app.hydra.core.StatsCallbackAdapter;
import app.hydra.core.TelemetryTracker;
import app.hydra.core.service.source.CredentialsSource;
import app.hydra.core.storage.LocalStorage;
import app.vpn.dispatch.FetchTrafficStatsTask;
import app.vpn.dispatch.SocketProtector;
import app.vpn.dispatch.TaskRunner;
import app.vpn.logging.Logger;
import app.vpn.service.SessionState;
import app.vpn.service.VpnServiceRef;
import app.vpn.service.VpnState;
import app.vpn.service.model.ConnectParams;
import app.vpn.status.ApiException;
import app.vpn.status.BaseHydraException;
import app.vpn.status.HydraException;
import app.vpn.status.RequestException;
import bolts.Task;
import d.d.b.callback.BaseParcelableCallback;
import d.d.b.callback.ParcelableCallback;
import d.d.b.callback.ProgressCallback;
import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import d.d.b.callback.SessionListener;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import vpn.hydra.auth.CompletionCallback;
import vpn.hydra.auth.JsonResponseHandler;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's entry point. {@link #init} builds and joins its parts; the static methods are its
 * jobs: login and logout, countries, remaining traffic, start and stop of the VPN, its state,
 * session info and traffic, listeners, and protection of sockets from the tunnel.
 */
public final class HydraSdk {

    /** The SDK version sent with credential requests and telemetry. */
    public static final String SDK_VERSION = "2.0.0";
    /** How many times a failing login is tried before its error is reported. */
    public static final int MAX_LOGIN_ATTEMPTS = 3;

    public static final Logger logger = new Logger("HydraSdk");
    public static Handler mainHandler;
    public static LocalStorage storage;
    /** The application context. */
    public static Context appContext;
    /** The client info given to init. */
    public static ClientInfo clientInfo;
    /** The API client: a {@link vpn.hydra.auth.SessionManager}. */
    public static ApiSettings apiClient;
    public static OkHttpNetworkLayer networkLayer;
    public static TelemetryTracker telemetry;
    /** The SDK's own events. */
    public static EventTracker sdkEvents;
    /** The client of the VPN service. */
    public static TaskRunner taskRunner;
    /** Where the VPN service gets each session's credentials and config. */
    public static CredentialsSource credentialsSource;
    /** The last session info delivered. */
    public static SessionInfo lastSessionInfo = new SessionInfo(new SessionInfo.Builder());
    /** The service's socket protector, reached over the binder. */
    public static SocketProtector serviceProtector;
    /** Set while the tunnel is up, when sockets of the SDK must be kept out of it. */
    public static final AtomicBoolean protectionEnabled = new AtomicBoolean();
    /** The DNS resolver that works over protected sockets. */
    public static volatile Dns dns;
    /** The local rules listener. */
    public static RemoteFileListener rulesListener;
    /** Pending logins: the token of each with its number of attempts. */
    public static final Map<String, Integer> pendingTokens = new ConcurrentHashMap<>();
    /**
     * This backoff is shared by every login and is reset only when a login gives up.
     */
    public static final Backoff backoff = new Backoff();
    /** The last error of each pending login, reported when it gives up. */
    public static final Map<String, HydraException> loginErrors = new ConcurrentHashMap<>();
    /** The listeners of the transport's custom payloads; guarded by HydraSdk.class. */
    public static final Collection<ParcelableCallback> callbacks = new ArrayList<>();
    /** Observers waiting for init. */
    public static final List<ResponseObserver> waitingForInit = new ArrayList<>();

    /**
     * This class holds only static state and is never instantiated.
     */
    private HydraSdk() {
    }

    /**
     * Builds the SDK's parts for the application and binds nothing yet: the VPN service is bound
     * on first use.
     */
    public static void init(Context context, ClientInfo clientInfo, HydraSDKConfig config) {
        // Only the application context is kept in the statics, so no activity is held by them.
        Context app = context.getApplicationContext();
        // All fields are set under the class lock that whenInitialized also takes. An observer is
        // therefore either queued before init finishes or sees taskRunner already set.
        synchronized (HydraSdk.class) {
            appContext = app;
            HydraSdk.clientInfo = clientInfo;
            mainHandler = new Handler(Looper.getMainLooper());
            storage = LocalStorage.getInstance(app);
            // A repeated init drops the previous service's protector, and protection stays off
            // until ProtectionListener sees CONNECTED.
            serviceProtector = null;
            protectionEnabled.set(false);
            if (config.logEnabled) {
                Logger.setSink(new BufferedLogger());
            }
            // customize works on an OkHttpClient.Builder, so the flag is read when a client is
            // built. It is not read per request.
            networkLayer = new OkHttpNetworkLayer(clientInfo.getBaseUrl(), config.logEnabled, true,
                    config.permissions, false, true) {
                @Override
                public void customize(OkHttpClient.Builder builder) {
                    // While the tunnel is up the SDK's own requests go around it
                    if (protectionEnabled.get()) {
                        builder.socketFactory(new ProtectedSocketFactory());
                        // dns arrives asynchronously from the task started below; until then the
                        // default resolver is kept.
                        if (dns != null) {
                            builder.dns(dns);
                        }
                    }
                }
            };
            AppComponents credentials = new AppComponents(app);
            vpn.hydra.auth.SessionManager api = new vpn.hydra.auth.SessionManager(networkLayer, new GsonHolder(),
                    clientInfo, new AccessTokenProvider(app), credentials, appVersion(app), SDK_VERSION);
            apiClient = api;
            telemetry = new TelemetryTracker(app, clientInfo, config.extras, clientInfo.getCarrierId(), null,
                    clientInfo.getCarrierId());
            EventBus.instance.listener = telemetry;
            sdkEvents = new EventTracker(telemetry);
            ConfigRepository remote = new ConfigRepository(app, api, clientInfo.getCarrierId());
            credentialsSource = new SessionManager(app, api, app.getResources(), config, credentials, telemetry, remote);
            // A non-null taskRunner is what checkInit and whenInitialized take as "initialised".
            taskRunner = new TaskRunner(app, config.serviceClassName);
            rulesListener = new RemoteFileListener();
            rulesListener.keySuffix = clientInfo.getCarrierId();
            rulesListener.storage = storage;
            rulesListener.remoteConfig = remote;
            rulesListener.filesUrl = clientInfo.getBaseUrl();
            // protection is turned off before the connection listener rebuilds the network layer
            taskRunner.sessionListeners.add(new ProtectionListener());
            taskRunner.sessionListeners.add(rulesListener);
            taskRunner.sessionListeners.add(new ConnectionStateListener(app, telemetry,
                    new NodePingManager(app, telemetry), networkLayer));
            taskRunner.parcelableCallbacks.add(new CallbackDispatcher());
            // The resolver is produced on a background thread, and dns is volatile so that other
            // threads see it.
            Task.call(ConnectCallableHolder.instance, Task.BACKGROUND_EXECUTOR)
                    .continueWith(task -> dns = (Dns) task.getResult());
            // Wakes any thread waiting on the HydraSdk.class monitor for init to finish.
            HydraSdk.class.notifyAll();
        }
        // These run outside the lock, so observers and the first state query can call back into
        // the SDK without holding it.
        getStatus(new StateListenerAdapter(rulesListener));
        List<ResponseObserver> waiting;
        synchronized (HydraSdk.class) {
            // The list is copied and cleared under the lock, so each waiting observer is completed
            // exactly once.
            waiting = new ArrayList<>(waitingForInit);
            waitingForInit.clear();
        }
        for (ResponseObserver observer : waiting) {
            observer.complete();
        }
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Any failure to read the package info gives an empty version.
            return "";
        }
    }

    /**
     * Throws unless init has run.
     */
    public static void checkInit() {
        if (taskRunner == null) {
            throw new IllegalStateException("HydraSdk.init must be called first");
        }
    }

    /**
     * Completes the observer once the SDK is initialised: at once when it is.
     */
    public static void whenInitialized(ResponseObserver observer) {
        synchronized (HydraSdk.class) {
            if (taskRunner == null) {
                waitingForInit.add(observer);
                return;
            }
        }
        // Completed outside the lock, so the observer may call into the SDK.
        observer.complete();
    }

    public static boolean isLoggedIn() {
        checkInit();
        // This relies on init having stored a vpn.hydra.auth.SessionManager in apiClient.
        return ((vpn.hydra.auth.SessionManager) apiClient).hasAccessToken();
    }

    /**
     * Signs the device in with the auth method and delivers the user.
     */
    public static void login(AuthMethod authMethod, ResultListener<User> callback) {
        checkInit();
        login(UUID.randomUUID().toString(), authMethod, callback);
    }

    /**
     * One attempt of the pending login token; after {@link #MAX_LOGIN_ATTEMPTS} attempts the last
     * error goes to the callback instead.
     */
    public static void login(String token, AuthMethod authMethod, ResultListener callback) {
        // Starting from a reset backoff, attempt 1 waits 0 ms, attempt 2 waits 500 ms and attempt
        // 3 waits 1000 ms. The fourth call gives up.
        Integer attempts = pendingTokens.get(token);
        int attempt = attempts == null ? 1 : attempts + 1;
        if (attempt > MAX_LOGIN_ATTEMPTS) {
            // Giving up removes the token and its error so neither map keeps it, and resets the
            // shared delay for the next login.
            pendingTokens.remove(token);
            backoff.setDelay(0L);
            HydraException error = loginErrors.remove(token);
            // The error is delivered on the main thread. A generic one is used when no failed
            // attempt stored its error.
            mainHandler.post(new ErrorNotifier(callback, error != null ? error : new HydraException("Login failed")));
            return;
        }
        pendingTokens.put(token, attempt);
        // LoginTask runs on the background executor after the delay.
        Task.delay(backoff.next()).continueWith(new LoginTask(authMethod, token, callback), Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Signs out: the access token and the cached credentials are dropped, the server is told,
     * and the stored login method is cleared.
     */
    public static void logout(ResponseObserver observer) {
        checkInit();
        logout(null, null, observer);
    }

    /**
     * The logout of a failed login: its error is kept for when the login gives up.
     */
    public static void logout(String token, HydraException error, ResponseObserver observer) {
        // The error is kept only when both token and error are given. A plain logout passes null
        // for both.
        if (token != null && error != null) {
            loginErrors.put(token, error);
        }
        vpn.hydra.auth.SessionManager api = (vpn.hydra.auth.SessionManager) apiClient;
        // The access token is read before its key is removed, so it can still be sent to the
        // server below.
        String accessToken = ((AccessTokenProvider) api.storage).getAccessToken();
        LocalStorage.Editor editor = storage.edit();
        editor.removals.add("com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN");
        editor.apply();
        ((AppComponents) api.sessionStore).clear();
        LoginTokenClearer clearer = new LoginTokenClearer(observer);
        // With no access token the server is not contacted, and the clearer completes at once.
        if (accessToken.isEmpty()) {
            clearer.complete();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        networkLayer.postAsync("/user/logout", params, new JsonResponseHandler<>(api.jsonCodec, BaseResponse.class,
                new CompletionCallback(api, clearer)));
    }

    /**
     * The countries the VPN can connect to.
     */
    public static void countries(ResultListener callback) {
        checkInit();
        Task.forResult(null).continueWith(new AvailableCountriesFetcher(callback));
    }

    public static void remainingTraffic(ResultListener<RemainingTraffic> callback) {
        checkInit();
        Task.forResult(null).continueWith(new RemainingTrafficTask(callback));
    }

    /**
     * Starts the VPN with the session config; the listener gets the server credentials.
     */
    public static void startVPN(SessionConfig config, ResultListener<ServerCredentials> listener) {
        // The default interface parameters come from an empty SessionState builder.
        startVPN(config, SessionState.newBuilder().build(), listener);
    }

    /**
     * Starts a session with the VPN interface parameters; also the retry of a start after login.
     */
    public static void startVPN(SessionConfig config, SessionState options, ResultListener listener) {
        checkInit();
        Bundle bundle = SessionManager.packStartArgs(options, config, null);
        // the rules listener re-sends the start config when the rules change
        LocalStorage.Editor editor = storage.edit();
        // The config is stored before the start is handed on, so the rules listener can find it
        // when the rules change.
        editor.values.put("pref:remote:file:start", SessionManager.createGson().toJson(config));
        editor.apply();
        taskRunner.start(config.getVirtualLocation(), config.getReason(), new ConnectParams(0, null), bundle,
                new SessionHandler(listener, config, options, bundle));
    }

    /**
     * Reports a failed start to the listener and to telemetry.
     */
    public static void reportStartError(HydraException error, ResultListener listener, String reason, String virtualLocation) {
        mainHandler.post(new ErrorNotifier(listener, error));
        // Token and server come from the last session info delivered through getSessionInfo, not
        // from the failed start itself.
        telemetry.sendConnectionStart(lastSessionInfo.token, app.common.util.TrackingUtils.getServerIp(lastSessionInfo.credentials), error, reason);
    }

    /**
     * Stops the VPN; the end of the session goes to telemetry, with the server of the session
     * that the service holds when the stop is asked.
     */
    public static void stopVPN(final String reason, final ResponseObserver observer) {
        // The session is read before the stop is asked, so telemetry names the server of the
        // session being stopped. If the read fails, the server is empty.
        getSessionInfo(new ResultListener<SessionInfo>() {
            @Override
            public void onResult(SessionInfo info) {
                stopVPN(reason, observer, app.common.util.TrackingUtils.getServerIp(info.credentials));
            }

            @Override
            public void onError(HydraException e) {
                stopVPN(reason, observer, "");
            }
        });
    }

    private static void stopVPN(final String reason, final ResponseObserver observer, final String serverIp) {
        taskRunner.stop(reason, new ResponseObserver() {
            @Override
            public void onError(HydraException e) {
                // On both paths telemetry is sent before the caller's observer is told.
                telemetry.sendConnectionEnd(e, serverIp, reason);
                observer.onError(e);
            }

            @Override
            public void complete() {
                telemetry.sendConnectionEnd(null, serverIp, reason);
                observer.complete();
            }
        });
    }

    public static void getStatus(ResultListener<VpnState> callback) {
        checkInit();
        taskRunner.getState(callback);
    }

    public static void isPaused(ResultListener<Boolean> callback) {
        getStatus(new PausedStateCallback(callback));
    }

    /**
     * The current session: its config, credentials, token and connection report.
     */
    public static void getSessionInfo(final ResultListener<SessionInfo> callback) {
        // lastSessionInfo is updated before the callback, so reportStartError can use it
        // afterwards.
        getStatus(new StateCallbackWrapper(new ResultListener<SessionInfo>() {
            @Override
            public void onResult(SessionInfo info) {
                lastSessionInfo = info;
                callback.onResult(info);
            }

            @Override
            public void onError(HydraException e) {
                callback.onError(e);
            }
        }));
    }

    /**
     * The bytes received and sent through the tunnel.
     */
    public static void getTrafficStats(ProgressCallback callback) {
        checkInit();
        taskRunner.getControlTask().continueWith(new FetchTrafficStatsTask(new StatsCallbackAdapter(callback)));
    }

    /**
     * The public state of a VPN state: the steps of a connect are all CONNECTING_VPN.
     */
    public static VpnState publicState(VpnState state) {
        // Only these two states are folded into CONNECTING_VPN; every other state passes through
        // unchanged.
        if (state == VpnState.CONNECTING_PERMISSIONS || state == VpnState.CONNECTING_CREDENTIALS) {
            return VpnState.CONNECTING_VPN;
        }
        return state;
    }

    public static void addSessionListener(SessionListener listener) {
        checkInit();
        taskRunner.sessionListeners.add(listener);
    }

    public static void removeSessionListener(SessionListener listener) {
        checkInit();
        taskRunner.sessionListeners.remove(listener);
    }

    public static void addTrafficListener(ProgressCallback listener) {
        checkInit();
        taskRunner.progressCallbacks.add(listener);
    }

    public static void removeTrafficListener(ProgressCallback listener) {
        checkInit();
        taskRunner.progressCallbacks.remove(listener);
    }

    public static void addMessageListener(app.vpn.client.MessageListener listener) {
        checkInit();
        taskRunner.messageListeners.add(listener);
    }

    public static void removeMessageListener(app.vpn.client.MessageListener listener) {
        checkInit();
        taskRunner.messageListeners.remove(listener);
    }

    /**
     * The listener gets each parcelable event of the given class that the VPN service sends.
     */
    public static <T extends Parcelable> void addParcelableListener(Class<T> type, ParcelableCallback<T> listener) {
        checkInit();
        taskRunner.parcelableCallbacks.add(new ParcelableListenerWrapper<>(type, listener));
    }

    public static void removeParcelableListener(ParcelableCallback listener) {
        checkInit();
        for (BaseParcelableCallback callback : taskRunner.parcelableCallbacks) {
            if (callback instanceof ParcelableListenerWrapper && ((ParcelableListenerWrapper) callback).listener == listener) {
                taskRunner.parcelableCallbacks.remove(callback);
            }
        }
    }

    /**
     * The listener gets the transport's custom payloads.
     */
    public static void addCallback(ParcelableCallback listener) {
        // callbacks is a plain ArrayList, so every access goes through the class lock.
        synchronized (HydraSdk.class) {
            callbacks.add(listener);
        }
    }

    public static void removeCallback(ParcelableCallback listener) {
        synchronized (HydraSdk.class) {
            callbacks.remove(listener);
        }
    }

    /**
     * Keeps the TCP socket out of the tunnel: through the service when it runs here, else through
     * its binder; true when it is protected.
     */
    public static boolean protect(Socket socket) {
        // A service running in this process is used directly; otherwise the binder's protector is
        // used. The result is false when neither is present.
        VpnService service = VpnServiceRef.service;
        if (service != null) {
            return service.protect(socket);
        }
        return serviceProtector != null && serviceProtector.protectTcp(socket);
    }

    /**
     * Maps an API error to the SDK's: a failed request becomes an ApiException with its HTTP code
     * and result; anything else is wrapped as it is.
     */
    public static HydraException wrapError(BaseHydraException error) {
        if (error instanceof RequestException) {
            RequestException request = (RequestException) error;
            // The HTTP status, URL and body of the failed request are carried into the
            // ApiException.
            return new ApiException(request.statusCode, request.url, request.body);
        }
        return HydraException.asHydraException(error);
    }

    /**
     * The delay before the next login attempt: none first, then growing.
     */
    public static final class Backoff {
        private long delay;

        public synchronized void setDelay(long delay) {
            this.delay = delay;
        }

        public synchronized long next() {
            long current = delay;
            // Each call returns the current delay and then grows it: 0, 500, 1000, 2000 ms and so
            // on, doubling from 500.
            delay = delay == 0 ? 500L : delay * 2;
            return current;
        }
    }

    /**
     * Turns protection on while the tunnel is up, fetching the service's socket protector; off
     * again when it is down (the connection listener then rebuilds the network layer).
     */
    public static final class ProtectionListener implements SessionListener {
        @Override
        public void onSessionStarted(VpnState state) {
            // Protection turns on only once the service's protector has arrived.
            if (state == VpnState.CONNECTED) {
                taskRunner.protector(new ResultListener<SocketProtector>() {
                    @Override
                    public void onResult(SocketProtector protector) {
                        // The protector is stored before the flag is set, so a client built with
                        // protection on finds it.
                        serviceProtector = protector;
                        protectionEnabled.set(true);
                        // Clients are rebuilt here so that they pick up the protected socket
                        // factory.
                        networkLayer.configure();
                    }

                    @Override
                    public void onError(HydraException e) {
                        logger.error(e);
                    }
                });
            } else if (state == VpnState.IDLE) {
                // Other states leave the flag as it is.
                protectionEnabled.set(false);
            }
        }

        @Override
        public void onSessionFailed(HydraException error) {
            // A failed session turns protection off just as IDLE does.
            protectionEnabled.set(false);
        }
    }

    /**
     * Hands the transport's payloads to the SDK's callbacks on the main thread.
     */
    public static final class CallbackDispatcher extends BaseParcelableCallback<app.vpn.hydra.Payload> {
        public CallbackDispatcher() {
            super(app.vpn.hydra.Payload.class);
        }

        @Override
        public void deliver(app.vpn.hydra.Payload payload) {
            // The payload may arrive off the main thread; the callbacks are run on it.
            mainHandler.post(new NotifyListenersTask(this, payload));
        }
    }

    /**
     * A listener of one parcelable class.
     */
    public static final class ParcelableListenerWrapper<T extends Parcelable> extends BaseParcelableCallback<T> {
        public final ParcelableCallback<T> listener;

        public ParcelableListenerWrapper(Class<T> type, ParcelableCallback<T> listener) {
            super(type);
            this.listener = listener;
        }

        @Override
        public void deliver(T result) {
            listener.deliver(result);
        }
    }
}
