package app.connectivity.probe;

import java.net.DatagramSocket;
import java.net.Socket;

/**
 * Exempts sockets from routing through the tunnel; callers decide what to do when it returns
 * false.
 */
public interface SocketProtector {

    /**
     * Protect UDP DatagramSocket
     *
     * @param s UDP socket to protect
     * @return true if protected
     */
    boolean protectUdp(DatagramSocket s);

    /**
     * Protect TCP Socket
     *
     * @param s TCP socket to protect
     * @return true if protected
     */
    boolean protectTcp(Socket s);
}
