/*
 * Receives the ad SDK's initialization-complete notice and does nothing with it; the constructor
 * drops the activity it is given.
 */
package app.vpn.ui;

import com.abb.vpn.Activities.CPUCoolerActivity;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class CpuCoolerEmptyCallback extends OnInitializationCompleteListener {
    public CpuCoolerEmptyCallback(CPUCoolerActivity cpuCoolerActivity) {
    }

    @Override
    public void onInitializationComplete() {

    }
}
