/*
 * Bolts continuation that ignores the preceding task and returns the VPN service's currentResult,
 * read when the continuation runs.
 */
package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import bolts.Continuation;
import bolts.Task;

public final class ServiceFieldAction implements Continuation {
    public final AFVpnService vpnService;

    public ServiceFieldAction(AFVpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public final Object then(Task task) {
        return vpnService.currentResult;
    }
}
