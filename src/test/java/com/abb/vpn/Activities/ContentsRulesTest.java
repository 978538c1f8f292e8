/*
 * Checks how the VPN screen chooses between connecting and disconnecting, using a ContentsActivity
 * subclass that records the three VPN calls instead of making them. When the ad closes,
 * ContentsConnectListener goes by buttonLabel. ConnectionHandler goes by the VPN state when no ad
 * is loaded, and with an ad loaded the label's choice is the one made.
 */
package com.abb.vpn.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.vpn.service.VpnState;
import app.vpn.ui.ContentsConnectListener;
import app.vpn.ui.ContentsStatusListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The VPN screen's choice between connect and disconnect: by the button's label when the ad
 * closes, and by the VPN's state when the button finds no ad loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentsRulesTest {
    /** The screen with its VPN calls recorded. */
    public static class Recording extends ContentsActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void prepareConnection() {
            calls.add("prepare");
        }

        @Override
        public void connect() {
            calls.add("connect");
        }

        @Override
        public void disconnect() {
            calls.add("disconnect");
        }
    }

    Recording screen;

    @Before
    public void setUp() {
        // Built with new rather than through Robolectric, so no lifecycle runs and only the fields
        // set here are in place.
        screen = new Recording();
        screen.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
        screen.interstitialAd.setAdListener(new ContentsStatusListener(screen));
    }

    @Test
    public void theLabelDecidesWhenTheAdCloses() {
        ContentsConnectListener listener = new ContentsConnectListener(screen);
        // CONNECT gives prepare then connect, DISCONNECT gives disconnect alone, and any other
        // label, such as "Connecting", gives no call.
        screen.buttonLabel = ContentsActivity.CONNECT;
        listener.onAdClosed();
        assertEquals(Arrays.asList("prepare", "connect"), screen.calls);
        screen.calls.clear();
        screen.buttonLabel = ContentsActivity.DISCONNECT;
        listener.onAdClosed();
        assertEquals(Collections.singletonList("disconnect"), screen.calls);
        screen.calls.clear();
        screen.buttonLabel = "Connecting";
        listener.onAdClosed();
        assertEquals(Collections.emptyList(), screen.calls);
    }

    @Test
    public void withNoAdLoadedTheStateDecides() {
        ContentsActivity.ConnectionHandler handler = new ContentsActivity.ConnectionHandler(screen);
        // IDLE gives prepare then connect, while a connecting state such as CONNECTING_VPN gives
        // disconnect, the same as a connected one.
        handler.onResult(VpnState.IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("prepare", "connect"), screen.calls);
        screen.calls.clear();
        handler.onResult(VpnState.CONNECTING_VPN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("disconnect"), screen.calls);
    }

    @Test
    public void aLoadedAdIsShownAndTheLabelDecides() {
        // With an ad loaded, the IDLE state does not decide: the DISCONNECT label still leads to
        // disconnect.
        screen.interstitialAd.loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        screen.buttonLabel = ContentsActivity.DISCONNECT;
        new ContentsActivity.ConnectionHandler(screen).onResult(VpnState.IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("disconnect"), screen.calls);
    }
}
