/*
 * Drives each job of the VPN service from the TaskRunner client through the bound binder to its
 * result, with a fresh VpnFixture per test. It covers connect and stop, rule updates, state,
 * traffic and session queries, and listener registration and removal. It also covers revocation,
 * reconnecting after a network change, the notification text per state, and the length-framed
 * messages the service reads from the fixture's server socket. Most tests call connect first,
 * which leaves heard with the three connecting states and loads with one bundle, so later checks
 * index those lists by that count. AFHydra.config shows the configuration the service handed over,
 * built from the fixture's session json.
 */
package app.vpn;

import static app.vpn.VpnFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.anchorfree.hdr.AFHydra;
import com.anchorfree.hydrasdk.vpnservice.StartVPNServiceShadowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.vpn.dispatch.ConnectionAttemptId;
import app.vpn.dispatch.FetchTrafficStatsTask;
import app.vpn.dispatch.FetchSessionInfoTask;
import app.vpn.dispatch.FetchConfigTask;
import app.vpn.dispatch.UpdateVpnCallback;
import app.vpn.hydra.Payload;
import app.vpn.sdk.service.config.Details;
import app.vpn.service.Report;
import app.vpn.service.TrafficStats;
import app.vpn.service.VpnState;
import app.vpn.status.VpnException;
import d.d.b.callback.BaseParcelableCallback;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VPN service's jobs, each from the client's call through the binder to its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnFixture.TunBuilder.class)
public class VpnServiceTest {
    VpnFixture vpn;

    @Before
    public void setUp() {
        vpn = new VpnFixture();
    }

    @After
    public void tearDown() {
        vpn.close();
    }

    @Test
    public void startConnectsThroughTheTunnel() {
        vpn.connect();
        // The comparison is exact, so any extra state reported during a start, such as IDLE, fails
        // it.
        assertEquals(Arrays.asList(VpnState.CONNECTING_CREDENTIALS, VpnState.CONNECTING_VPN, VpnState.CONNECTED), vpn.heard);
        // fd 7 comes from TunBuilder.getFd and load 1 from the fixture's first loadSession call.
        assertEquals("{\"fd\":7,\"load\":1}", AFHydra.config);
    }

    @Test
    public void stopGoesBackToIdle() {
        vpn.connect();
        VpnFixture.Outcome stop = new VpnFixture.Outcome();
        vpn.runner.stop("m_ui", stop);
        await(() -> stop.done && vpn.heard.contains(VpnState.IDLE));
        assertNull(stop.error);
        // Stopping releases the tunnel interface and clears the handed-over config.
        assertNull(vpn.service.vpnInterface);
        assertNull(AFHydra.config);
    }

    @Test
    public void updateConfigWhileConnected() {
        vpn.connect();
        Bundle rules = new Bundle();
        // The flag must reach loadSession's bundle: loads.get(1) is the update's load, and load 2
        // in the config shows the new session replaced the first.
        rules.putBoolean("extra:update_rules", true);
        VpnFixture.Outcome update = new VpnFixture.Outcome();
        vpn.runner.execute(new UpdateVpnCallback(vpn.runner, update, "us", "m_rules", rules));
        await(() -> update.done);
        assertNull(update.error);
        assertTrue(vpn.loads.get(1).getBoolean("extra:update_rules"));
        assertEquals("{\"fd\":7,\"load\":2}", AFHydra.config);
    }

