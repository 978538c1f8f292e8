package app.hydra.core;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;

import app.vpn.service.SessionState;
import app.vpn.status.HydraException;
import d.d.b.callback.ResultListener;

/**
 * The login retried after a 401 on a session start: once logged in, the start runs again;
 * a failed login ends the start with its error.
 */
public final class ConnectContext implements ResultListener {
    public final SessionManager manager;
    public final boolean useCachedConfig;
    public final SessionConfig config;
    public final Credentials credentials;
    public final SessionState options;
    public final ResultListener callback;

    public ConnectContext(SessionManager manager, boolean useCachedConfig, SessionConfig config, Credentials credentials,
                          SessionState options, ResultListener callback) {
        this.manager = manager;
        this.useCachedConfig = useCachedConfig;
        this.config = config;
        this.credentials = credentials;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public void onResult(Object user) {
        // Runs the start again with the same arguments, posted to the manager's handler rather
        // than on the login callback's thread.
        manager.handler.post(new ConnectRunnable(this, useCachedConfig, config, credentials, options, callback));
    }

    @Override
    public void onError(HydraException e) {
        // The failed login is reported with the config's reason before the caller hears of it.
        manager.sessionStore.sendSdReport(e, null, config.getReason(), "");
        callback.onError(e);
    }
}
