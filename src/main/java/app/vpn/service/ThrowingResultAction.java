/*
 * Bolts continuation that passes a successful task on as its result, but on a fault reports the
 * error to the session callback and rethrows it.
 */
package app.vpn.service;

import app.vpn.status.HydraException;
import bolts.Continuation;
import bolts.Task;

/**
 * Throw any exceptions of the task
 */
public final class ThrowingResultAction implements Continuation {

    public final SessionCallback state;

    public ThrowingResultAction(SessionCallback state) {
        this.state = state;
    }

    @Override
    public final Object then(Task task) throws Exception {
        if (task.isFaulted()) {
            state.onError(new VpnStateEvent(HydraException.asHydraException(task.getError())));
            // sneakyThrow rethrows the original throwable, checked or not, so the continuation
            // fails with that same error and not a wrapper.
            throw sneakyThrow(task.getError());
        }
        // The task itself, not its value, becomes this continuation's result.
        return task;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