    @Test
    public void stateTrafficAndSessionInfo() {
        List<String> pushed = new CopyOnWriteArrayList<>();
        // Progress callbacks receive rx and tx, recorded here as "rx/tx".
        vpn.runner.progressCallbacks.add((rx, tx) -> pushed.add(rx + "/" + tx));
        vpn.connect();
        VpnFixture.Result<VpnState> state = new VpnFixture.Result<>();
        vpn.runner.getState(state);
        // Traffic is pushed through the service's tokenProvider; the state query and the push
        // arrive independently, so both are awaited together.
        vpn.service.tokenProvider.onTraffic(100, 200);
        await(() -> state.done && pushed.contains("100/200"));
        assertEquals(VpnState.CONNECTED, state.value);

        VpnFixture.Result<TrafficStats> traffic = new VpnFixture.Result<>();
        VpnFixture.Result<Report> report = new VpnFixture.Result<>();
        VpnFixture.Result<Details> details = new VpnFixture.Result<>();
        vpn.runner.getControlTask().continueWith(new FetchTrafficStatsTask(traffic));
        vpn.runner.getControlTask().continueWith(new FetchSessionInfoTask(report));
        vpn.runner.getControlTask().continueWith(new FetchConfigTask(details));
        await(() -> traffic.done && report.done && details.done);
        // 200 is the tx pushed above; the server address and params:session come from the
        // fixture's createSession.
        assertEquals(200, traffic.value.bytesTx);
        assertEquals("127.0.0.2", report.value.servers.get(0).getIp());
        assertEquals("{}", details.value.extras.getString("params:session"));
    }

    @Test
    public void listenersAddedAndRemoved() {
        List<String> kept = new CopyOnWriteArrayList<>();
        List<String> removed = new CopyOnWriteArrayList<>();
        // dropped is removed after the first event, so it must have recorded "a" only.
        BaseParcelableCallback<Payload> dropped = new BaseParcelableCallback<Payload>(Payload.class) {
            @Override
            public void deliver(Payload result) {
                removed.add(result.data);
            }
        };
        vpn.runner.parcelableCallbacks.add(dropped);
        vpn.runner.parcelableCallbacks.add(new BaseParcelableCallback<Payload>(Payload.class) {
            @Override
            public void deliver(Payload result) {
                kept.add(result.data);
            }
        });
        // Asking for the control task leads to one transport listener registered with the service,
        // even though two callbacks were added.
        vpn.runner.getControlTask();
        await(() -> vpn.service.transportEventListeners.getRegisteredCallbackCount() == 1);
        vpn.service.tokenProvider.onEvent("a");
        await(() -> kept.contains("a"));
        vpn.runner.parcelableCallbacks.remove(dropped);
        vpn.service.tokenProvider.onEvent("b");
        await(() -> kept.contains("b"));
        assertEquals(Arrays.asList("a"), removed);

        // After unbind, no listener of any kind is left registered with the service.
        vpn.runner.unbind();
        await(() -> vpn.service.transportEventListeners.getRegisteredCallbackCount() == 0);
        assertEquals(0, vpn.service.vpnStateListeners.getRegisteredCallbackCount() + vpn.service.trafficStatusListeners.getRegisteredCallbackCount()
                + vpn.service.clientCallbacks.getRegisteredCallbackCount());
    }

