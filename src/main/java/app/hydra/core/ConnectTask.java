/*
 * Runs as a task continuation that obtains credentials for a VPN session and then starts it.
 * Supplied credentials are used directly; otherwise cached ones are reused and checked with the
 * server when country, transport, expiry and stored version all match, and fresh ones are
 * requested in every other case. Either way the credentials arrive through a completion source
 * given to CredentialsCallback, after which SessionCallback and then SessionStartAction run on the
 * background executor.
 */
package app.hydra.core;

import android.text.TextUtils;

import app.api.NetworkLayer;
import app.api.OkHttpNetworkLayer;
import d.d.b.callback.ResultListener;
import app.vpn.service.SessionState;
import app.vpn.status.BaseHydraException;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.VerifyResponse;
import vpn.hydra.auth.CredentialsVerifier;
import vpn.hydra.auth.JsonResponseHandler;
import vpn.hydra.auth.TransportType;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class ConnectTask implements Continuation {

    public final SessionManager sdk;
    public final SessionConfig sessionConfig;
    public final Credentials credentials;
    public final SessionState vpnState;
    public final boolean reconnect;
    public final ResultListener callback;

    public ConnectTask(SessionManager sessionManager, SessionConfig sessionConfig, Credentials credentials,
                SessionState vpnState, boolean reconnect, ResultListener callback) {
        this.sdk = sessionManager;
        this.sessionConfig = sessionConfig;
        this.credentials = credentials;
        this.vpnState = vpnState;
        this.reconnect = reconnect;
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {
        Objects.requireNonNull(sdk);
        // virtualLocation must be non-null, since equals is called on it below when no credentials
        // are supplied.
        String virtualLocation = sessionConfig.getVirtualLocation();
        Task requirements;
        if (credentials != null) {
            requirements = Task.forResult(credentials);
        } else {
            TaskCompletionSource completionSource = new TaskCompletionSource<>();
            // The requested country is recorded on the session manager's components before any
            // request starts.
            sdk.components.requestedCountry = virtualLocation;
            CredentialsCallback credentialsCallback = new CredentialsCallback(sdk, completionSource);
            // The transport is fixed to HYDRA_TCP, so only the one stored type mapped back to it
            // can match; for example a stored "openvpn-udp" becomes OPENVPN_UDP, fails the check,
            // and the cached credentials are cleared.
            TransportType transport = TransportType.HYDRA_TCP;
            vpn.hydra.auth.SessionManager source = (vpn.hydra.auth.SessionManager) sdk.settings;
            AppComponents credentialsStore = (AppComponents) source.sessionStore;
            boolean useCached = false;
            if (virtualLocation.equals(credentialsStore.storage.getString("com.anchorfree.hydrasdk.credentials.REQ_COUNTRY", ""))) {
                String connectionType = credentialsStore.storage.getString("com.anchorfree.hydrasdk.credentials.CONNECTION_TYPE", "");
                boolean sameTransport;
                if (TextUtils.isEmpty(connectionType)) {
                    sameTransport = false;
                } else {
                    TransportType storedTransport;
                    switch (connectionType) {
                        case "openvpn":
                            storedTransport = TransportType.OPENVPN_AUTO;
                            break;
                        case "openvpn-tcp":
                            storedTransport = TransportType.OPENVPN_TCP;
                            break;
                        case "openvpn-udp":
                            storedTransport = TransportType.OPENVPN_UDP;
                            break;
                        case "hydra-tcp":
                            storedTransport = transport;
                            break;
                        default:
                            storedTransport = null;
                            break;
                    }
                    sameTransport = transport.equals(storedTransport);
                }
                if (sameTransport && credentialsStore.isSessionValid()
                        && credentialsStore.storage.getLong("com.anchorfree.hydrasdk.credentials.VERSION", 3L) == 3L) {
                    useCached = true;
                }
            }
            Credentials cachedCredentials;
            if (useCached) {
                // Unreadable cached JSON gives null here, which falls through to a fresh request
                // without clearing the store.
                cachedCredentials = credentialsStore.loadCredentials();
            } else {
                credentialsStore.clear();
                cachedCredentials = null;
            }
            if (cachedCredentials != null) {
                CredentialsVerifier verifier = new CredentialsVerifier(source, credentialsCallback, cachedCredentials, virtualLocation, transport);
                AppComponents verifyStore = (AppComponents) source.sessionStore;
                Credentials storedCredentials;
                // The verify request sends the username and password of credentials read again
                // from the store, after a second expiry check.
                if (verifyStore.isSessionValid()) {
                    storedCredentials = verifyStore.loadCredentials();
                } else {
                    verifyStore.clear();
                    storedCredentials = null;
                }
                if (storedCredentials != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("username", storedCredentials.getUsername());
                    params.put("password", storedCredentials.getPassword());
                    NetworkLayer networkLayer = source.apiService;
                    // The handler decodes the /user/verify reply as a VerifyResponse and hands it
                    // to the verifier, which was built with the credentials callback.
                    JsonResponseHandler handler = new JsonResponseHandler<>(source.jsonCodec, VerifyResponse.class, verifier);
                    ((OkHttpNetworkLayer) networkLayer).postAsync("/user/verify", params, handler);
                } else {
                    IllegalStateException error = new IllegalStateException("Can not verify user without valid credentials");
                    // If the session expired between the two checks, the verifier gets a failure
                    // instead of a request.
                    verifier.onFailure(new BaseHydraException(error));
                }
            } else {
                source.requestCredentials(virtualLocation, transport, credentialsCallback);
            }
            // This task only finishes when the source is completed; the credentials callback was
            // given the source for that.
            requirements = completionSource.getTask();
        }
        // SessionCallback gets the incoming task, and SessionStartAction gets the original
        // credentials argument, which is null when they were fetched here.
        SessionCallback sessionCallback = new SessionCallback(sdk, vpnState, sessionConfig, task);
        Executor executor = Task.BACKGROUND_EXECUTOR;
        return requirements
                .continueWithTask(sessionCallback, executor, null)
                .continueWith(
                        new SessionStartAction(sdk, reconnect, credentials, vpnState, sessionConfig, callback),
                        executor,
                        null
                );
    }
}
