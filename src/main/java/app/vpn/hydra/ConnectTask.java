package app.vpn.hydra;

import app.vpn.sdk.service.config.Details;
import app.vpn.tasks.AsyncTask;
import app.vpn.tasks.CancellationToken;
import app.vpn.tasks.Task;

public final class ConnectTask implements AsyncTask {
    public final AccessTokenProvider owner;
    public final CancellationToken connectionGate;
    public final Details config;

    public ConnectTask(AccessTokenProvider owner, CancellationToken connectionGate, Details config) {
        this.owner = owner;
        this.connectionGate = connectionGate;
        this.config = config;
    }

    @Override
    public final Object execute(Task task) {
        // Cancellation is checked both before and after inspecting the prior fault, so a fault
        // never hides a cancel that arrived meanwhile.
        return connectionGate.isCancellationRequested() ? Task.cancelled
                : task.isFaulted() ? Task.forError(task.getError())
                : connectionGate.isCancellationRequested() ? Task.cancelled
                : Task.call(new EstablishTunTask(owner, config), Task.backgroundExecutor, null);
    }
}
