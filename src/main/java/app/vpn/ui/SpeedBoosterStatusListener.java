package app.vpn.ui;

import android.util.Log;

import com.abb.vpn.Activities.SpeedBoosterActivity;

import d.i.b.a.a.b_2;

/**
 * Only logs the error code passed to c; the activity is not kept.
 */
public class SpeedBoosterStatusListener extends b_2 {
    public SpeedBoosterStatusListener(SpeedBoosterActivity mainActivity) {
    }

    @Override
    public void c(int errorCode) {
        Log.w("asdsadsad","ads"+errorCode);
    }
}
