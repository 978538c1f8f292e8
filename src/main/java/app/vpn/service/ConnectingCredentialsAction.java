package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import d.d.a.g_2;
import d.d.a.i_2;

/**
 * Swap the session state
 */
public final class ConnectingCredentialsAction implements g_2 {
    /**
     * Continuation that moves the service into the CONNECTING_CREDENTIALS state.
     */
    public final AFVpnService vpnService;
    public ConnectingCredentialsAction(AFVpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public final Object a(i_2 task) {
        vpnService.updateState(VpnState.CONNECTING_CREDENTIALS);
        return null;
    }
}
