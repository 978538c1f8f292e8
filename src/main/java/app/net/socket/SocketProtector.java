/*
 * Groups a logger, the VpnService and a NetworkProvider; the constructor only stores its two
 * arguments and does no socket work.
 */
package app.net.socket;

import android.net.VpnService;

import app.vpn.logging.Logger;

public class SocketProtector {

    public final Logger logger = new Logger("SocketProtector");
    public final VpnService vpnService;
    public final NetworkProvider networkProvider;


    public SocketProtector(
            VpnService vpnService,
            NetworkProvider networkProvider) {
        this.vpnService = vpnService;
        this.networkProvider = networkProvider;
    }
}
