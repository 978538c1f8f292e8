/*
 * Turns a VPN state result into a boolean for the delegate, true only for PAUSED, and passes
 * errors through unchanged.
 */
package app.hydra.core;

import d.d.b.callback.ResultListener;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;

public final class PausedStateCallback implements ResultListener<VpnState> {

    public final ResultListener<Boolean> delegate;

    public PausedStateCallback(ResultListener<Boolean> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(VpnState vpnState) {
        // A null state gives false.
        delegate.onResult(vpnState == VpnState.PAUSED);
    }

    @Override
    public void onError(HydraException e) {
        delegate.onError(e);
    }
}
