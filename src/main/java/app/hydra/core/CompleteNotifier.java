/*
 * Runnable that reports completion to a ResponseObserver, so the call can be posted and run later
 * on another thread.
 */
package app.hydra.core;

import d.d.b.callback.ResponseObserver;

public final class CompleteNotifier implements Runnable {
    public final ResponseObserver callback;

    public CompleteNotifier(ResponseObserver callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.complete();
    }
}
