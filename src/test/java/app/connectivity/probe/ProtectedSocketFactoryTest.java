/*
 * Checks that each of the four connecting createSocket overloads hands its socket to the protector
 * while it is still unconnected, recording isConnected at protection time against a loopback
 * server.
 */
package app.connectivity.probe;

import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The factory's sockets are protected before they connect, so their connection goes around the
 * tunnel.
 */
public class ProtectedSocketFactoryTest {

    @Test
    public void connectingSocketsAreProtectedBeforeTheyConnect() throws Exception {
        List<Boolean> connectedWhenProtected = new ArrayList<>();
        ProtectedSocketFactory factory = new ProtectedSocketFactory(new SocketProtector() {
            @Override
            public boolean protectUdp(DatagramSocket s) {
                return true;
            }

            @Override
            public boolean protectTcp(Socket s) {
                // Protection that ran only after connecting would record true here and fail the
                // final assertion.
                connectedWhenProtected.add(s.isConnected());
                return true;
            }
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 takes a free port; the four connections complete in the backlog of 8 without ever
        // being accepted.
        try (ServerSocket server = new ServerSocket(0, 8, loopback)) {
            int port = server.getLocalPort();
            factory.createSocket(loopback.getHostAddress(), port).close();
            factory.createSocket(loopback.getHostAddress(), port, loopback, 0).close();
            factory.createSocket(loopback, port).close();
            factory.createSocket(loopback, port, loopback, 0).close();
        }
        // One false per overload shows every TCP path protected before its connect.
        assertEquals(Arrays.asList(false, false, false, false), connectedWhenProtected);
    }
}
