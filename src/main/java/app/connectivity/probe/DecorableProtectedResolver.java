package app.connectivity.probe;

import org.xbill.DNS.Message;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.io.IoClientFactory;
import org.xbill.DNS.io.TcpIoClient;
import org.xbill.DNS.io.UdpIoClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * A resolver whose UDP and TCP sockets are handed to a {@link SocketDecorator} before they are
 * connected, so that queries can go out over protected sockets.
 */
public class DecorableProtectedResolver extends SimpleResolver implements IoClientFactory, UdpIoClient, TcpIoClient {

    public final SocketDecorator decorator;

    public DecorableProtectedResolver(String server, SocketDecorator decorator) throws UnknownHostException {
        super(server);
        this.decorator = decorator;
        // The resolver acts as its own IO factory, so every query goes through the two send
        // methods below.
        setIoClientFactory(this);
    }

    @Override
    public TcpIoClient createOrGetTcpClient() {
        return this;
    }

    @Override
    public UdpIoClient createOrGetUdpClient() {
        return this;
    }

    @Override
    public CompletableFuture<byte[]> sendAndReceiveUdp(InetSocketAddress local, InetSocketAddress remote, Message query, byte[] data, int max, Duration timeout) {
        CompletableFuture<byte[]> result = new CompletableFuture<>();
        // The exchange runs synchronously on the calling thread, so the future is already complete
        // on return.
        try (DatagramSocket socket = new DatagramSocket(null)) {
            // Decorated before bind and connect, so the socket is prepared before any traffic
            // passes.
            decorator.decorateUdp(socket);
            socket.bind(local);
            socket.setSoTimeout((int) timeout.toMillis());
            // A connected socket takes datagrams only from the server address.
            socket.connect(remote);
            socket.send(new DatagramPacket(data, data.length));
            // A reply longer than max is cut to max bytes.
            DatagramPacket answer = new DatagramPacket(new byte[max], max);
            socket.receive(answer);
            // Copies only the received length, because the buffer holds max bytes.
            byte[] bytes = new byte[answer.getLength()];
            System.arraycopy(answer.getData(), 0, bytes, 0, bytes.length);
            result.complete(bytes);
        } catch (IOException e) {
            result.completeExceptionally(e);
        }
        return result;
    }

    @Override
    public CompletableFuture<byte[]> sendAndReceiveTcp(InetSocketAddress local, InetSocketAddress remote, Message query, byte[] data, Duration timeout) {
        CompletableFuture<byte[]> result = new CompletableFuture<>();
        try (Socket socket = new Socket()) {
            decorator.decorateTcp(socket);
            // With no local address, the system picks the port.
            if (local != null) {
                socket.bind(local);
            }
            socket.setSoTimeout((int) timeout.toMillis());
            // The same timeout bounds the connect and each later read.
            socket.connect(remote, (int) timeout.toMillis());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Over TCP each DNS message carries a two-byte length prefix, e.g. a 45-byte query
            // goes out as 00 2D and then the 45 bytes.
            out.writeShort(data.length);
            out.write(data);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Reads the reply's length, 0 to 65535, and then exactly that many bytes; readFully
            // throws EOFException if the stream ends early.
            byte[] bytes = new byte[in.readUnsignedShort()];
            in.readFully(bytes);
            result.complete(bytes);
        } catch (IOException e) {
            result.completeExceptionally(e);
        }
        return result;
    }
}