    @Test
    public void revokeStopsAndTellsTheUser() throws Exception {
        vpn.connect();
        Parcel data = Parcel.obtain();
        // A transaction with code IBinder.LAST_CALL_TRANSACTION on the control binder triggers the
        // revoke path; no reply Parcel is passed, and the data is recycled afterwards.
        vpn.runner.control.asBinder().transact(IBinder.LAST_CALL_TRANSACTION, data, null, 0);
        data.recycle();
        // Revocation goes IDLE and opens StartVPNServiceShadowActivity with extra:stop set, and
        // the cleared reconnectManager.startParams leaves nothing to reconnect with.
        await(() -> vpn.heard.contains(VpnState.IDLE) && shadowOf(vpn.app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(vpn.app).getNextStartedActivity();
        assertEquals(StartVPNServiceShadowActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra("extra:stop", false));
        assertNull(vpn.service.reconnectManager.startParams);
    }

    @Test
    public void reconnectAfterNetworkChange() {
        vpn.connect();
        ConnectivityManager connectivity = vpn.app.getSystemService(ConnectivityManager.class);
        // A null active network makes the connectivity broadcast read as a lost connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        vpn.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Three connecting states, then IDLE at index 3 and an error with code 181 at index 4.
        await(() -> vpn.heard.size() == 5);
        assertEquals(VpnState.IDLE, vpn.heard.get(3));
        assertEquals(181, ((VpnException) vpn.heard.get(4)).code);

        // A connected Wi-Fi network triggers the reconnect; a CONNECTED after index 4 is the new
        // connection, and its load, the second, carries extra_fast_start.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        vpn.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> vpn.heard.lastIndexOf(VpnState.CONNECTED) > 4);
        assertTrue(vpn.loads.get(1).getBoolean("extra_fast_start"));
    }

    @Test
    public void notificationPerState() {
        NotificationManager notifications = vpn.app.getSystemService(NotificationManager.class);
        // The channel named in the fixture's NotificationConfig exists before any start.
        assertNotNull(notifications.getNotificationChannel("vpn"));
        // Holding the load keeps the service connecting long enough to read the "Connecting" text.
        vpn.holdLoad = true;
        vpn.start();
        await(() -> "Connecting".equals(text(notifications)));
        VpnFixture.Outcome stop = new VpnFixture.Outcome();
        vpn.runner.stop("m_ui", stop);
        await(() -> "Idle".equals(text(notifications)));
        // Released before connect, which would otherwise wait on a load that is never answered.
        vpn.holdLoad = false;
        vpn.connect();
        await(() -> "Connected".equals(text(notifications)));
    }

    @Test
    public void serverMessagesReachTheMessageListeners() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        vpn.runner.messageListeners.add(messages::add);
        vpn.connect();
        // Accept waits up to 5 seconds for the service to connect to the port set in
        // ServerConnection.port.
        vpn.messageServer.setSoTimeout(5000);
        try (Socket client = vpn.messageServer.accept()) {
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            // A message is a 4-byte big-endian length followed by that many UTF-8 bytes: 5, then
            // "hello".
            out.writeInt(5);
            out.write("hello".getBytes("UTF-8"));
            out.flush();
            await(() -> messages.contains("hello"));
        }
        assertFalse(messages.isEmpty());
    }

    @Test
    public void serverMessagesAreReadWholeAndEachPassReconnects() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        vpn.runner.messageListeners.add(messages::add);
        vpn.connect();
        vpn.messageServer.setSoTimeout(10000);
        try (Socket first = vpn.messageServer.accept()) {
            // the stream ends inside the body
            DataOutputStream out = new DataOutputStream(first.getOutputStream());
            // Only 3 of the 5 promised bytes are sent before output is shut, so the cut body must
            // not be delivered.
            out.writeInt(5);
            out.write("hel".getBytes("UTF-8"));
            first.shutdownOutput();
            try (Socket second = vpn.messageServer.accept()) {
                // the next pass closed the first connection
                first.setSoTimeout(5000);
                assertEquals(-1, first.getInputStream().read());
                // the length arrives in two parts
                out = new DataOutputStream(second.getOutputStream());
                out.write(new byte[] {0, 0});
                out.flush();
                // The pause splits the length across two reads; bytes 0,0 and then 0,5 must still
                // add up to length 5 before the body is read.
                Thread.sleep(300);
                out.write(new byte[] {0, 5});
                out.write("hello".getBytes("UTF-8"));
                out.flush();
                await(() -> messages.contains("hello"));
            }
        }
        // Only the whole message is delivered; the cut "hel" never appears.
        assertEquals(Arrays.asList("hello"), messages);
    }

    @Test
    public void theEmptyAttemptIdIsUnparceledAsItself() {
        // Writing EMPTY and reading it back must give the same instance, so identity checks
        // against EMPTY hold after parceling.
        Parcel parcel = Parcel.obtain();
        ConnectionAttemptId.EMPTY.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertSame(ConnectionAttemptId.EMPTY, ConnectionAttemptId.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    /**
     * Returns the text of notification id 1, or null when none is posted yet; callers compare it
     * with the fixture's state messages.
     */
    private static String text(NotificationManager notifications) {
        Notification notification = shadowOf(notifications).getNotification(1);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
