package app.vpn.ui;

import com.abb.vpn.Activities.BatteryActivity;

import d.i.b.a.a.o.a_2;

/**
 * Both constructor and callback ignore their input.
 */
public class BatteryEmptyCallback extends a_2 {
    public BatteryEmptyCallback(BatteryActivity batteryActivity) {
    }

    @Override
    public void a() {

    }
}
