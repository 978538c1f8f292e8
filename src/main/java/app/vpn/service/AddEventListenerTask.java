/*
 * Registers the given EventListener with the transportEventListeners of the AFVpnService held by
 * the VpnServiceStub when run, and does nothing for a null listener.
 */
package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

public final class AddEventListenerTask implements Runnable {

    public final VpnServiceStub service;
    public final EventListener callback;

    public AddEventListenerTask(final VpnServiceStub service, final EventListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AFVpnService vpnService = service.service;
        if (callback != null) {
            vpnService.transportEventListeners.register(callback);
        }
    }
}
