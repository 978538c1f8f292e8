package app.vpn.ui;

import android.util.Log;

import com.abb.vpn.Activities.CPUCoolerActivity;

import d.i.b.a.a.b_2;

/**
 * Only logs the error code passed to c; the activity is not kept.
 */
public class CpuCoolerStatusListener extends b_2 {
    public CpuCoolerStatusListener(CPUCoolerActivity cpuCoolerActivity) {
    }

    @Override
    public void c(int errorCode) {
        Log.w("asdsadsad","ads"+errorCode);
    }
}
