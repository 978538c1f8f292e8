package app.vpn.ui;

import android.util.Log;

import com.abb.vpn.Activities.SpeedBoosterActivity;

import com.google.android.gms.ads.AdListener;

/**
 * Only logs the error code passed to onAdFailedToLoad; the activity is not kept.
 */
public class SpeedBoosterStatusListener extends AdListener {
    public SpeedBoosterStatusListener(SpeedBoosterActivity mainActivity) {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.w("asdsadsad","ads"+errorCode);
    }
}
