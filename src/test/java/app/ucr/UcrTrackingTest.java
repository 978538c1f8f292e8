/*
 * Runs TelemetryTracker, UCRTracker and UCRService together in Robolectric, with the service bound
 * in-process and its configuration URL set through the ucr.config.url system property. Events move
 * into the service's single client entry once the main looper runs. A connectivity broadcast then
 * makes the plugins fetch and probe the configuration and post the queued events. Work spreads
 * over the main looper, the service's executor and the server's threads, so tests alternate idling
 * the looper, draining the executor and polling the server's records.
 */
package app.ucr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import app.hydra.core.DefaultErrorParams;
import app.hydra.core.NodePingManager;
import app.hydra.core.TelemetryTracker;
import app.ucr.core.SharedPrefsStore;
import app.ucr.core.plugin.GprPlugin;
import app.ucr.core.plugin.UcrPlugin;
import app.ucr.core.tracking.TrackingEvents;

import com.anchorfree.hydrasdk.api.ClientInfo;
import com.northghost.ucr.UCRService;
import com.northghost.ucr.UCRTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's telemetry reaches the tracking service: TelemetryTracker's UCRTracker binds UCRService,
 * sends its settings, then its events; a connectivity-up broadcast runs the client's plugins, which
 * find the report URL through GPR and report the queued events there.
 */
@RunWith(RobolectricTestRunner.class)
public class UcrTrackingTest {

