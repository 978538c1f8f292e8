/*
 * Runnable created by ExecutingStateCallback.onSessionStarted; when run, it passes the captured
 * state to the delegate's onSessionStarted.
 */
package app.vpn.service;

public final class StateChangeTask implements Runnable {
    public final ExecutingStateCallback wrapper;
    public final VpnState state;
    public StateChangeTask(ExecutingStateCallback wrapper, VpnState state) {
        this.wrapper = wrapper;
        this.state = state;
    }
    @Override
    public final void run() {
        wrapper.delegate.onSessionStarted(state);
    }
}
