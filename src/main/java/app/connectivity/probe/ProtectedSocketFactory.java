/*
 * SocketFactory whose sockets come from SocketChannel.open() and are passed to the
 * SocketProtector's protectTcp before any bind or connect. The overloads that take a local address
 * bind to it first and then connect; the no-argument form returns an unconnected socket.
 */
package app.connectivity.probe;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import javax.net.SocketFactory;

public final class ProtectedSocketFactory extends SocketFactory {
    // interface to protect tcp/udp sockets
    public final SocketProtector protector;

    public ProtectedSocketFactory(SocketProtector protector) {
        this.protector = protector;
    }

    @Override
    public Socket createSocket() {
        // If opening or protecting throws IOException, this overload returns null, while the other
        // overloads propagate the exception.
        Socket s = null;
        try {
            s = SocketChannel.open().socket();
            protector.protectTcp(s);
        } catch (IOException e) {
            // ignore
        }
        return s;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Protected before it connects, so the connection itself goes around the tunnel.
        Socket s = SocketChannel.open().socket();
        protector.protectTcp(s);
        // An InetSocketAddress built from a host string resolves the name itself, outside
        // ProtectedDnsResolver.
        s.connect(new InetSocketAddress(host, port));
        return s;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket s = SocketChannel.open().socket();
        protector.protectTcp(s);
        // Binding has to come before connect, because a socket cannot be bound once it is
        // connected.
        s.bind(new InetSocketAddress(localHost, localPort));
        s.connect(new InetSocketAddress(host, port));
        return s;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket s = SocketChannel.open().socket();
        protector.protectTcp(s);
        s.connect(new InetSocketAddress(host, port));
        return s;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket s = SocketChannel.open().socket();
        protector.protectTcp(s);
        s.bind(new InetSocketAddress(localAddress, localPort));
        s.connect(new InetSocketAddress(address, port));
        return s;
    }
}
