/*
 * Turns a Boolean paused flag into a VpnState for the wrapped listener: true gives PAUSED, false
 * gives IDLE, and an error also reports IDLE, so the listener gets a state on either path.
 */
package app.vpn.notification;

import d.d.b.callback.ResultListener;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;

public class PausedStateCallback implements ResultListener {

    public final ResultListener callback;

    public PausedStateCallback(VpnNotifier manager, ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Object result) {
        Boolean isPaused = (Boolean) result;
        callback.onResult(isPaused ? VpnState.PAUSED : VpnState.IDLE);
    }

    @Override
    public void onError(HydraException e) {
        callback.onResult(VpnState.IDLE);
    }
}
