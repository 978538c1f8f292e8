package app.vpn.ui;

import com.abb.vpn.Activities.CPUCoolerActivity;

import d.i.b.a.a.o.a_2;

/**
 * Both constructor and callback ignore their input.
 */
public class CpuCoolerEmptyCallback extends a_2 {
    public CpuCoolerEmptyCallback(CPUCoolerActivity cpuCoolerActivity) {
    }

    @Override
    public void a() {

    }
}
