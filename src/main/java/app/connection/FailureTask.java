package app.connection;

import app.vpn.service.TrafficStats;

import java.util.concurrent.Callable;

/**
 * Wraps a failure report so it can be submitted to an executor. It always returns null.
 */
public final class FailureTask implements Callable {
    public final Tracker tracker;
    public final TrafficStats stats;
    public final String event;
    public final Exception exception;

    public FailureTask(
        Tracker tracker,
        TrafficStats stats,
        String event,
        Exception exception) {

        this.tracker = tracker;
        this.stats = stats;
        this.event = event;
        this.exception = exception;
    }

    @Override
    public final Object call() {
        tracker.recordFailure(stats, event, exception);
        return null;
    }
}
