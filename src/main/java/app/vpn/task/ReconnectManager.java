package app.vpn.task;

import android.os.Bundle;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import app.vpn.logging.Logger;
import app.vpn.status.HydraException;
import app.vpn.status.VpnException;
import d.d.b.callback.ResponseObserver;

import java.util.concurrent.Executor;

/**
 * Restarts the VPN after it was lost: it keeps the last start arguments, keeps a reconnect pending
 * after a retryable error, runs the error handlers of its settings, and starts again when the
 * network comes back.
 */
public class ReconnectManager {
    public final Logger logger = new Logger("ReconnectManager");
    public final AFVpnService service;
    public final Executor executor;
    /** The reconnect settings: the error handlers and whether reconnecting is on. */
    public ReconnectSettings settings = new ReconnectSettings();
    /** The last start's arguments; null after a stop by the user. */
    public StartParams startParams;
    public boolean reconnectScheduled;
    /** Errors handled since the last successful start; the level handed to the handlers. */
    public int handledCount;

    public ReconnectManager(AFVpnService service, Executor executor) {
        this.service = service;
        this.executor = executor;
    }

    /**
     * Starts the VPN again with the arguments; the start is marked as a reconnect, and its error
     * is handled like any other.
     */
    public void start(StartParams params) {
        // Cleared before the new start; a retryable error from it sets it again.
        reconnectScheduled = false;
        // A copy, so the flag below never lands in the stored start arguments.
        Bundle extras = params.extras != null ? new Bundle(params.extras) : new Bundle();
        extras.putBoolean("extra_fast_start", true);
        logger.debug("Reconnect to %s", params.virtualLocation);
        service.startVpnSession(params.virtualLocation, params.reason, params.appPolicy, extras, new ResponseObserver() {
            @Override
            public void onError(HydraException e) {
                onVpnError(e);
            }

            @Override
            public void complete() {
                // The counter is read and reset under this lock; a success puts the next error
                // back at level 0.
                synchronized (ReconnectManager.this) {
                    handledCount = 0;
                }
            }
        });
    }

    /**
     * A VPN error: a retryable one, while there is something to restart, keeps a reconnect pending
     * and goes to each handler that accepts its level.
     */
    public void onVpnError(HydraException e) {
        // No stored arguments, reconnecting off or a non-retryable error: nothing is scheduled and
        // no handler runs.
        if (startParams == null || !settings.enabled || !(e instanceof VpnException)
                || !VpnException.isRetryable(((VpnException) e).code)) {
            return;
        }
        reconnectScheduled = true;
        logger.debug("Reconnect scheduled after %s", e.getMessage());
        int level;
        synchronized (this) {
            // Read once, so every handler of this error sees the same level.
            level = handledCount;
        }
        for (LevelFilter handler : settings.filters) {
            // Set before accepts, so the handler can reach this manager while it checks and runs.
            handler.manager = this;
            if (handler.accepts(e, level)) {
                // Handlers run on the executor, not on the thread that reported the error.
                executor.execute(new EventTask(this, handler, e, level));
            }
        }
    }

    public void onNetworkChange(boolean connected) {
        executor.execute(new NetworkChangeTask(this, connected));
    }
}
