/*
 * Receives the ad SDK's initialization-complete notice for the speed booster screen and does
 * nothing with it; the constructor drops the activity.
 */
package app.vpn.ui;

import com.abb.vpn.Activities.SpeedBoosterActivity;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class SpeedBoosterEmptyCallback extends OnInitializationCompleteListener {
    public SpeedBoosterEmptyCallback(SpeedBoosterActivity speedBoosterActivity) {
    }

    @Override
    public void onInitializationComplete() {

    }
}
