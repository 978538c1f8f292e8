/*
 * Continuation that runs after an earlier step of a connect flow. A faulted step goes to the
 * observer as a HydraException. Otherwise it takes the service-control task from the runner's
 * holder and chains ReportOutcomeTask, so the observer learns whether that task succeeded. The
 * method returns null on both paths.
 */
package app.vpn.dispatch;

import d.d.b.callback.ResponseObserver;
import app.vpn.service.VpnControl;
import app.vpn.status.HydraException;
import bolts.Continuation;
import bolts.Task;

import java.util.Objects;

public final class ConnectTask implements Continuation {

    public final TaskRunner owner;

    public final ResponseObserver callback;

    public ConnectTask(
            TaskRunner owner,
            ResponseObserver callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {

        TaskRunner owner = this.owner;
        ResponseObserver callback = this.callback;

        // A null owner throws here, before the observer gets any call.
        Objects.requireNonNull(owner);

        if (task.isFaulted()) {
            Exception error = task.getError();
            HydraException hydraException = HydraException.asHydraException(error);
            callback.onError(hydraException);
        } else {
            Task<VpnControl> session;
            // The holder's monitor is held only for the get; the continuation is attached after
            // the lock is released.
            synchronized (owner.holder) {
                session = owner.holder.get(owner.context);
            }
            session.continueWith(new ReportOutcomeTask(callback));
        }

        return null;
    }
}
