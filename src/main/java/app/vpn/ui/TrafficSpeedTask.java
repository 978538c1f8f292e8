/*
 * Measures device-wide network throughput about once a second and shows the download and upload
 * speeds on the contents screen. Each run reads the cumulative TrafficStats byte counters and
 * subtracts the previous readings kept on the activity. It divides by the elapsed time, stores a
 * new TrafficSpeed on the activity, updates its meters and labels, and then posts a fresh task to
 * the activity's handler 1000 ms later. The activity's lastRxBytes, lastTxBytes and lastTimeMillis
 * fields carry the state from one run to the next.
 */
package app.vpn.ui;

import android.net.TrafficStats;
import android.util.Log;

import com.abb.vpn.Activities.ContentsActivity;

import app.vpn.traffic.TrafficSpeed;

import app.vpn.service.VpnState;

public final class TrafficSpeedTask implements Runnable {
    public final ContentsActivity activity;

    public TrafficSpeedTask(ContentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        {

            ContentsActivity activity = this.activity;
                long totalRxBytes = TrafficStats.getTotalRxBytes();
                long totalTxBytes = TrafficStats.getTotalTxBytes();
                long intervalRxBytes = totalRxBytes - activity.lastRxBytes;
                long intervalTxBytes = totalTxBytes - activity.lastTxBytes;
                long currentTimeMillis = System.currentTimeMillis();
                long intervalTimeMillis = currentTimeMillis - activity.lastTimeMillis;
                // The readings are saved here so that the next run measures only its own interval.
                activity.lastRxBytes = totalRxBytes;
                activity.lastTxBytes = totalTxBytes;
                activity.lastTimeMillis = currentTimeMillis;
                // Each run replaces activity.speed with a new TrafficSpeed, so the labels below
                // read this run's meters.
                TrafficSpeed trafficSpeed = activity.speed = new TrafficSpeed(activity);

                // The rates start at 0, so an interval of zero or less (two runs in the same
                // millisecond, or the clock moving back) shows 0 instead of dividing by zero.
                long totalPerSecond = 0L;
                long downloadPerSecond = 0L;
                long uploadPerSecond = 0L;
                long totalSpeed = intervalRxBytes + intervalTxBytes;

                // bytes per second since the previous run
                if (intervalTimeMillis > 0L) {
                        // Multiplying before dividing keeps integer precision: 250000 bytes over
                        // 1250 ms gives 250000*1000/1250 = 200000 bytes per second.
                        totalPerSecond = totalSpeed * 1000L / intervalTimeMillis;
                        downloadPerSecond = intervalRxBytes * 1000L / intervalTimeMillis;
                        uploadPerSecond = intervalTxBytes * 1000L / intervalTimeMillis;
                }

                trafficSpeed.total = totalPerSecond;
                trafficSpeed.download = downloadPerSecond;
                trafficSpeed.upload = uploadPerSecond;

                // The labels below show each meter's value and unit fields after this update.
                TrafficSpeed.SpeedMeter.update(trafficSpeed.totalMeter, totalPerSecond);
                TrafficSpeed.SpeedMeter.update(trafficSpeed.downloadMeter, trafficSpeed.download);
                TrafficSpeed.SpeedMeter.update(trafficSpeed.uploadMeter, trafficSpeed.upload);

                Log.e("speed-->>","down-->>"+activity.speed.downloadMeter.value+"    upload-->>"+activity.speed.uploadMeter.value);
                // Measured speeds are shown only while activity.state equals CONNECTED; in any
                // other state both labels show 0 with the meter's unit.
                if (activity.speed!=null && activity.speed.uploadMeter!=null && activity.speed.downloadMeter!=null && activity.state.equals(VpnState.CONNECTED)){
                    activity.textDownloading.setText(activity.speed.downloadMeter.value + " " + activity.speed.downloadMeter.unit);
                    activity.textUploading.setText(activity.speed.uploadMeter.value + " " + activity.speed.uploadMeter.unit);
                }else {
                    activity.textDownloading.setText("0  " + activity.speed.downloadMeter.unit);
                    activity.textUploading.setText("0" + "   " + activity.speed.uploadMeter.unit);
                }


        }
        // A new instance is posted each time instead of this one. Setting the activity's handler
        // to null ends the chain after the current run.
        if (activity.handler != null) {
            activity.handler.postDelayed(new TrafficSpeedTask(activity), 1000L);
        }
    }
}
