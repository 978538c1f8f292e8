package app.vpn.service;

import app.vpn.service.data.Details;
import d.d.a.g_2;
import d.d.a.i_2;
import d.d.a.o;

import java.util.concurrent.ScheduledFuture;

/**
 * Cancels the pending timeout and passes the task's outcome on to the completion source
 */
public final class ScheduledCancelAction implements g_2 {
    public final ScheduledFuture timeoutFuture;
    public final o callback;
    public final Details result;

    public ScheduledCancelAction(ScheduledFuture timeoutFuture, o callback, Details result) {
        this.timeoutFuture = timeoutFuture;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final Object a(i_2 task) {
        ScheduledFuture timeoutFuture = this.timeoutFuture;
        o callback = this.callback;
        Details result = this.result;
        // A null timeout future is allowed. A scheduled timeout is cancelled first, without
        // interrupting it, before the outcome is passed on.
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
        }
        // These branches are exclusive, so the callback is given at most one outcome. If no check
        // matches, nothing is forwarded.
        if (task.o()) {
            callback.b();
        } else {
            if (task.q()) {
                callback.f(task.m());
            } else if (task.p()) {
                // The captured result is forwarded, not a value taken from the task.
                callback.d(result);
            }
        }
        return null;
    }
}
