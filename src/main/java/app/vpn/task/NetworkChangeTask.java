/*
 * Runnable that reacts to a network change. When the network comes back, it restarts the manager
 * with the saved start parameters, but only if parameters exist and a reconnect was scheduled. A
 * lost network is only logged.
 */
package app.vpn.task;

import app.vpn.logging.Logger;

public final class NetworkChangeTask implements Runnable {
    public final ReconnectManager manager;
    public final boolean connected;
    public NetworkChangeTask(ReconnectManager manager, boolean connected) {
        this.manager = manager;
        this.connected = connected;
    }

    @Override public final void run() {
        manager.logger.debug("onNetworkChange: %b", connected);
        if (connected) {
            StartParams params = manager.startParams;
            if (params == null) {
                Logger.delegate.debug(manager.logger.tag, "vpnStartArguments is null. Skip it!");
            } else if (manager.reconnectScheduled) {
                manager.start(params);
            } else {
                Logger.delegate.debug(manager.logger.tag, "Reconnection wasn't scheduled. Skip it!");
            }
        }
    }
}
