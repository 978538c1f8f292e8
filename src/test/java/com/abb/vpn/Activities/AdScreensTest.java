/*
 * Opens the battery and CPU cooler activities through Robolectric and idles the main looper. It
 * then checks that MobileAds reports initialized and that each screen's interstitialAd is loaded
 * with that screen's own status listener.
 */
package com.abb.vpn.Activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.ads.MobileAds;

import app.vpn.ui.BatteryStatusListener;
import app.vpn.ui.CpuCoolerStatusListener;

/**
 * The battery and CPU cooler screens open with the ads SDK initialised and an ad loaded under
 * their listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    @Test
    public void batteryOpensWithItsAdListeners() {
        BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        // Runs work queued on the main looper during setup before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MobileAds.initialized);
        assertTrue(battery.interstitialAd.listener instanceof BatteryStatusListener);
        assertTrue(battery.interstitialAd.isLoaded());
    }

    @Test
    public void cpuCoolerOpensWithItsAdListeners() {
        CPUCoolerActivity cooler = Robolectric.buildActivity(CPUCoolerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MobileAds.initialized);
        assertTrue(cooler.interstitialAd.listener instanceof CpuCoolerStatusListener);
        assertTrue(cooler.interstitialAd.isLoaded());
    }
}
