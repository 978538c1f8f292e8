package app.vpn.dispatch;

import android.os.IBinder;

import app.vpn.status.RemoteServiceException;
import app.sdk.util.Logger;
import app.task.CompletionSource;

/**
 * Fails the pending completion source when the remote service process dies, so waiters do not
 * hang.
 */
public final class ConnectionDeathRecipient implements IBinder.DeathRecipient {

    public final TaskRunner owner;

    public final CompletionSource listener;

    public ConnectionDeathRecipient(
            TaskRunner owner,
            CompletionSource listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void binderDied() {

        TaskRunner taskRunner = owner;
        CompletionSource source = listener;

        Logger logger = taskRunner.logger;
        Logger.delegate.debug(logger.tag, "Connection with VpnControlService was lost.");
        RemoteServiceException exception = new RemoteServiceException("Connection with VpnControlService was lost.");
        source.setError(exception);
    }
}
