/*
 * Feeds each VpnState result into VpnNotifier.updateNotification so the notification follows state
 * changes; errors are dropped, which leaves the current notification unchanged.
 */
package app.vpn.notification;

import d.d.b.callback.ResultListener;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;

public class StateChangeCallback implements ResultListener {

    public final VpnNotifier manager;

    public StateChangeCallback(VpnNotifier manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(Object result) {
        VpnState vpnState = (VpnState) result;
        manager.updateNotification(vpnState);
    }

    @Override
    public void onError(HydraException e) {

    }
}
