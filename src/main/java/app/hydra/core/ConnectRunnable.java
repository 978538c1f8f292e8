/*
 * Captures the arguments of a connect attempt and replays them later on whatever thread runs it.
 * It hands them to the owning context's manager, which loads the remote config with them.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;

import d.d.b.callback.ResultListener;
import app.vpn.service.SessionState;

public final class ConnectRunnable implements Runnable {
    public final ConnectContext owner;
    public final boolean useCachedConfig;
    public final SessionConfig config;
    public final Credentials credentials;
    public final SessionState options;
    public final ResultListener callback;

    public ConnectRunnable(
            ConnectContext owner,
            boolean useCachedConfig,
            SessionConfig config,
            Credentials credentials,
            SessionState options,
            ResultListener callback
    ) {
        this.owner = owner;
        this.useCachedConfig = useCachedConfig;
        this.config = config;
        this.credentials = credentials;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // All fields are final and set once in the constructor, so the same five values are passed
        // however late run is called, and callback is the listener loadRemoteConfig receives.
        owner.manager.loadRemoteConfig(this.useCachedConfig, this.config, this.credentials, this.options, this.callback);
    }
}
