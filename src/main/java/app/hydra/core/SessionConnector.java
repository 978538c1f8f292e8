/*
 * Observer that starts the VPN once an awaited step completes. complete calls HydraSdk.startVPN
 * with the stored config, options and callback. onError reports the error stored at construction
 * to the callback.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;

import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import app.vpn.service.SessionState;
import app.vpn.status.HydraException;

public final class SessionConnector implements ResponseObserver {
    public final SessionConfig sessionConfig;
    public final SessionState sessionOptions;
    public final ResultListener callback;
    /**
     * Prepared by the creator in advance; this is the value callback.onError receives when the
     * awaited step fails.
     */
    public final HydraException error;

    public SessionConnector(
            SessionConfig sessionConfig,
            SessionState sessionOptions,
            ResultListener callback,
            HydraException error
    ) {
        this.sessionConfig = sessionConfig;
        this.sessionOptions = sessionOptions;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void onError(HydraException ex) {
        callback.onError(error);
    }

    @Override
    public void complete() {
        HydraSdk.startVPN(sessionConfig, sessionOptions, callback);
    }
}
