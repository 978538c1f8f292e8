/*
 * Runnable that unregisters one status listener from the traffic status listeners of the service
 * held by the given stub.
 */
package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

public final class ListenerRemover implements Runnable {
    public final VpnServiceStub vpnHolder;
    public final StatusListener listener;
    public ListenerRemover(VpnServiceStub vpnHolder, StatusListener listener) {
        this.vpnHolder = vpnHolder;
        this.listener = listener;
    }

    @Override
    public void run() {
        AFVpnService service = vpnHolder.service;
        // A null listener is skipped; the service is read from the stub when the task runs, not
        // when it is built.
        if (listener != null) {
            service.trafficStatusListeners.unregister(listener);
        }
    }
}
