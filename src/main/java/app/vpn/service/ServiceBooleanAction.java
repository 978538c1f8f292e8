/*
 * Bolts continuation that, once the preceding task finishes, calls the VPN service's onVpnStopped
 * with the stored flag and the finished task, whatever its outcome, and returns null.
 */
package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import bolts.Continuation;
import bolts.Task;

public final class ServiceBooleanAction implements Continuation {
    public final AFVpnService vpnService;
    public final boolean flag;

    public ServiceBooleanAction(AFVpnService vpnService, boolean flag) {
        this.vpnService = vpnService;
        this.flag = flag;
    }

    @Override
    public final Object then(Task task) {
        vpnService.onVpnStopped(flag, task);
        return null;
    }
}
