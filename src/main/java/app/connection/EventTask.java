/*
 * Packages one call to Tracker.trackEvents with its error, event list, report and details, so it
 * can be handed to an executor as a Callable.
 */
package app.connection;

import app.vpn.sdk.service.config.Details;
import app.vpn.service.Report;

import java.util.List;
import java.util.concurrent.Callable;

public final class EventTask implements Callable {

    public final Tracker tracker;
    public final Exception error;
    public final List events;
    public final Report report;
    public final Details details;

    public EventTask(
        Tracker tracker,
        Exception error,
        List events,
        Report report,
        Details details) {

        this.tracker = tracker;
        this.error = error;
        this.events = events;
        this.report = report;
        this.details = details;
    }

    @Override
    public final Object call() {
        tracker.trackEvents(error, events, report, details);
        // The Callable carries no value and returns null after the tracker call.
        return null;
    }
}
