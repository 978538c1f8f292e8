package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import app.vpn.hydra.HydraTransport;

/**
 * Releases the service's token provider. The cast fails if tokenProvider is not an
 * HydraTransport.
 */
public final class ServiceStopTask implements Runnable {
    public final AFVpnService service;
    public ServiceStopTask(AFVpnService service) {
        this.service = service;
    }
    @Override
    public final void run() {
        ((HydraTransport) service.tokenProvider).release();
    }
}
