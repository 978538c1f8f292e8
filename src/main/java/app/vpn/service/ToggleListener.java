/*
 * ToggleMonitor callback that forwards each toggle and its enabled flag straight to the VPN
 * service's handleToggle, on the calling thread.
 */
package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import app.vpn.task.state.ToggleMonitor;

public final class ToggleListener implements ToggleMonitor.Callback {
    public final AFVpnService service;
    public ToggleListener(AFVpnService service) {
        this.service = service;
    }

    @Override
    public final void onToggle(boolean enabled) {
        service.handleToggle(enabled);
    }
}
