/*
 * Final step of a start request. It maps the start task's outcome onto an optional observer. A
 * fault becomes onError with a HydraException, cancellation becomes a VpnException, and success
 * becomes complete. With a null observer, no call is made.
 */
package app.vpn.dispatch;

import d.d.b.callback.ResponseObserver;
import app.vpn.status.HydraException;
import app.vpn.status.VpnException;
import bolts.Continuation;
import bolts.Task;

import java.util.Objects;

public final class StartResultHandler implements Continuation<Object, Object> {

    public final TaskRunner owner;

    public final ResponseObserver callback;

    public StartResultHandler(
            TaskRunner owner,
            ResponseObserver callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {

        TaskRunner taskRunner = owner;
        ResponseObserver callback = this.callback;

        // Throws on a null runner before the outcome is looked at.
        Objects.requireNonNull(taskRunner);

        if (task.isFaulted()) {
            Exception error = task.getError();
            if (callback != null) {
                HydraException exception = HydraException.asHydraException(error);
                callback.onError(exception);
            }
        } else if (task.isCancelled()) {
            if (callback != null) {
                // Cancellation is reported with code -10 and the message "User cancelled vpn
                // start"; it is never treated as success.
                VpnException err = new VpnException(-10, "User cancelled vpn start");
                callback.onError(err);
            }
        } else if (callback != null) {
            callback.complete();
        }
        return null;
    }
}
