package d.d.b.callback;

import app.vpn.service.VpnState;
import app.vpn.status.HydraException;

/**
 * Reports a started session with its VpnState, or a failure as HydraException.
 */
public interface SessionListener {
    void onSessionStarted(VpnState state);

    void onSessionFailed(HydraException error);

}
