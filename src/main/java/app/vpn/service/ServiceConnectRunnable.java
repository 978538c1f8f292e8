package app.vpn.service;

/**
 * Runnable that starts the connect step on the stub's service.
 */
public final class ServiceConnectRunnable implements Runnable {
    public final VpnServiceStub holder;
    public ServiceConnectRunnable(VpnServiceStub holder) {
        this.holder = holder;
    }
    @Override
    public final void run() {
        holder.service.disconnect();
    }
}
