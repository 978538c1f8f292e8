package app.vpn.service;

/**
 * Runnable that disconnects: the stub's service stops the VPN.
 */
public final class DisconnectTask implements Runnable {
    public final VpnServiceStub holder;
    public DisconnectTask(VpnServiceStub holder) {
        this.holder = holder;
    }
    @Override
    public final void run() {
        // The service is read from the stub when this runs, not when it is built.
        holder.service.disconnect();
    }
}
