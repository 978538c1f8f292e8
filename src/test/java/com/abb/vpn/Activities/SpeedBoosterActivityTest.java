package com.abb.vpn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedBoosterActivityTest {

    /**
     * On opening, the gauge sweeps up (scan) and back down (optimize), then the result is shown;
     * the host's frames run the gauge's animations to their end.
     */
    @Test
    public void runsItsScanAndShowsItsResult() {
        // setup runs the gauge's animations to their end, so these are the final values.
        SpeedBoosterActivity booster = Robolectric.buildActivity(SpeedBoosterActivity.class).setup().get();
        assertEquals("Optimizing...", booster.statusText.getText().toString());
        // The gauge is back at 0 after sweeping up and down.
        assertEquals(0, booster.gauge.getProgress());
        assertEquals("Found", booster.foundText.getText().toString());
        assertEquals("Storage", booster.storageText.getText().toString());
        String percent = booster.percentText.getText().toString();
        // The result is a two-digit percent from 20 to 59.
        assertTrue(percent, percent.matches("[2-5]\\d%"));
    }
}
