package com.abb.vpn.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.abb.vpn.R;

import app.vpn.ui.BatteryEmptyCallback;
import app.vpn.ui.BatteryStatusListener;
import d.i.b.a.a.InterstitialAd;
import d.i.b.a.a.MobileAds;
import d.i.b.a.a.d_2;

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
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new BatteryStatusListener(this));
        interstitialAd.b(new d_2.a_2().b());
    }
}
