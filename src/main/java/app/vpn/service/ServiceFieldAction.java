package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import d.d.a.g_2;
import d.d.a.i_2;

public final class ServiceFieldAction implements g_2 {
    public final AFVpnService vpnService;

    public ServiceFieldAction(AFVpnService vpnService) {
        this.vpnService = vpnService;
    }

    /**
     * Returns the service's currentResult field as read when the continuation runs.
     */
    @Override
    public final Object a(i_2 task) {
        return vpnService.currentResult;
    }
}
