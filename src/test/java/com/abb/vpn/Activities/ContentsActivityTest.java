/*
 * Walks from the main screen into the VPN screen and drives its connect button end to end, with
 * AppHost for the app's setup and the fixture's TunBuilder for the tunnel. Login is awaited first,
 * then the opened ContentsActivity is built from the main screen's started intent. The test checks
 * the label after each click, the server text, and the download and upload rates the screen shows
 * from moving traffic counters.
 */
package com.abb.vpn.Activities;

import static com.abb.vpn.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.abb.vpn.AppHost;
import com.anchorfree.hydrasdk.HydraSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import app.vpn.VpnFixture;
import app.vpn.service.VpnState;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnFixture.TunBuilder.class)
public class ContentsActivityTest {
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Opened from the main screen, the button connects and disconnects; the speed is live. */
    @Test
    public void connectsAndDisconnectsShowingTheSpeed() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button is only pressed once HydraSdk reports a logged-in user.
        await(HydraSdk::isLoggedIn);
        main.findViewById(com.abb.vpn.R.id.buttonVpn).performClick();
        // The click started ContentsActivity, and its intent is used to build the screen under
        // test.
        Intent opened = shadowOf(main).getNextStartedActivity();
        ContentsActivity vpn = Robolectric.buildActivity(ContentsActivity.class, opened).setup().get();
        assertEquals("Connect", vpn.buttonConnect.getText().toString());

        vpn.buttonConnect.performClick();
        await(() -> vpn.state == VpnState.CONNECTED);
        assertEquals("Disconnect", vpn.buttonConnect.getText().toString());
        await(() -> vpn.textServer.getText().toString().startsWith("Server: "));

        // the host's traffic counters keep moving; a sample (each second) shows the rates
        for (int i = 0; i < 30 && !vpn.textDownloading.getText().toString().matches("[1-9][\\d.]* [KM]B/s"); i++) {
            ShadowTrafficStats.setTotalRxBytes((int) vpn.lastRxBytes + 300 * 1024);
            ShadowTrafficStats.setTotalTxBytes((int) vpn.lastTxBytes + 600);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(vpn.textDownloading.getText().toString(), vpn.textDownloading.getText().toString().matches("[1-9][\\d.]* [KM]B/s"));
        // Upload allows plain B/s as well, since 600 bytes a second can stay below one kilobyte.
        assertTrue(vpn.textUploading.getText().toString(), vpn.textUploading.getText().toString().matches("[1-9][\\d.]* K?B/s"));

        vpn.buttonConnect.performClick();
        await(() -> vpn.state == VpnState.IDLE);
        assertEquals("Connect", vpn.buttonConnect.getText().toString());
        // Disconnecting clears the server text.
        assertEquals("", vpn.textServer.getText().toString());
    }
}
