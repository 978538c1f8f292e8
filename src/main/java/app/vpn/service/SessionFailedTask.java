/*
 * Runnable created by ExecutingStateCallback.onSessionFailed; when run on the executor, it passes
 * the captured exception to the delegate's onSessionFailed.
 */
package app.vpn.service;

import app.vpn.status.HydraException;

public final class SessionFailedTask implements Runnable {
    public final ExecutingStateCallback wrapper;
    public final HydraException status;
    public SessionFailedTask(ExecutingStateCallback wrapper, HydraException status) {
        this.wrapper = wrapper;
        this.status = status;
    }
    @Override
    public final void run() {
        wrapper.delegate.onSessionFailed(status);
    }
}
