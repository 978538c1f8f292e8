package app.vpn.hydra;

import android.content.Context;
import android.os.Bundle;

import com.anchorfree.hdr.AFHydra;

import app.net.socket.SocketProtector;
import app.vpn.logging.Logger;
import app.vpn.sdk.service.config.Details;
import app.vpn.service.ServiceCallbacks;
import app.vpn.service.ServiceEvents;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import app.vpn.status.VpnException;
import bolts.CancellationToken;
import bolts.Task;
import d.d.b.callback.ParcelableCallback;
import d.d.b.callback.ProgressCallback;
import d.d.b.callback.SessionListener;
import d.d.b.callback.StatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Hydra VPN transport: it loads the engine, has the service build the tunnel, starts, updates
 * and stops the engine, and passes the engine's reports (tunnel up and down, traffic, events) on
 * to its listeners. Its monitor guards the start and stop steps.
 */
public class HydraTransport implements ServiceEvents {
    public final Logger logger = new Logger("HydraTransport");
    public final Context context;
    /** Keeps the engine's own sockets out of the tunnel. */
    public final SocketProtector protector;
    /** Hear the library load, the engine's start and stop, and its errors. */
    public final List<StatusListener> listeners = new CopyOnWriteArrayList<>();
    /** Hear every state change and error of the tunnel. */
    public final List<SessionListener> clients = new CopyOnWriteArrayList<>();
    /**
     * Hear the engine's traffic counts. Every list here copies on write, so a report can iterate
     * while listeners are added or removed on another thread.
     */
    public final List<ProgressCallback> trafficListeners = new CopyOnWriteArrayList<>();
    /**
     * Hear the engine's own events, each wrapped in a Payload.
     */
    public final List<ParcelableCallback<Payload>> eventListeners = new CopyOnWriteArrayList<>();
    /** Waits for the pending start to connect; null when no start is pending. */
    public SessionListener startListener;
    /**
     * Set under the monitor. onTunnelDown clears it when the engine reports an error.
     */
    public boolean isHydraRunning;
    /** Builds the tunnel; set by init. */
    public ServiceCallbacks vpnTunFactory;
    /** Handed to the engine at start; set by init. */
    public Bundle startOptions;

    public HydraTransport(Context context, SocketProtector protector) {
        this.context = context;
        this.protector = protector;
    }

    /**
     * Sets the service that builds the tunnel and the options the engine starts with.
     */
    public synchronized void init(ServiceCallbacks vpnTunFactory, Bundle options) {
        this.vpnTunFactory = vpnTunFactory;
        this.startOptions = options;
    }

    /**
     * Loads the engine, builds the tunnel and starts the engine on it; the task ends when the
     * tunnel is up, fails with the engine's error, or is cancelled through the token.
     */
    public Task<Object> startVpn(Details details, CancellationToken token) {
        // continueWithTask does not skip on a fault or cancel, so each step also gets the token
        // and sees how the previous step ended.
        return Task.call(new LoadLibTask(this), Task.BACKGROUND_EXECUTOR, token)
                .continueWithTask(new ConnectTask(this, token, details))
                .continueWithTask(new StartVpnTask(this, token, details));
    }

    public Task<Object> stopVpn() {
        // Unlike release, this returns at once and does the stop on a background thread.
        return Task.call(new NotifyIdleTask(this), Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Hands the running engine a new config; skipped through the token.
     */
    public Task<Object> updateConfig(Details details, CancellationToken token) {
        return Task.call(new UpdateConfigTask(this, details), Task.BACKGROUND_EXECUTOR, token);
    }

    /**
     * Tells the engine the network type changed; -1 is no network.
     */
    public void networkChanged(int networkType) {
        // The returned task is dropped, so a failed notice never reaches the caller.
        Task.call(new NotifyNetworkTask(this, networkType), Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Stops the engine if it runs, at once.
     */
    public void release() {
        // Runs on the caller's thread, so the caller waits until the stop is done.
        new NotifyIdleTask(this).call();
    }

    /**
     * Holds the monitor, so the native stop waits for init or for onTunnelDown's update of the
     * running flag.
     */
    public synchronized void stopHydra() {
        AFHydra.NativeStop();
    }

    public void log(String message) {
        logger.debug(message);
    }

    /**
     * Reports the state to every client, then to the pending start.
     */
    public void changeState(VpnState state) {
        for (SessionListener client : clients) {
            client.onSessionStarted(state);
        }
        // Read once, so the null check and the call see the same listener.
        SessionListener start = startListener;
        if (start != null) {
            start.onSessionStarted(state);
        }
    }

    /**
     * The engine's report that the tunnel is up.
     */
    public void onTunnelUp() {
        changeState(VpnState.CONNECTED);
    }

    /**
     * The engine's report that the tunnel is down: code 0 after a stop, else its error, which
     * fails the pending start and goes to every listener.
     */
    public void onTunnelDown(int code, String message) {
        if (code != 0) {
            VpnException error = HydraException.vpnError(code, message);
            SessionListener start;
            // The flag and the pending start are taken together under the monitor. Listeners are
            // called outside it, so none of them runs holding the lock.
            synchronized (this) {
                isHydraRunning = false;
                start = startListener;
            }
            if (start != null) {
                start.onSessionFailed(error);
            }
            for (StatusListener listener : listeners) {
                listener.onError(code, message);
            }
            for (SessionListener client : clients) {
                client.onSessionFailed(error);
            }
        }
        // Runs for every code, so clients see IDLE after the failure reports as well.
        changeState(VpnState.IDLE);
    }

    /**
     * The engine's count of the bytes received and sent through the tunnel.
     */
    public void onTraffic(long bytesRx, long bytesTx) {
        for (ProgressCallback listener : trafficListeners) {
            listener.onProgress(bytesRx, bytesTx);
        }
    }

    /**
     * An event of the engine's own, as the text it sent.
     */
    public void onEvent(String data) {
        Payload payload = new Payload(data);
        // One Payload is shared by every listener.
        for (ParcelableCallback<Payload> listener : eventListeners) {
            listener.deliver(payload);
        }
    }
}
