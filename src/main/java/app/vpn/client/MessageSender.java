package app.vpn.client;

import android.os.HandlerThread;

import app.vpn.logging.Logger;

import java.io.OutputStream;
import java.net.Socket;

/**
 * The sending side of the server connection: a handler thread bound to the socket's output
 * stream. It is started with start() and ended with quit().
 */
public class MessageSender extends HandlerThread {
    public static final Logger log = new Logger("MessageSender");

    public final OutputStream stream;

    public MessageSender(OutputStream oStream) {
        // Names the thread in logs and thread dumps.
        super("MessageSender");
        stream = oStream;
    }

    /**
     * Returns null when the socket is not connected or its output stream cannot be obtained.
     */
    public static MessageSender of(Socket socket) {
        // An unconnected socket has no usable output stream, so no sender is made.
        if (socket.isConnected()) {
            try {
                return new MessageSender(socket.getOutputStream());
            } catch (Throwable e) {
                Logger.delegate.error(log.tag, "failed", e);
                return null;
            }
        }
        Logger.delegate.warning(log.tag, "not connected");
        return null;
    }
}
