/*
 * Checks the rules the VPN service's jobs enforce, through a fresh VpnFixture per test. A second
 * start while connected and an update while idle are refused by message. A credentials error or a
 * refused tunnel ends the start back in IDLE, and a stop during a held credentials load cancels
 * the start with code -10. Starting waits on the consent activity's answer, and a stop with an
 * error reason reports code -100 and is not followed by a new load. Results are read from Outcome
 * callbacks and from the fixture's heard and loads lists.
 */
package app.vpn;

import static app.vpn.VpnFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.anchorfree.hydrasdk.vpnservice.StartVPNServiceShadowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import app.vpn.dispatch.UpdateVpnCallback;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import app.vpn.status.VpnException;

/**
 * The rules and error paths the VPN service's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnFixture.TunBuilder.class)
public class VpnRulesTest {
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
    public void startWhileConnectedIsRefused() {
        vpn.connect();
        VpnFixture.Outcome again = vpn.start();
        await(() -> again.done);
        assertEquals("Wrong state to call start", again.error.getMessage());
        // Only the first connect loaded credentials; the refused start never reached loadSession.
        assertEquals(1, vpn.loads.size());
    }

    @Test
    public void updateWhileIdleIsRefused() {
        VpnFixture.Outcome update = new VpnFixture.Outcome();
        vpn.runner.execute(new UpdateVpnCallback(vpn.runner, update, "us", "m_rules", new Bundle()));
        await(() -> update.done);
        assertEquals("Wrong state to call update", update.error.getMessage());
        assertTrue(vpn.loads.isEmpty());
    }

    @Test
    public void failedCredentialsEndTheStart() {
        vpn.loadError = new HydraException("no credentials");
        VpnFixture.Outcome start = vpn.start();
        // The start's reply and the IDLE state arrive through different callbacks, so both are
        // awaited.
        await(() -> start.done && vpn.heard.contains(VpnState.IDLE));
        assertEquals("no credentials", start.error.getMessage());
        // The failure came before the tunnel step, so no CONNECTING_VPN was ever reported.
        assertFalse(vpn.heard.contains(VpnState.CONNECTING_VPN));
    }

    @Test
    public void refusedTunnelFailsWithMinus4() {
        VpnFixture.TunBuilder.refuse = true;
        VpnFixture.Outcome start = vpn.start();
        await(() -> start.done);
        assertEquals(-4, ((VpnException) start.error).code);
        // vpnState is read from the service itself rather than from heard.
        assertEquals(VpnState.IDLE, vpn.service.vpnState);
    }

    @Test
    public void stopDuringStartCancelsIt() {
        // holdLoad leaves loadSession unanswered, so the start sits in CONNECTING_CREDENTIALS
        // until the stop arrives.
        vpn.holdLoad = true;
        VpnFixture.Outcome start = vpn.start();
        await(() -> vpn.heard.contains(VpnState.CONNECTING_CREDENTIALS));
        VpnFixture.Outcome stop = new VpnFixture.Outcome();
        vpn.runner.stop("m_ui", stop);
        await(() -> start.done && stop.done && vpn.heard.contains(VpnState.IDLE));
        assertEquals(-10, ((VpnException) start.error).code);
    }

    @Test
    public void startWaitsForConsent() {
        // A non-null prepare result means consent is still needed, so the service opens the
        // consent activity first.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        VpnFixture.Outcome refused = vpn.start();
        // Cancelling consent fails the start with -4, the same code as a refused tunnel, and
        // CONNECTING_PERMISSIONS is the first state heard.
        answer(Activity.RESULT_CANCELED);
        await(() -> refused.done && !vpn.heard.isEmpty());
        assertEquals(-4, ((VpnException) refused.error).code);
        assertEquals(VpnState.CONNECTING_PERMISSIONS, vpn.heard.get(0));

        // This start's Outcome is not kept; success is checked through heard instead.
        vpn.start();
        answer(Activity.RESULT_OK);
        await(() -> vpn.heard.contains(VpnState.CONNECTED));
    }

    @Test
    public void stopWithAnErrorReasonReportsItAndDoesNotReconnect() throws Exception {
        vpn.connect();
        VpnFixture.Outcome stop = new VpnFixture.Outcome();
        vpn.runner.stop("a_error", stop);
        // connect leaves three states in heard, so a size of 5 means two more entries arrived, the
        // last being the -100 error.
        await(() -> stop.done && vpn.heard.size() == 5);
        assertEquals(-100, ((VpnException) vpn.heard.get(4)).code);
        // The screen-on broadcast must not cause a new load: idling runs the receiver, and the
        // empty job waits for work queued ahead of it on the service executor, so loads still
        // holding one entry shows there was no reconnect.
        vpn.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        vpn.service.executor.submit(() -> { }).get();
        assertEquals(1, vpn.loads.size());
    }

    /**
     * The user's answer in the consent activity the service opened.
     */
    private void answer(int resultCode) {
        await(() -> vpn.service.vpnState == VpnState.CONNECTING_PERMISSIONS && shadowOf(vpn.app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(vpn.app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(StartVPNServiceShadowActivity.class, shown).create().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, resultCode, null);
        while (shadowOf(vpn.app).getNextStartedActivity() != null) {
            // the system's consent screen, opened by the activity
        }
    }
}
