/*
 * Continuation that turns a finished task into a single observer call: onError with the fault
 * converted to HydraException, or complete otherwise.
 */
package app.vpn.dispatch;

import d.d.b.callback.ResponseObserver;
import app.vpn.status.HydraException;
import bolts.Continuation;
import bolts.Task;

public final class ReportOutcomeTask implements Continuation {

    public final ResponseObserver callback;

    public ReportOutcomeTask(ResponseObserver callback) {

        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {

        ResponseObserver observer = callback;
        if (task.isFaulted()) {
            Exception error = task.getError();
            HydraException exception = HydraException.asHydraException(error);
            observer.onError(exception);
        } else {
           // A cancelled task is not faulted, so it also reaches complete.
           observer.complete();
        }
        // The input task itself is returned, so the task produced by continueWith holds that task
        // as its result.
        return task;
    }

}
