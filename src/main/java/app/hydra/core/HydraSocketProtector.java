/*
 * Protects sockets the SDK opens. UDP sockets go to the bound VPN service directly when there is
 * one, otherwise to the IPC protector, and the outcome is only written to the log. TCP sockets go
 * to HydraSdk.protect. Both methods return true on every path.
 */
package app.hydra.core;

import android.net.VpnService;

import com.anchorfree.hydrasdk.HydraSdk;

import app.connectivity.probe.SocketProtector;
import app.vpn.logging.Logger;
import app.vpn.service.VpnServiceRef;

import java.net.DatagramSocket;
import java.net.Socket;

public final class HydraSocketProtector implements SocketProtector {

    @Override
    public boolean protectUdp(DatagramSocket socket) {
        // With neither a service protector nor a bound service there is nothing to call, so the
        // socket is left as it is.
        if (HydraSdk.serviceProtector == null && VpnServiceRef.service == null) {
            return true;
        }
        // While protection is switched off, no protector is called at all.
        if (HydraSdk.protectionEnabled.get()) {
            VpnService service = VpnServiceRef.service;
            // This line uses the direct protector whenever a service is bound, even if an IPC
            // protector is also set.
            boolean isProtected = service == null ? HydraSdk.serviceProtector.protectUdp(socket) : service.protect(socket);
            Logger logger = HydraSdk.logger;
            StringBuilder builder = new StringBuilder();
            String prefix;
            if (service == null) {
                prefix = "Protected socket with IPC protector ";
            } else {
                prefix = "Protected socket with direct protector ";
            }
            logger.log(builder.append(prefix).append(isProtected).toString());
        }
        return true;
    }

    @Override
    public boolean protectTcp(Socket socket) {
        HydraSdk.protect(socket);
        return true;
    }
}
