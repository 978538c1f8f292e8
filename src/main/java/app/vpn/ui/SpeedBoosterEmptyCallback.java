package app.vpn.ui;

import com.abb.vpn.Activities.SpeedBoosterActivity;

import d.i.b.a.a.o.a_2;

/**
 * Both constructor and callback ignore their input.
 */
public class SpeedBoosterEmptyCallback extends a_2 {
    public SpeedBoosterEmptyCallback(SpeedBoosterActivity speedBoosterActivity) {
    }

    @Override
    public void a() {

    }
}
