/*
 * Bolts continuation that calls the session callback's onComplete once the preceding task
 * finishes, whether it succeeded, failed or was cancelled.
 */
package app.vpn.service;

import bolts.Continuation;
import bolts.Task;

public final class SessionCompleteAction implements Continuation {
    public final SessionCallback callback;

    public SessionCompleteAction(SessionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) throws Exception {
        callback.onComplete();
        return null;
    }
}
