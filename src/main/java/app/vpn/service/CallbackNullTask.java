/*
 * Completes the captured Bolts completion source with a null result when run; trySetResult leaves
 * an already finished source unchanged.
 */
package app.vpn.service;

import bolts.TaskCompletionSource;

/**
 * Empty answer
 */
public final class CallbackNullTask implements Runnable {
    public final TaskCompletionSource callback;
    public CallbackNullTask(TaskCompletionSource callback) {
        this.callback = callback;
    }
    @Override
    public final void run() {
        callback.trySetResult(null);
    }
}
