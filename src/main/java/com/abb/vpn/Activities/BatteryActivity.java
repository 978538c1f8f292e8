/*
 * Shows the battery saver layout, starts the mobile ads SDK with a callback holding this activity,
 * and begins loading an interstitial ad whose events go to a listener built from this activity.
 */
package com.abb.vpn.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.abb.vpn.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import app.vpn.ui.BatteryEmptyCallback;
import app.vpn.ui.BatteryStatusListener;

/**
 * The battery saver screen: its page with the ads SDK initialised and an interstitial loaded.
 */
public class BatteryActivity extends Activity {
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        MobileAds.initialize(this, new BatteryEmptyCallback(this));
        // The listener is set before loading starts so that the result of this load reaches it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new BatteryStatusListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
