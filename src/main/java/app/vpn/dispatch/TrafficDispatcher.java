/*
 * Runnable that passes one pair of byte counts to each of the runner's progress callbacks through
 * onProgress, in iteration order.
 */
package app.vpn.dispatch;

import d.d.b.callback.ProgressCallback;

public final class TrafficDispatcher implements Runnable {

    public final TaskRunner owner;

    public final long bytesIn;

    public final long bytesOut;

    public TrafficDispatcher(TaskRunner owner, long bytesIn, long bytesOut) {
        this.owner = owner;
        this.bytesIn = bytesIn;
        this.bytesOut = bytesOut;
    }

    @Override
    public final void run() {

        TaskRunner owner = this.owner;
        long in = bytesIn;
        long out = bytesOut;

        for (ProgressCallback handler : owner.progressCallbacks) {
            // The incoming count is always passed first and the outgoing count second.
            handler.onProgress(in, out);
        }
    }
}
