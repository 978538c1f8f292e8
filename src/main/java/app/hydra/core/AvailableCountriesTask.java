/*
 * Turns the outcome of a finished Bolts task into a listener call. A faulted task becomes onError,
 * with its error converted to a HydraException, and any other outcome becomes
 * onResult(Boolean.TRUE).
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import d.d.b.callback.ResultListener;
import app.vpn.logging.Logger;
import bolts.Continuation;
import bolts.Task;
import app.vpn.status.HydraException;

public final class AvailableCountriesTask implements Continuation {
    public final ResultListener callback;

    public AvailableCountriesTask(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {
        ResultListener callback = this.callback;
        Logger logger = HydraSdk.logger;
        // A cancelled task carries no error, so it is not faulted and also reports TRUE.
        if (task.isFaulted()) {
            callback.onError(HydraException.asHydraException(task.getError()));
        } else {
            callback.onResult(Boolean.TRUE);
        }

        return null;
    }
}
