/*
 * Last step of an update. A faulted task reaches the observer as a HydraException and a successful
 * one through complete. A cancelled task produces no observer call at all.
 */
package app.vpn.dispatch;

import d.d.b.callback.ResponseObserver;
import app.vpn.status.HydraException;
import bolts.Continuation;
import bolts.Task;

import java.util.Objects;

public final class UpdateCompletion implements Continuation {

    public final UpdateVpnCallback owner;

    public final ResponseObserver callback;

    public UpdateCompletion(
            UpdateVpnCallback owner,
            ResponseObserver callback) {

        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {

        UpdateVpnCallback updateVpnCallback = this.owner;
        ResponseObserver observer = this.callback;
        // The runner is reached through the UpdateVpnCallback and must be non-null, or this throws
        // before the observer hears anything.
        Objects.requireNonNull(updateVpnCallback.owner);
        if (task.isFaulted()) {
            Exception error = task.getError();
            HydraException exception = HydraException.asHydraException(error);
            observer.onError(exception);
        } else if (!task.isCancelled()) {
            observer.complete();
        }
        return null;
    }
}
