package app.vpn.service;

import android.os.Bundle;

import app.vpn.task.ServiceConfig;

/**
 * Runnable that hands a settings bundle to the service held by the stub, as setTunnelConfig does.
 */
public final class UpdateConfigTask implements Runnable {
    public final VpnServiceStub vpnHolder;
    public final Bundle settings;

    public UpdateConfigTask(VpnServiceStub vpnHolder, Bundle settings) {
        this.vpnHolder = vpnHolder;
        this.settings = settings;
    }

    @Override
    public void run() {
        // vpnHolder.service is read when the task runs, not when it is made; the bundle is wrapped
        // without a copy.
        vpnHolder.service.applyServiceConfig(new ServiceConfig(settings));
    }
}
