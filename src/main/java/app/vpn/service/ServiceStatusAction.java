/*
 * Reports a finished task to a session callback: onComplete when it is completed, and onError with
 * the error converted to a HydraException when it is faulted.
 */
package app.vpn.service;

import app.vpn.status.HydraException;
import bolts.Continuation;
import bolts.Task;

public final class ServiceStatusAction implements Continuation {
    public final SessionCallback state;

    public ServiceStatusAction(SessionCallback state) {
        this.state = state;
    }

    @Override
    public final Object then(Task task) throws Exception {
        if (task.isCompleted()) {
            state.onComplete();
        }
        // In Bolts, a faulted task also counts as completed, so a failure gets onComplete and then
        // onError.
        if (task.isFaulted()) {
            state.onError(new VpnStateEvent(HydraException.asHydraException(task.getError())));
        }
        return null;
    }
}
