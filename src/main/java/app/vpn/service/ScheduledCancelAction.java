/*
 * Bolts continuation run when the guarded task finishes: it cancels the scheduled timeout, then
 * copies the task's outcome onto the completion source, reporting the stored Details on success.
 */
package app.vpn.service;

import app.vpn.sdk.service.config.Details;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.concurrent.ScheduledFuture;

/**
 * Cancels the pending timeout and passes the task's outcome on to the completion source
 */
public final class ScheduledCancelAction implements Continuation {
    public final ScheduledFuture timeoutFuture;
    public final TaskCompletionSource callback;
    public final Details result;

    public ScheduledCancelAction(ScheduledFuture timeoutFuture, TaskCompletionSource callback, Details result) {
        this.timeoutFuture = timeoutFuture;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final Object then(Task task) {
        if (timeoutFuture != null) {
            // With cancel(false), a timeout that is already running is not interrupted; a null
            // future means there is nothing to cancel.
            timeoutFuture.cancel(false);
        }
        if (task.isCancelled()) {
            callback.setCancelled();
        } else {
            if (task.isFaulted()) {
                callback.trySetError(task.getError());
            } else if (task.isCompleted()) {
                // The task's own result is ignored, and the Details captured at construction is
                // passed on instead.
                callback.setResult(result);
            }
        }
        return null;
    }
}
