/*
 * Continuation on the service-control task that gives the result listener a SocketProtector, or a
 * HydraException if the task faulted.
 */
package app.vpn.dispatch;

import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;
import bolts.Continuation;
import bolts.Task;

import java.util.Objects;

public final class SocketProtectorTask implements Continuation {

    public final TaskRunner owner;

    public final ResultListener callback;

    public SocketProtectorTask(TaskRunner owner, ResultListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {

        TaskRunner owner = this.owner;
        ResultListener callback = this.callback;
        Objects.requireNonNull(owner);

        if (task.isFaulted()) {
            Exception error = task.getError();

            HydraException hydraException = HydraException.asHydraException(error);
            callback.onError(hydraException);
        } else {
            // The finished task itself is stored rather than its result; each protect call later
            // reads the control from it with getResult.
            SocketProtector result = new SocketProtector(owner, task);
            callback.onResult(result);
        }

        return null;
    }
}
