/*
 * Runnable that passes one VPN state, unchanged, to each of the runner's session listeners through
 * onSessionStarted, in iteration order.
 */
package app.vpn.dispatch;

import d.d.b.callback.SessionListener;
import app.vpn.service.VpnState;

public final class StateChangeDispatcher implements Runnable {

    public final TaskRunner owner;

    public final VpnState state;

    public StateChangeDispatcher(TaskRunner owner, VpnState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void run() {

        TaskRunner owner = this.owner;
        VpnState state = this.state;

        for (SessionListener handler : owner.sessionListeners) {
            handler.onSessionStarted(state);
        }
    }
}
