/*
 * Wraps an existing file descriptor as a SocketImpl, so that a java.net.Socket can be built around
 * it without opening a new connection. All lifecycle and I/O methods are no-ops or return null or
 * zero. Its behaviour is limited to storing the descriptor and answering option queries.
 */
package app.net.socket;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketImpl;

public class FdSocketImpl extends SocketImpl {

    public FdSocketImpl(FileDescriptor file) {
        // fd is the protected field inherited from SocketImpl, so the descriptor is visible to the
        // framework's Socket code.
        this.fd = file;
    }

    @Override
    public void create(boolean stream) {
    }

    @Override
    public void connect(String host, int port) {
    }

    @Override
    public void connect(InetAddress address, int port) {
    }

    @Override
    public void connect(SocketAddress address, int timeout) {
    }

    @Override
    public void bind(InetAddress host, int port) {

    }

    @Override
    public void listen(int backlog) {

    }

    @Override
    public void accept(SocketImpl s) {

    }

    @Override
    public InputStream getInputStream() {
        return null;
    }

    @Override
    public OutputStream getOutputStream() {
        return null;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public void close() {
    }

    @Override
    public void sendUrgentData(int value) {
    }

    @Override
    public Object getOption(int optID) {
        // SO_REUSEADDR is reported as enabled; any other option ID gets a bare Object carrying no
        // value.
        if (optID == SO_REUSEADDR)
            return new Boolean(true);

        return new Object();
    }

    @Override
    public void setOption(int optID, Object value) {
    }
}
