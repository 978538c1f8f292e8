/*
 * A SocketFactory whose sockets each come from a newly opened SocketChannel and are passed to
 * HydraSdk.protect before any bind or connect.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import javax.net.SocketFactory;

public final class ProtectedSocketFactory extends SocketFactory {

    @Override
    public Socket createSocket() {
        Socket newSocket = null;
        try {
            newSocket = SocketChannel.open().socket();
            HydraSdk.protect(newSocket);
        } catch (IOException ignored) {
        }
        return newSocket;
    }


    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // These variants protect the socket before it connects, so the connection goes around the
        // tunnel.
        Socket newSocket = SocketChannel.open().socket();
        HydraSdk.protect(newSocket);
        // Connect blocks with no timeout until it succeeds or fails; an unresolvable host or
        // refused connection reaches the caller as an IOException.
        newSocket.connect(new InetSocketAddress(host, port));
        return newSocket;
    }

    @Override
    public Socket createSocket(String host,
                               int port,
                               InetAddress localHost,
                               int localPort) throws IOException {
        Socket newSocket = SocketChannel.open().socket();
        HydraSdk.protect(newSocket);
        // Binding happens after protect and before connect, since a socket can only be bound
        // before it connects.
        newSocket.bind(new InetSocketAddress(localHost, localPort));
        newSocket.connect(new InetSocketAddress(host, port));
        return newSocket;
    }


    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket newSocket = SocketChannel.open().socket();
        HydraSdk.protect(newSocket);
        newSocket.connect(new InetSocketAddress(host, port));
        return newSocket;
    }


    @Override
    public Socket createSocket(InetAddress address,
                               int port,
                               InetAddress localAddress,
                               int localPort) throws IOException {
        Socket newSocket = SocketChannel.open().socket();
        HydraSdk.protect(newSocket);
        newSocket.bind(new InetSocketAddress(localAddress, localPort));
        newSocket.connect(new InetSocketAddress(address, port));
        return newSocket;
    }
}
