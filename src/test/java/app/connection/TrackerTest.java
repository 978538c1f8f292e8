/*
 * Drives a connection's start and end through Tracker, EventTask and ConnectionEndTask and checks
 * the bundles that reach the app listener, which records each one by event name. setUp binds
 * UCRService in-process and sets a TelemetryTracker as the EventBus listener, so every event
 * passes through it before the assertions read the map. The first test checks the order and fields
 * of a start followed by an end. The second checks an end with no earlier start, an error and no
 * active network.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import app.hydra.core.TelemetryTracker;
import app.hydra.core.vpn.ServerInfo;
import app.vpn.dispatch.ConnectionAttemptId;
import app.vpn.service.Report;
import app.vpn.service.TrafficStats;

import com.anchorfree.hydrasdk.api.ClientInfo;
import com.northghost.ucr.UCRService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A connection's start and end events go through the EventBus to TelemetryTracker (its listener,
 * as the SDK's init sets it), which hands them on to the app's listener and the tracking service.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    private Application app;
    /**
     * LinkedHashMap keeps insertion order, so its key list doubles as the order the events were
     * heard; a repeated name would replace the bundle but keep its first position.
     */
    private final Map<String, Bundle> heard = new LinkedHashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UCRService.class);
        UCRService service = Robolectric.buildService(UCRService.class, intent).create().get();
        // Registering the binder under UCRService's component makes the bindService call inside
        // TelemetryTracker's UCRTracker connect to this in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UCRService.class), service.onBind(intent));
        // heard::put is the app listener taking (name, params), so each event lands in the map
        // under its name.
        EventBus.instance.listener = new TelemetryTracker(app, new ClientInfo("carrier1", "http://127.0.0.1:1"),
                Collections.<String, String>emptyMap(), "app-tracking", heard::put, "carrier1");
        // Idling the main looper delivers the service connection, letting commands queued before
        // binding run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startAndEndEventsGoOutThroughTheEventBus() {
        Tracker tracker = new Tracker(app);
        // The attempt started five seconds ago, which is why the start event's duration is
        // asserted to be at least 5000.
        ConnectionAttemptId attempt = new ConnectionAttemptId("A1", System.currentTimeMillis() - 5000);
        List<ConnectionEvent> starts = Arrays.asList(new ConnectionStartEvent().setAttempt(attempt).setReason("m_ui"),
                new DetailedConnectionStartEvent().setAttempt(attempt).setReason("m_ui"));
        Report report = new Report(Collections.singletonList(new ServerInfo("10.0.0.1", Collections.<String>emptyList())),
                new ArrayList<ServerInfo>());
        // Both starts go through one call, so the detailed start is heard right after the plain
        // one; the report's single server supplies server_ip.
        new EventTask(tracker, null, starts, report, null).call();
        // Only the start is given the attempt and server, yet the end event below carries the same
        // caid and server_ip; 100 in and 200 out become the traffic JSON.
        new ConnectionEndTask(tracker, new TrafficStats(100, 200), "m_ui", null).call();

        assertEquals(Arrays.asList("connection_start", "connection_start_detailed", "connection_end", "connection_end_detailed"),
                new ArrayList<>(heard.keySet()));
        Bundle start = heard.get("connection_start");
        assertEquals("A1", start.getString("caid"));
        assertEquals("10.0.0.1", start.getString("server_ip"));
        assertEquals("m_ui", start.getString("reason"));
        assertEquals("0", start.getString("error_code"));
        assertTrue(Long.parseLong(start.getString("duration")) >= 5000);
        Bundle detailed = heard.get("connection_start_detailed");
        assertEquals("1.0", detailed.getString("network_availability"));
        assertTrue(detailed.getString("details").contains("\"result\":\"mobile\""));
        Bundle end = heard.get("connection_end_detailed");
        assertEquals("A1", end.getString("caid"));
        assertEquals("10.0.0.1", end.getString("server_ip"));
        assertEquals("{\"bytes_in\":100,\"bytes_out\":200}", end.getString("traffic"));
        assertEquals("1.0", end.getString("network_availability"));
        assertEquals("2.0.0", end.getString("sdk_version"));
    }

    @Test
    public void anEndWithoutStartWhileOfflineCarriesTheErrorAndNoAvailability() {
        // With no active network, network_availability in the end event becomes 0.0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // No traffic stats and no earlier start: expected are zero traffic, duration 0, no caid,
        // error_code 1 and the exception's simple class name as error.
        new ConnectionEndTask(new Tracker(app), null, "a_network", new java.io.IOException("down")).call();

        Bundle end = heard.get("connection_end_detailed");
        assertEquals("0.0", end.getString("network_availability"));
        assertEquals("1", end.getString("error_code"));
        assertEquals("IOException", end.getString("error"));
        assertEquals("0", end.getString("duration"));
        assertEquals("{\"bytes_in\":0,\"bytes_out\":0}", end.getString("traffic"));
        assertFalse(end.containsKey("caid"));
    }
}
