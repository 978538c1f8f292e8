/*
 * Handles the outcome of a VPN session start. onError either retries through a new login or
 * reports the failure, and complete delivers server credentials to the listener. An API error that
 * is not retried goes to the listener on HydraSdk's main handler, along with telemetry and a
 * start_vpn tracking event. Non-API errors go through HydraSdk.reportStartError.
 */
package app.hydra.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.Credentials;

import app.common.util.TrackingUtils;
import app.api.AuthMethod;
import vpn.hydra.auth.SessionManager;
import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import app.vpn.service.SessionState;
import app.vpn.status.ApiException;
import app.vpn.status.HydraException;
import app.hydra.core.status.TransportException;
import app.vpn.status.VpnException;
import app.vpn.status.StackTraceException;

import java.net.HttpURLConnection;
import java.util.LinkedList;

public final class SessionHandler implements ResponseObserver {
    public final ResultListener listener;
    public final SessionState state;
    public final SessionConfig config;
    public final Bundle extras;

    public SessionHandler(ResultListener responseListener, SessionConfig config, SessionState state, Bundle extras) {
        this.listener = responseListener;
        this.config = config;
        this.state = state;
        this.extras = extras;
    }

    @Override
    public void onError(HydraException error) {
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            SessionConnector retryAction = new SessionConnector(config, state, listener, error);
            boolean suspended = "USER_SUSPENDED".equals(apiException.content);
            boolean loginStarted = false;
            // On 401 try to log in again with the stored method, unless the user is suspended
            if (!suspended && apiException.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String token = HydraSdk.storage.getString("hydra_login_token", "");
                String type = HydraSdk.storage.getString("hydra_login_type", "");
                // An empty stored login type means no retry. The login result goes to a
                // SessionConnector built from this session's config, state and listener and the
                // original error.
                if (!TextUtils.isEmpty(type)) {
                    HydraSdk.login(new AuthMethod(type, token), new UserCallbackAdapter(retryAction));
                    loginStarted = true;
                }
            }
            // Reached for any code other than 401, for a suspended user, or when no login type is
            // stored; a 500, for example, goes straight to the listener.
            if (!loginStarted) {
                HydraSdk.mainHandler.post(new ErrorNotifier(listener, error));
                // Telemetry and tracking use the last session's token and credentials, plus the
                // current network details read from the app context.
                SessionInfo info = HydraSdk.lastSessionInfo;
                Credentials credentials = info.credentials;
                HydraSdk.telemetry.sendConnectionStart(info.token, "", error, config.getReason());
                String serverIp = TrackingUtils.getServerIp(credentials);
                String serverCountry = TrackingUtils.getServerCountry(credentials);
                String networkType = TrackingUtils.getNetworkType(HydraSdk.appContext);
                String networkName = TrackingUtils.getNetworkName(HydraSdk.appContext);
                String networkSecurity = TrackingUtils.getNetworkSecurity(HydraSdk.appContext);
                String virtualLocation = config.getVirtualLocation();
                EventTracker.StartParams params = new EventTracker.StartParams(error, serverIp, serverCountry,
                        virtualLocation, networkType, networkName, networkSecurity, null);
                HydraSdk.sdkEvents.track("start_vpn", params, null);
            }
        } else {
            // Only a StackTraceException wrapping a TransportException with error TRAFFIC_EXCEED
            // is translated. It becomes a VpnException with code 191 and the transport's error
            // text, and the return skips the generic report below.
            if (error instanceof StackTraceException && error.getCause() instanceof TransportException) {
                TransportException cause = (TransportException) error.getCause();
                if ("TRAFFIC_EXCEED".equals(cause.error)) {
                    HydraSdk.reportStartError(new VpnException(191, cause.error), listener, config.getReason(), config.getVirtualLocation());
                    return;
                }
            }
            HydraSdk.reportStartError(error, listener, config.getReason(), config.getVirtualLocation());
        }
    }

    @Override
    public void complete() {
        // The class lock is held only while posting; the Runnable runs later on the main handler
        // without it.
        synchronized (HydraSdk.class) {
            HydraSdk.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HydraSdk.checkInit();
                    Credentials credentials = ((SessionManager) HydraSdk.apiClient).getCredentials();
                    // With no credentials the listener still gets a result: an empty server list
                    // and empty protocol, username and password.
                    listener.onResult(credentials == null
                            ? new ServerCredentials(new LinkedList(), "", "", "")
                            : new ServerCredentials(credentials.getServers(), credentials.getProtocol(),
                                    credentials.getUsername(), credentials.getPassword()));
                }
            });
        }
    }
}
