/*
 * Binder death callback used by a stop request. When the remote control service dies, it logs the
 * loss under the runner's logger tag. It then fails the stored completion source with a
 * RemoteServiceException, so whoever waits on that source's task gets an error instead of waiting
 * forever.
 */
package app.vpn.dispatch;

import android.os.IBinder;

import app.vpn.status.RemoteServiceException;
import app.vpn.logging.Logger;
import bolts.TaskCompletionSource;

public final class ConnectionDeathRecipient implements IBinder.DeathRecipient {

    public final TaskRunner owner;

    public final TaskCompletionSource listener;

    public ConnectionDeathRecipient(
            TaskRunner owner,
            TaskCompletionSource listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void binderDied() {

        TaskRunner taskRunner = owner;
        TaskCompletionSource source = listener;

        Logger logger = taskRunner.logger;
        Logger.delegate.debug(logger.tag, "Connection with VpnControlService was lost.");
        RemoteServiceException exception = new RemoteServiceException("Connection with VpnControlService was lost.");
        // This failure is what completes the pending stop task when the service process dies
        // before answering.
        source.setError(exception);
    }
}
