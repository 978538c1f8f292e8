package app.vpn.hydra;

import app.vpn.logging.Logger;
import bolts.TaskCompletionSource;

public final class CancelStartTask implements Runnable {
    public final AccessTokenProvider owner;
    public final TaskCompletionSource future;

    public CancelStartTask(AccessTokenProvider accessTokenProvider, TaskCompletionSource taskCompletionSource) {
        this.owner = accessTokenProvider;
        this.future = taskCompletionSource;
    }

    @Override
    public final void run() {
        synchronized (owner) {
            // Cleared under the owner lock so later callbacks no longer reach this start.
            owner.startListener = null;
        }
        Logger.sink.debug(owner.logger.tag, "startVpnActually cancelling task");
        // Cancels the task that StartVpnTask returned.
        future.trySetCancelled();
    }
}
