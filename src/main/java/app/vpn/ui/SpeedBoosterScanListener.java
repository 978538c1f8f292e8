package app.vpn.ui;

import com.abb.vpn.Activities.SpeedBoosterActivity;

import d.j.a.c.a_2;
import d.j.a.c.a_2.d_2;

/**
 * Method a clears the found and storage labels and shows "Optimizing..."; method b does nothing.
 */
public class SpeedBoosterScanListener implements d_2 {
    public final SpeedBoosterActivity activity;
    public SpeedBoosterScanListener(SpeedBoosterActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void a(a_2 result) {
        activity.foundText.setText("");
        activity.storageText.setText("");
        activity.statusText.setText("Optimizing...");
    }

    @Override
    public void b(a_2 result) {
    }
}
