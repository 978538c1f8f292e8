/*
 * Shows the CPU cooler layout, starts the mobile ads SDK with a completion callback holding this
 * activity, and begins loading an interstitial whose events go to a listener built from it.
 */
package com.abb.vpn.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.abb.vpn.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import app.vpn.ui.CpuCoolerEmptyCallback;
import app.vpn.ui.CpuCoolerStatusListener;

/**
 * The CPU cooler screen: its page with the ads SDK initialised and an interstitial loaded.
 */
public class CPUCoolerActivity extends Activity {
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        MobileAds.initialize(this, new CpuCoolerEmptyCallback(this));
        // The interstitial is kept in a public field; loadAd only starts the request, and its
        // outcome arrives later through the listener set just before.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new CpuCoolerStatusListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
