package app.vpn.dispatch;

import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;
import app.task.AsyncTask;
import app.task.Task;

import java.util.Objects;

/**
 * Hands the listener a SocketProtector built on the successful session task, or the task error.
 */
public final class ServiceConnectTask implements AsyncTask {

    public final TaskRunner owner;

    public final ResultListener callback;

    public ServiceConnectTask(TaskRunner owner, ResultListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object apply(Task task) {

        TaskRunner owner = this.owner;
        ResultListener callback = this.callback;
        Objects.requireNonNull(owner);

        if (task.isFaulted()) {
            Exception error = task.getError();

            HydraException hydraException = HydraException.asHydraException(error);
            callback.onFailure(hydraException);
        } else {
            SocketProtector result = new SocketProtector(owner, task);
            callback.onSuccess(result);
        }

        return null;
    }
}
