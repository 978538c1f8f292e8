/*
 * Finds the booster's views, starts the ads SDK, begins loading an interstitial, and queues two
 * timed gauge events. The scan event drives the gauge toward its maximum with the scan listener.
 * The optimize event drives it back to zero with the result listener, which can reach the text
 * fields through this activity.
 */
package com.abb.vpn.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.abb.vpn.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import app.vpn.ui.SpeedBoosterEmptyCallback;
import app.vpn.ui.SpeedBoosterResultListener;
import app.vpn.ui.SpeedBoosterScanListener;
import app.vpn.ui.SpeedBoosterStatusListener;

/**
 * The speed booster: on opening, its gauge sweeps up while it scans and back down while it
 * optimizes, then the result is shown.
 */
public class SpeedBoosterActivity extends Activity {
    /** How long the scan and the optimizing take on the gauge. */
    public static final long SCAN_MS = 2000L;
    /**
     * OPTIMIZE_MS follows SCAN_MS on the timeline, so the whole animation lasts 2000 + 1500 = 3500
     * ms.
     */
    public static final long OPTIMIZE_MS = 1500L;

    public TextView foundText;
    public TextView storageText;
    public TextView statusText;
    public TextView percentText;
    public ProgressBar gauge;
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_booster);
        foundText = findViewById(R.id.foundText);
        storageText = findViewById(R.id.storageText);
        statusText = findViewById(R.id.statusText);
        percentText = findViewById(R.id.percentText);
        gauge = findViewById(R.id.gauge);

        MobileAds.initialize(this, new SpeedBoosterEmptyCallback(this));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new SpeedBoosterStatusListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Both events are queued together. The second is given SCAN_MS where the first is given 0,
        // so it runs after the scan: 0 to 2000 ms up, then 2000 to 3500 ms down.
        new DecoEvent(gauge.getMax(), 0L, SCAN_MS, new SpeedBoosterScanListener(this)).play(gauge);
        new DecoEvent(0, SCAN_MS, OPTIMIZE_MS, new SpeedBoosterResultListener(this)).play(gauge);
    }
}