    private Application app;
    private UCRService service;
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UCRService.class);
        service = Robolectric.buildService(UCRService.class, intent).create().get();
        // The same binding registration the app would get, so UCRTracker's bindService connects to
        // this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UCRService.class), service.onBind(intent));
        server = new ReportServer();
        // Cleared in tearDown so the URL of a stopped server does not carry over to later tests in
        // the same JVM.
        System.setProperty("ucr.config.url", server.configUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("ucr.config.url");
        server.stop();
    }

    /** TelemetryTracker as the SDK's init builds it. */
    private TelemetryTracker telemetry() {
        return new TelemetryTracker(app, new ClientInfo("carrier1", "http://127.0.0.1:1"),
                Collections.singletonMap("app_extra", "x"), "app-tracking", null, "carrier1");
    }

    /**
     * Polls for up to 20 seconds, idling the main looper each round because some results are
     * delivered there; fails with "timed out" instead of hanging.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the service's executor ran everything submitted so far. */
    private void drainService() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        service.executor.submit(() -> { }).get();
    }

    private int reportsOf(String event) {
        int n = 0;
        for (String body : server.reports) {
            // Matches the quoted key-value pair, so an event whose name only contains this one is
            // not counted.
            if (body.contains("\"event\":\"" + event + "\"")) {
                n++;
            }
        }
        return n;
    }

    private void connectivityUp() throws Exception {
        // The broadcast is delivered on the main looper; drainService idles it and then waits on
        // the service's executor.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        drainService();
    }

    @Test
    public void sdkEventsReachTheServiceWithTheTrackersSettingsAndExtras() {
        TelemetryTracker telemetry = telemetry();
        // Sent before the service is bound: they wait, in order, behind the settings.
        telemetry.sendSdReport(null, "cfg", "m_ui", "");
        telemetry.track("sdk_auth", new DefaultErrorParams(telemetry));
        telemetry.sendConnectionStart("cfg", "10.0.0.1", null, "m_ui");
        telemetry.sendConnectionEnd(null, "10.0.0.1", "m_ui");
        // The node ping publishes its result as ServerPingTask does.
        Bundle data = new Bundle();
        data.putString("internal_extra_action", "VPN node ping");
        // The second argument is the serverIp read back after the bundle has passed through the
        // service.
        data.putSerializable("internal_extra_data", new NodePingManager.PingResult("10.1.1.1", "10.0.0.1", 1, "US", "{}"));
        // Sent on the internal tracker, kept apart from the default one by EXTRA_TRACKER.
        new NodePingManager(app, telemetry).events.trackEvent("perf", data, "internal");
        shadowOf(Looper.getMainLooper()).idle();

        // One UCRTracker binding gives one client entry, so all settings and events below belong
        // to it.
        assertEquals(1, service.clients.size());
        UCRService.ClientEntry entry = service.clients.get(0);
        // The tracking id is fixed by the SDK; campaign and token come from TelemetryTracker's
        // constructor arguments.
        assertEquals("hydrasdk", entry.settings.trackingId);
        assertEquals("app-tracking", entry.settings.campaign);
        assertEquals("carrier1", entry.settings.token);
        assertTrue(entry.settings.tag.contains("carrier1"));
        assertTrue(entry.store instanceof SharedPrefsStore);
        // Later tests cast both plugins to GprPlugin and read them by index, so this order matters
        // there.
        assertEquals(TrackingEvents.class, entry.plugins.get(0).getClass());
        assertEquals(NodePingManager.Status.class, entry.plugins.get(1).getClass());

        List<String> names = new ArrayList<>();
        for (Bundle event : entry.events) {
            names.add(event.getString(UCRTracker.EXTRA_EVENT));
        }
        // The order matches the call order even though everything was sent before binding, because
        // each command is chained after the previous one.
        assertEquals(List.of("sdk_sd_report", "sdk_auth", "sdk_connection_start", "sdk_connection_end", "perf"), names);
        Bundle report = entry.events.get(0).getBundle(UCRTracker.EXTRA_PARAMS);
        Bundle start = entry.events.get(2).getBundle(UCRTracker.EXTRA_PARAMS);
        assertEquals("default", entry.events.get(2).getString(UCRTracker.EXTRA_TRACKER));
        assertEquals("2.0.0", start.getString("sdk_version"));
        assertEquals("x", start.getString("app_extra"));
        assertEquals("10.0.0.1", start.getString("server_ip"));
        // The sd report, start and end share one caid, the one generated for the session.
        assertEquals(report.getString("caid"), start.getString("caid"));
        assertEquals(report.getString("caid"), entry.events.get(3).getBundle(UCRTracker.EXTRA_PARAMS).getString("caid"));
        assertEquals("0", entry.events.get(1).getBundle(UCRTracker.EXTRA_PARAMS).getString("error_code"));
        Bundle perf = entry.events.get(4).getBundle(UCRTracker.EXTRA_PARAMS);
        assertEquals("internal", entry.events.get(4).getString(UCRTracker.EXTRA_TRACKER));
        assertEquals("10.0.0.1", ((NodePingManager.PingResult) perf.getSerializable("internal_extra_data")).serverIp);
    }

    @Test
    public void connectivityUpRunsThePluginsWhichReportTheEvents() throws Exception {
        TelemetryTracker telemetry = telemetry();
        telemetry.sendConnectionStart("cfg", "10.0.0.1", null, "m_ui");
        Bundle data = new Bundle();
        data.putSerializable("internal_extra_data", new NodePingManager.PingResult("10.1.1.1", "10.0.0.1", 1, "US", "{}"));
        new NodePingManager(app, telemetry).events.trackEvent("perf", data, "internal");
        shadowOf(Looper.getMainLooper()).idle();
        UCRService.ClientEntry entry = service.clients.get(0);

        connectivityUp();
        // Reports are posted from other threads, so the test polls the server's records until each
        // event was reported once.
        await(() -> reportsOf("sdk_connection_start") == 1 && reportsOf("perf") == 1);
        // Draining again lets the service finish removing the reported events before the queue and
        // store are checked.
        drainService();

        assertTrue(reportsOf("hello") > 0);
        String start = server.reports.stream().filter(b -> b.contains("sdk_connection_start")).findFirst().get();
        assertTrue(start.contains("\"server_ip\":\"10.0.0.1\"") && start.contains("\"app_extra\":\"x\""));
        String perf = server.reports.stream().filter(b -> b.contains("\"perf\"")).findFirst().get();
        assertTrue(perf.contains("\"remoteIp\":\"10.1.1.1\""));
        assertTrue(entry.events.isEmpty());
        // A successful run stores a timestamp; the offline test expects it to stay 0.
        assertTrue(entry.store.loadTimestamp() > 0);
    }

    @Test
    public void aFailedReportKeepsTheEventForTheNextRunWhichUsesTheCachedConfiguration() throws Exception {
        telemetry().sendConnectionStart("cfg", "10.0.0.1", null, "m_ui");
        shadowOf(Looper.getMainLooper()).idle();
        UCRService.ClientEntry entry = service.clients.get(0);
        // Every report except hello now gets 500, while probes keep succeeding.
        server.reportStatus = 500;

        connectivityUp();
        // Both plugins fetched and probed the configuration, and the report failed.
        await(() -> reportsOf("sdk_connection_start") == 1 && reportsOf("hello") == 2
                && ((GprPlugin) entry.plugins.get(0)).configurator.activeProbe == null
                && ((GprPlugin) entry.plugins.get(1)).configurator.activeProbe == null);
        drainService();
        // The failed report leaves the event queued for the next run.
        assertEquals(1, entry.events.size());
        // Counted here; the second run must add no configuration fetch, showing it uses the cached
        // configuration.
        int configFetches = server.configGets.size();

        server.reportStatus = 200;
        connectivityUp();
        await(() -> reportsOf("sdk_connection_start") == 2);
        drainService();
        assertTrue(entry.events.isEmpty());
        assertEquals(configFetches, server.configGets.size());
    }

    @Test
    public void connectivityDownRunsNoPlugin() throws Exception {
        telemetry().sendConnectionStart("cfg", "10.0.0.1", null, "m_ui");
        shadowOf(Looper.getMainLooper()).idle();
        UCRService.ClientEntry entry = service.clients.get(0);
        // With no active network the broadcast counts as connectivity down.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        connectivityUp();

        for (UcrPlugin plugin : entry.plugins) {
            // configurator stays null because no plugin ran, and no timestamp is stored.
            assertNull(((GprPlugin) plugin).configurator);
        }
        assertEquals(0, entry.store.loadTimestamp());
        assertEquals(1, entry.events.size());
    }

    @Test
    public void anEventTrackedWhileTheExtrasAreBeingUpdatedWaitsForTheUpdate() throws Exception {
        List<Bundle> heard = new ArrayList<>();
        TelemetryTracker telemetry = new TelemetryTracker(app, new ClientInfo("carrier1", "http://127.0.0.1:1"),
                Collections.emptyMap(), "app-tracking", (name, params) -> heard.add(params), "carrier1");
        // The latch makes track run only after the writer holds the TelemetryTracker monitor, so
        // the extra being present shows track waited for that monitor before reading extras.
        CountDownLatch locked = new CountDownLatch(1);
        Thread writer = new Thread(() -> {
            synchronized (telemetry) {
                locked.countDown();
                // The sleep widens the window in which a read not waiting for the monitor would
                // miss the extra.
                try { Thread.sleep(300); } catch (InterruptedException e) { }
                telemetry.extras.put("device_extra", "y");
            }
        });
        writer.start();
        locked.await();
        telemetry.track("sdk_auth", Collections.emptyMap());
        writer.join();
        // heard is filled by the app listener lambda passed to TelemetryTracker.
        assertEquals("y", heard.get(0).getString("device_extra"));
    }
}
