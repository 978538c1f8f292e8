package app.connectivity.probe;

import java.net.DatagramSocket;
import java.net.Socket;

/**
 * Prepares each socket a DNS resolver opens before it is connected.
 */
public interface SocketDecorator {

    /** Decorates a TCP socket. */
    void decorateTcp(Socket s);

    /** Decorates a UDP socket. */
    void decorateUdp(DatagramSocket s);
}
