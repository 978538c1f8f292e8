package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import d.d.a.g_2;
import d.d.a.i_2;

/**
 * Continuation that applies the captured flag to the service together with the current task.
 */
public final class ServiceBooleanAction implements g_2 {
    public final AFVpnService vpnService;
    public final boolean flag;

    public ServiceBooleanAction(AFVpnService vpnService, boolean flag) {
        this.vpnService = vpnService;
        this.flag = flag;
    }

    @Override
    public final Object a(i_2 task) {
        vpnService.applyFlag(flag, task);
        return null;
    }
}
