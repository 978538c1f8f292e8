package app.connection;

import android.content.Context;

import app.connectivity.NetworkTypeMonitor;
import app.connectivity.probe.AvailabilityCheck;
import app.connectivity.probe.AvailabilityTests;
import app.connectivity.probe.CheckResult;
import app.connectivity.probe.InterfaceCheck;
import app.vpn.sdk.service.config.Details;
import app.vpn.service.Report;
import app.vpn.service.TrafficStats;
import bolts.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sends one connection's telemetry through the EventBus: its start events once it started or
 * failed to (trackEvents), its end events when it ends (trackConnectionEnd). The detailed events
 * carry the network availability that the availability tests find at that moment. Runs off the
 * main thread, through EventTask and ConnectionEndTask.
 */
public class Tracker {

    public final AvailabilityTests tests;
    /**
     * The connection being tracked, taken from its start events.
     */
    public String connectionId = "";
    /**
     * 0 means no start is tracked; durations then report 0.
     */
    public long startTime;
    public String serverIp = "";

    public Tracker(Context context) {
        tests = new AvailabilityTests(Collections.<AvailabilityCheck>singletonList(new InterfaceCheck(new NetworkTypeMonitor(context))));
    }

    /**
     * Sends the start events (ConnectionEvents holding their attempt and reason) with the start's
     * error, null on success, and the first server of the report. The session details carry
     * nothing the events send.
     */
    public void trackEvents(Exception error, List events, Report report, Details details) {
        // Checked once before the loop, so all detailed events of this start share one result.
        List<CheckResult> results = checkNetwork();
        // "" when the report is null or lists no servers.
        serverIp = report != null && !report.servers.isEmpty() ? report.servers.get(0).getIp() : "";
        for (Object item : events) {
            ConnectionEvent event = ((ConnectionEvent) item).setError(error).setServerIp(serverIp);
            // Each event overwrites the tracked id and start time, so the end events use the
            // values of the last event.
            connectionId = event.getConnectionId();
            startTime = event.getStartTime();
            // The duration is the time since the event's start, or 0 without one; e.g. start 1000,
            // now 3500 gives 2500 ms.
            if (event instanceof ConnectionStartEvent) {
                ((ConnectionStartEvent) event).setDuration(startTime > 0 ? System.currentTimeMillis() - startTime : 0);
            }
            if (event instanceof DetailedConnectionStartEvent) {
                ((DetailedConnectionStartEvent) event).setNetworkAvailability(AvailabilityTests.successRate(results))
                        .setDetails(AvailabilityTests.toJson(results));
            }
            EventBus.instance.dispatch(event);
        }
    }

    /**
     * Sends the end events of the tracked connection: why it ended, its error (null for a plain
     * stop), how long it lasted and its traffic; then forgets the connection.
     */
    public void trackConnectionEnd(TrafficStats stats, String reason, Exception exception) {
        List<CheckResult> results = checkNetwork();
        long duration = startTime > 0 ? System.currentTimeMillis() - startTime : 0;
        // Sends a plain and a detailed end event; only the detailed one carries the availability.
        for (ConnectionEndEvent end : Arrays.asList(new ConnectionEndEvent(),
                new DetailedConnectionEndEvent().setNetworkAvailability(AvailabilityTests.successRate(results)))) {
            // Null stats report 0 bytes in each direction.
            end.setDuration(duration).setBytesIn(stats != null ? stats.bytesRx : 0).setBytesOut(stats != null ? stats.bytesTx : 0)
                    .setConnectionId(connectionId).setStartTime(startTime).setServerIp(serverIp).setReason(reason).setError(exception);
            EventBus.instance.dispatch(end);
        }
        // Reset after dispatch, so an end without a new start reports an empty id, a 0 start and a
        // 0 duration.
        connectionId = "";
        startTime = 0;
        serverIp = "";
    }

    /**
     * Runs the availability tests and waits for their results; none if they fail.
     */
    public List<CheckResult> checkNetwork() {
        Task<List<CheckResult>> task = tests.runAll();
        try {
            // Blocks the calling thread until the tests finish, which is why this must stay off
            // the main thread.
            task.waitForCompletion();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the unfinished task then gives the empty list.
            Thread.currentThread().interrupt();
        }
        return task.isCompleted() && !task.isFaulted() ? task.getResult() : Collections.<CheckResult>emptyList();
    }
}
