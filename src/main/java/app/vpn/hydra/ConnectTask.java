/*
 * Continuation that decides whether to go on and build the tunnel. A cancelled gate yields a
 * cancelled task, and a faulted predecessor passes its error on. Otherwise EstablishTunTask runs
 * on the Bolts background executor.
 */
package app.vpn.hydra;

import app.vpn.sdk.service.config.Details;
import bolts.Continuation;
import bolts.CancellationToken;
import bolts.Task;

public final class ConnectTask implements Continuation {
    public final HydraTransport owner;
    public final CancellationToken connectionGate;
    public final Details config;

    public ConnectTask(HydraTransport owner, CancellationToken connectionGate, Details config) {
        this.owner = owner;
        this.connectionGate = connectionGate;
        this.config = config;
    }

    @Override
    public final Object then(Task task) {
        // Cancellation takes precedence over a fault: a cancelled gate yields Task.cancelled even
        // when the predecessor failed.
        return connectionGate.isCancellationRequested() ? Task.cancelled()
                : task.isFaulted() ? Task.forError(task.getError())
                : connectionGate.isCancellationRequested() ? Task.cancelled()
                : Task.call(new EstablishTunTask(owner, config), Task.BACKGROUND_EXECUTOR, null);
    }
}
