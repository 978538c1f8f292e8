package app.vpn.service;

/**
 * Runnable that registers one traffic listener with the service held by the stub.
 */
public final class AddStatusListenerTask implements Runnable {
    public final VpnServiceStub vpnHolder;
    public final StatusListener listener;

    public AddStatusListenerTask(VpnServiceStub vpnHolder, StatusListener listener) {
        this.vpnHolder = vpnHolder;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null listener is skipped rather than registered, so run never fails on one.
        if (listener != null) {
            vpnHolder.service.trafficStatusListeners.register(listener);
        }
    }
}
