/*
 * Progress callback decorator that forwards each pair of received and sent byte counts to the
 * delegate on the given executor through a TrafficStatsTask.
 */
package app.vpn.service;

import d.d.b.callback.ProgressCallback;

import java.util.concurrent.Executor;

/**
 * Worker thread dispatcher
 */
public class ExecutingTrafficStatsCallback implements ProgressCallback {
    public final ProgressCallback delegate;
    public final Executor executor;
    public ExecutingTrafficStatsCallback(ProgressCallback delegate, Executor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public void onProgress(long rxBytes, long txBytes) {
        // Both counts are copied into the task at call time, so the delegate gets these exact
        // values.
        executor.execute(new TrafficStatsTask(this, rxBytes, txBytes));
    }
}
