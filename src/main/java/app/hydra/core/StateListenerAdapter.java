/*
 * Adapts a RemoteFileListener to a ResultListener. Each VPN state result is passed to
 * onSessionStarted, which acts only on CONNECTED, and errors are ignored.
 */
package app.hydra.core;

import d.d.b.callback.ResultListener;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;

public class StateListenerAdapter implements ResultListener {
    public final RemoteFileListener listener;

    public StateListenerAdapter(RemoteFileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(HydraException ex) {

    }

    @Override
    public void onResult(Object result) {
        // The result must be a VpnState, or this cast throws ClassCastException.
        VpnState state = (VpnState) result;
        this.listener.onSessionStarted(state);
    }
}
