package app.vpn.service;

/**
 * Runnable that unregisters one message callback from the service held by the stub.
 */
public final class RemoveCallbackTask implements Runnable {
    public final VpnServiceStub vpnHolder;
    public final ClientCallback callback;

    public RemoveCallbackTask(VpnServiceStub vpnHolder, ClientCallback callback) {
        this.vpnHolder = vpnHolder;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null callback is skipped rather than passed to unregister.
        if (callback != null) {
            vpnHolder.service.clientCallbacks.unregister(callback);
        }
    }
}
