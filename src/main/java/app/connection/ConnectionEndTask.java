package app.connection;

import app.vpn.service.TrafficStats;

import java.util.concurrent.Callable;

/**
 * Wraps a connection's end report so it can be submitted to an executor. It always returns null.
 */
public final class ConnectionEndTask implements Callable {
    public final Tracker tracker;
    public final TrafficStats stats;
    public final String reason;
    public final Exception exception;

    public ConnectionEndTask(
        Tracker tracker,
        TrafficStats stats,
        String reason,
        Exception exception) {

        this.tracker = tracker;
        this.stats = stats;
        this.reason = reason;
        this.exception = exception;
    }

    @Override
    public final Object call() {
        // Runs on the executor's thread and blocks there while the tracker waits for the
        // availability tests.
        tracker.trackConnectionEnd(stats, reason, exception);
        return null;
    }
}
