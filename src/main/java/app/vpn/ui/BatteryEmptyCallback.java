/*
 * Receives the ad SDK's initialization-complete notice and does nothing with it; the constructor
 * drops the activity it is given.
 */
package app.vpn.ui;

import com.abb.vpn.Activities.BatteryActivity;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class BatteryEmptyCallback extends OnInitializationCompleteListener {
    public BatteryEmptyCallback(BatteryActivity batteryActivity) {
    }

    @Override
    public void onInitializationComplete() {

    }
}
