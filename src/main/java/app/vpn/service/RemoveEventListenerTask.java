package app.vpn.service;

/**
 * Runnable that unregisters one event listener from the service held by the stub; AddEventListenerTask
 * registers it.
 */
public final class RemoveEventListenerTask implements Runnable {
    public final VpnServiceStub vpnHolder;
    public final EventListener listener;

    public RemoveEventListenerTask(VpnServiceStub vpnHolder, EventListener listener) {
        this.vpnHolder = vpnHolder;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null listener is skipped, just as AddEventListenerTask skips one when registering.
        if (listener != null) {
            vpnHolder.service.transportEventListeners.unregister(listener);
        }
    }
}
