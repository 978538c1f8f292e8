package app.vpn.ui;

import android.util.Log;

import com.abb.vpn.Activities.BatteryActivity;

import com.google.android.gms.ads.AdListener;

/**
 * Only logs the error code passed to onAdFailedToLoad; the activity is not kept.
 */
public class BatteryStatusListener extends AdListener {
    public BatteryStatusListener(BatteryActivity mainActivity) {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.w("asdsadsad","ads"+errorCode);
    }
}
