package app.vpn.service;

import bolts.Continuation;
import bolts.Task;

/**
 * Continuation that reports completion whatever the task's outcome.
 */
public final class SessionCompleteAction implements Continuation {
    public final SessionCallback service;

    public SessionCompleteAction(SessionCallback service) {
        this.service = service;
    }

    @Override
    public final Object then(Task task) throws Exception {
        service.onComplete();
        return null;
    }
}
