package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import app.vpn.hydra.AccessTokenProvider;

/**
 * Releases the service's token provider. The cast fails if tokenProvider is not an
 * AccessTokenProvider.
 */
public final class ServiceStopTask implements Runnable {
    public final AFVpnService service;
    public ServiceStopTask(AFVpnService service) {
        this.service = service;
    }
    @Override
    public final void run() {
        ((AccessTokenProvider) service.tokenProvider).release();
    }
}
