package app.vpn.client;

import app.vpn.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Reads length-prefixed text messages from a stream; every failure is logged and turned into a
 * null result rather than thrown.
 */
public class MessageReader {
    public static final Logger log = new Logger("MessageProcessor");

    public final InputStream stream;

    public MessageReader(InputStream iStream) {
        stream = iStream;
    }

    /**
     * Returns null when the socket is not connected or its input stream cannot be obtained.
     */
    public static MessageReader of(Socket socket) {
        if (socket.isConnected()) {
            try {
                return new MessageReader(socket.getInputStream());
            } catch (Throwable e) {
                Logger.delegate.error(log.tag, "failed", e);
                return null;
            }
        }
        Logger.delegate.warning(log.tag, "not connected");
        return null;
    }

    // Reads one message: a 4-byte big-endian length followed by that many bytes
    public String read() {
        Logger.delegate.debug(log.tag, "Read message");
        Logger.delegate.debug(log.tag, "Read message size");
        int size;
        try {
            byte[] sizeBuf = new byte[4];
            Logger.delegate.debug(log.tag, "Try to read size buf");
            // A single read may return fewer than 4 bytes, so it is repeated until all 4 are in; end
            // of stream before that yields null.
            int sizeRead = 0;
            while (sizeRead < 4) {
                int count = stream.read(sizeBuf, sizeRead, 4 - sizeRead);
                if (count < 0) {
                    Logger.delegate.warning(log.tag, "failed to read len from stream");
                    return null;
                }
                sizeRead += count;
            }
            ByteBuffer buffer = ByteBuffer.wrap(sizeBuf);
            Logger.delegate.debug(log.tag, "Getting size int");
            size = buffer.getInt();
        } catch (IOException e) {
            Logger.delegate.error(log.tag, "failed", e);
            size = 0;
        }

        // Caps the allocation at 64 MiB (67108864 = 64 * 1024 * 1024); zero, negative and
        // oversized lengths all yield null.
        if (size > 0 && size <= 67108864) {
            log.info("size = " + size);
            Logger.delegate.debug(log.tag, "Read message bytes");
            byte[] data = new byte[size];
            int offset = 0;
            int count = 0;
            // Loops because read can return fewer bytes than asked; a -1 at end of stream ends the
            // loop, and the short body is dropped.
            while (offset < size && count >= 0) {
                try {
                    count = stream.read(data, offset, size - offset);
                    offset += count;
                } catch (IOException e) {
                    Logger.delegate.error(log.tag, "failed to read", e);
                    data = null;
                    break;
                }
            }
            if (count < 0) {
                data = null;
            }
            if (data != null) {
                // Decodes with the platform default charset.
                return new String(data);
            }
            Logger.delegate.warning(log.tag, "got null as data");
        } else {
            log.error("invalid size = " + size);
        }
        return null;
    }
}
