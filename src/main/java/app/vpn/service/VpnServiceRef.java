package app.vpn.service;

import android.net.VpnService;

/**
 * The running VPN service, set while it is created and cleared when it is destroyed, so code in
 * the same process can protect sockets with it directly.
 */
public final class VpnServiceRef {
    /**
     * Volatile, so any thread sees the latest set or clear; null while no service is set.
     */
    public static volatile VpnService service;

    private VpnServiceRef() {
    }
}
