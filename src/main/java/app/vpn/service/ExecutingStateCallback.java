/*
 * Session listener decorator that moves both callbacks onto the given executor: a started session
 * becomes a StateChangeTask, a failure becomes a SessionFailedTask.
 */
package app.vpn.service;

import d.d.b.callback.SessionListener;
import app.vpn.status.HydraException;

import java.util.concurrent.Executor;

/**
 * State change dispatcher
 */
public class ExecutingStateCallback implements SessionListener {
    public final SessionListener delegate;
    public final Executor executor;

    public ExecutingStateCallback(SessionListener delegate, Executor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public void onSessionStarted(VpnState state) {
        // The order in which the delegate sees events depends on the executor; a single-threaded
        // one keeps the call order.
        executor.execute(new StateChangeTask(this, state));
    }

    @Override
    public void onSessionFailed(HydraException vpnException) {
        executor.execute(new SessionFailedTask(this, vpnException));
    }
}
