/*
 * Checks SpeedMeter.update against fixed rates, with a step of 1024 between units. For example,
 * 1536 gives 1.5 KB/s, and 2048 GiB/s stays "2048.0 GB/s" because no unit above GB/s is given.
 */
package com.abb.vpn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.vpn.traffic.TrafficSpeed.SpeedMeter;

/**
 * A rate is shown in the largest unit it reaches, whole bytes or one decimal.
 */
public class TrafficSpeedTest {
    /**
     * One meter is reused for every rate; each update overwrites its value and unit.
     */
    final SpeedMeter meter = new SpeedMeter(new String[] {"B/s", "KB/s", "MB/s", "GB/s"});

    private String shown(long bytesPerSecond) {
        SpeedMeter.update(meter, bytesPerSecond);
        return meter.value + " " + meter.unit;
    }

    @Test
    public void scalesToTheLargestUnitReached() {
        assertEquals("0 B/s", shown(0));
        assertEquals("1023 B/s", shown(1023));
        assertEquals("1.0 KB/s", shown(1024));
        assertEquals("1.5 KB/s", shown(1536));
        assertEquals("2.0 MB/s", shown(2L * 1024 * 1024));
        assertEquals("3.0 GB/s", shown(3L * 1024 * 1024 * 1024));
        assertEquals("2048.0 GB/s", shown(2048L * 1024 * 1024 * 1024));
    }
}
