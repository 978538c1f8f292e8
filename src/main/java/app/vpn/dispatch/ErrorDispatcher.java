/*
 * Runnable that hands one error to each of the runner's session listeners through onSessionFailed,
 * in their iteration order.
 */
package app.vpn.dispatch;

import d.d.b.callback.SessionListener;
import app.vpn.status.HydraException;

import java.util.Objects;

public final class ErrorDispatcher implements Runnable {

    public final TaskRunner owner;

    public final Exception error;

    public ErrorDispatcher(TaskRunner owner, Exception error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {

        TaskRunner owner = this.owner;
        Exception error = this.error;

        Objects.requireNonNull(owner);
        // The error must be a HydraException; any other type throws ClassCastException before the
        // first listener is called.
        HydraException exception = (HydraException) error;
        for (SessionListener handler : owner.sessionListeners) {
            handler.onSessionFailed(exception);
        }
    }

}
