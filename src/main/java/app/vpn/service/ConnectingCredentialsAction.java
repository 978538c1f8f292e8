/*
 * Bolts continuation that, once the preceding task finishes, sets the VPN service's state to
 * CONNECTING_CREDENTIALS whatever that task's outcome was, and returns null.
 */
package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import bolts.Continuation;
import bolts.Task;

/**
 * Swap the session state
 */
public final class ConnectingCredentialsAction implements Continuation {
    public final AFVpnService vpnService;
    public ConnectingCredentialsAction(AFVpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public final Object then(Task task) {
        vpnService.updateState(VpnState.CONNECTING_CREDENTIALS);
        return null;
    }
}
