/*
 * Drives the speed booster labels around a DecoView animation event. At the start it blanks the
 * found and storage labels and shows "Optimizing...". At the end it may show the activity's
 * interstitial, then restores those labels and shows a random percentage.
 */
package app.vpn.ui;

import android.preference.PreferenceManager;

import com.abb.vpn.Activities.SpeedBoosterActivity;

import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.hookedonplay.decoviewlib.events.DecoEvent.ExecuteEventListener;

import java.util.Random;

public class SpeedBoosterResultListener implements ExecuteEventListener {
    public final SpeedBoosterActivity activity;

    public SpeedBoosterResultListener(SpeedBoosterActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onEventStart(DecoEvent event) {
        activity.foundText.setText("");
        activity.storageText.setText("");
        activity.statusText.setText("Optimizing...");
    }

    @Override
    public void onEventEnd(DecoEvent event) {
        // The preference defaults to false, so the ad is shown only when the "admob" key is stored
        // as true.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("admob", false)) {
            activity.interstitialAd.show();
        }

        activity.foundText.setText("Found");
        activity.storageText.setText("Storage");
        Random random = new Random();
        // nextInt(40) returns 0 to 39, so percent is 20 to 59; a draw of 17 shows "37%".
        int percent = random.nextInt(40) + 20;
        activity.percentText.setText(percent + "%");
    }
}
