/*
 * Runnable created by ExecutingTrafficStatsCallback.onProgress; when run on the executor, it
 * passes the captured received and sent byte counts, in that order, to the delegate's onProgress.
 */
package app.vpn.service;

public final class TrafficStatsTask implements Runnable {
    public final ExecutingTrafficStatsCallback wrapper;
    public final long bytesRx;
    public final long bytesTx;
    public TrafficStatsTask(ExecutingTrafficStatsCallback wrapper, long bytesRx, long bytesTx) {
        this.wrapper = wrapper;
        this.bytesRx = bytesRx;
        this.bytesTx = bytesTx;
    }
    @Override
    public final void run() {
        wrapper.delegate.onProgress(bytesRx, bytesTx);
    }
}
