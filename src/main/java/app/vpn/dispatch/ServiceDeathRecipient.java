/*
 * Binder death callback linked by the start request. If the control service's process dies, it
 * logs the loss and fails the completion source with a RemoteServiceException. This ends the
 * pending start task with an error.
 */
package app.vpn.dispatch;

import android.os.IBinder;

import app.vpn.status.RemoteServiceException;
import app.vpn.logging.Logger;
import bolts.TaskCompletionSource;

public final class ServiceDeathRecipient implements IBinder.DeathRecipient {

    public final TaskRunner owner;

    public final TaskCompletionSource listener;

    public ServiceDeathRecipient(TaskRunner owner, TaskCompletionSource listener) {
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
        // This is the only way the start task finishes if the service dies before its session
        // callback answers.
        source.setError(exception);
    }
}
