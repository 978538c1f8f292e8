/*
 * Runnable registered on a cancellation token to abandon a pending Hydra start: it clears the
 * owner's startListener under the owner's lock, then cancels the start completion.
 */
package app.vpn.hydra;

import app.vpn.logging.Logger;
import bolts.TaskCompletionSource;

public final class CancelStartTask implements Runnable {
    public final HydraTransport owner;
    public final TaskCompletionSource future;

    public CancelStartTask(HydraTransport hydraTransport, TaskCompletionSource startCompletion) {
        this.owner = hydraTransport;
        this.future = startCompletion;
    }

    @Override
    public final void run() {
        synchronized (owner) {
            owner.startListener = null;
        }
        Logger.sink.debug(owner.logger.tag, "startVpnActually cancelling task");
        // trySetCancelled has no effect once the start has completed, so a late cancel cannot
        // overwrite a success or an error.
        future.trySetCancelled();
    }
}
