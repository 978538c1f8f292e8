package app.vpn.service;

import bolts.Continuation;
import bolts.Task;

/**
 * Returns the captured task, ignoring the one it continues
 */
public final class ResultPassAction implements Continuation {
    /**
     * The task captured at construction is always returned, whatever the continued task was.
     */
    public final Task result;
    public ResultPassAction(Task result) {
        this.result = result;
    }
    @Override
    public final Object then(Task task) {
        return result;
    }
}
