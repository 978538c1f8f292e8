/*
 * Does the same start-of-event label work as SpeedBoosterResultListener but has no end step, so
 * with this listener the found and storage labels stay empty.
 */
package app.vpn.ui;

import com.abb.vpn.Activities.SpeedBoosterActivity;

import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.hookedonplay.decoviewlib.events.DecoEvent.ExecuteEventListener;

/**
 * onEventStart clears the found and storage labels and shows "Optimizing..."; onEventEnd does nothing
 */
public class SpeedBoosterScanListener implements ExecuteEventListener {
    /**
     * The activity's text views must already be set before the event starts, since onEventStart
     * writes to them directly.
     */
    public final SpeedBoosterActivity activity;
    public SpeedBoosterScanListener(SpeedBoosterActivity mainActivity) {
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
    }
}
