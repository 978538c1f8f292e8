/*
 * Adapts a ProtectedDnsResolver's SocketProtector to the SocketDecorator interface by passing each
 * TCP or UDP socket to protectTcp or protectUdp, and prints a message under the resolver's log tag
 * whenever protection reports false.
 */
package app.connectivity.probe;

import app.vpn.logging.Logger;

import java.net.DatagramSocket;
import java.net.Socket;

public class ProtectingSocketDecorator implements SocketDecorator {

    public final ProtectedDnsResolver resolver;

    public ProtectingSocketDecorator(ProtectedDnsResolver protectedDnsResolver) {
        this.resolver = protectedDnsResolver;
    }

    @Override
    public void decorateTcp(Socket s) {
        // A socket that could not be protected is still used; the failure is only logged.
        if (!resolver.protector.protectTcp(s)) {
            Logger.printer.print(ProtectedDnsResolver.log.tag, "Unable to protect TCP socket");
        }
    }

    @Override
    public void decorateUdp(DatagramSocket s) {
        if (!resolver.protector.protectUdp(s)) {
            Logger.printer.print(ProtectedDnsResolver.log.tag, "Unable to protect UDP socket");
        }
    }
}
