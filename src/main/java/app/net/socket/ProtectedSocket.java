/*
 * Builds a java.net.Socket whose implementation is an FdSocketImpl around the given descriptor
 * instead of the default socket implementation.
 */
package app.net.socket;

import java.io.FileDescriptor;
import java.net.Socket;
import java.net.SocketException;

public class ProtectedSocket extends Socket {
    public ProtectedSocket(FileDescriptor descriptor) throws SocketException {
        super(new FdSocketImpl(descriptor));
    }
}
