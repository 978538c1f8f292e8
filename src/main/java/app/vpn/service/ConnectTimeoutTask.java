/*
 * When run, fails the captured connect completion source with a VpnException of code -11 whose
 * message gives the timeout in seconds.
 */
package app.vpn.service;

import app.vpn.status.VpnException;
import bolts.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

/**
 * Fails the pending connection once the timeout has passed
 */
public final class ConnectTimeoutTask implements Runnable {
    public final TaskCompletionSource callback;
    public final int timeoutMillis;

    public ConnectTimeoutTask(TaskCompletionSource callback, int timeoutMillis) {
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final void run() {
        // toSeconds truncates, so 2500 ms reads as 2 seconds; trySetError does nothing if the
        // source already finished.
        callback.trySetError(new VpnException(-11,
                "Vpn transport didn't connect in " + TimeUnit.MILLISECONDS.toSeconds(timeoutMillis) + " seconds."));
    }
}
