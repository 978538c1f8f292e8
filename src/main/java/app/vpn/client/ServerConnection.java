/*
 * Runs one background thread that connects to host:port, starts a sender, reads a single message
 * and hands it to listener. It then waits five seconds and connects again. init() starts the
 * thread if none exists. stop() ends it, closes its resources and clears the field so a later
 * init() builds a fresh thread. host and port are static, so all instances share them, and they
 * are read at each connect.
 */
package app.vpn.client;

import android.os.SystemClock;

import app.vpn.logging.Logger;

import java.io.IOException;
import java.net.Socket;

public class ServerConnection {
    public final Logger log = new Logger("Server2Client");

    /** The server's address in the tunnel; runs and tests set it to this machine. */
    public static String host = "100.64.250.1";

    public static int port = 5555;
    /**
     * Null means no thread. init() sets it and stop() clears it.
     */
    public ConnectionThread thread;

    public MessageListener listener;

    public void init() {
        log.verbose("a = " + host + ", b = " + port);
        // Calling init() again while a thread exists does nothing, so two CONNECTED events still
        // start only one thread.
        if (thread == null) {
            log.info("init with " + host + ":" + port);
            (thread = new ConnectionThread()).start();
        }
    }

    public void stop() {
        // A thread counts as running from its creation, so a stop before run() starts still ends it.
        if (thread == null || !thread.running) {
            Logger.delegate.info(log.tag, "not running");
            return;
        }

        Logger.delegate.info(log.tag, "notifyStopped");
        // running is cleared before release() so the loop ends at its next check instead of
        // reconnecting. Closing the socket makes a blocked read fail, and read() then returns
        // null.
        thread.running = false;
        thread.interrupt();
        thread.release();
        thread = null;
    }

    public class ConnectionThread extends Thread {

        public boolean running = true;

        public Socket socket;

        public MessageSender sender;

        public MessageReader reader;

        /**
         * Closes the sender, then the reader's stream, then the socket. It runs at the top of each
         * pass and again on exit, and the nulled sender and reader are skipped on the second call.
         */
        public void release() {
            if (sender != null) {
                sender.quit();
                sender = null;
            }

            if (reader != null) {
                try {reader.stream.close();} catch (IOException x) {x.printStackTrace();}
                reader = null;
            }

            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException x) {
                Logger.delegate.error(log.tag, "close failed", x);
            }
        }

        @Override
        public void run() {
            // Each pass closes the previous pass's socket, sender and reader, then opens a new socket
            // and binds a new sender and reader to it.
            while (!isInterrupted() && running) {

                release();
                try {
                    socket = new Socket(host, port);
                } catch (Throwable e) {
                    socket = null;
                    Logger.delegate.error(log.tag, "failed", e);
                }
                if (socket != null) {
                    sender = MessageSender.of(socket);
                    if (sender != null)
                        sender.start();

                    reader = MessageReader.of(socket);

                    if (reader != null) {
                        // Blocks until one message arrives or the stream fails. Only one message
                        // is read per connection before the loop reconnects.
                        String value = reader.read();

                        if (value != null) {
                            Logger.delegate.debug(log.tag, value);
                            if (listener != null)
                                listener.onMessage(value);
                        }
                    }
                }

                // Skips the five-second wait once stop() has run.
                if (!running) {
                    break;
                }

                // SystemClock.sleep keeps sleeping through an interrupt and then restores the
                // flag, so a stop during the wait ends the loop after it.
                SystemClock.sleep(5_000);
            }

            release();
        }
    }
}
