/*
 * Links the VPN session to a server connection and fans the server's messages out to listeners.
 * register() adds this object to the HydraTransport client list once and makes itself the
 * connection's listener. After that, session events start or stop the connection, and each message
 * the connection reads passes through onMessage to every listener added here.
 */
package app.vpn.client;

import d.d.b.callback.SessionListener;
import app.vpn.hydra.HydraTransport;
import app.vpn.service.ServiceEvents;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import app.vpn.logging.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClientController implements SessionListener, MessageListener {
    public final Logger log = new Logger("S2CController");

    public final ServiceEvents service;

    public final ServerConnection connection = new ServerConnection();

    /**
     * The copy-on-write list lets listeners be added or removed while onMessage is looping,
     * because each loop walks a snapshot.
     */
    public final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public final AtomicBoolean started = new AtomicBoolean();

    public ClientController(ServiceEvents events) {
        service = events;
    }

    /**
     * The lock is double-checked so that concurrent first calls register only once, and the
     * contains check keeps the client list free of duplicates.
     */
    public void register() {
        if (!started.get())
            synchronized (started) {
                if (!started.get()) {
                    started.set(true);
                    // Requires the service to be a HydraTransport; any other type throws
                    // ClassCastException.
                    HydraTransport provider = (HydraTransport) service;
                    if (!provider.clients.contains(this))
                        provider.clients.add(this);

                    connection.listener = this;
                }
            }
    }

    @Override
    public void onSessionStarted(VpnState state) {
        // The connection opens only for CONNECTED after register(). Any other state, or CONNECTED
        // before register(), stops it instead.
        if (VpnState.CONNECTED == state && started.get()) {
            connection.init();
        } else {
            connection.stop();
        }
    }

    @Override
    public void onSessionFailed(HydraException result) {
        log.error(result.getMessage());
        connection.stop();
    }

    @Override
    public void onMessage(String message) {
        for (MessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }

    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }
}
