package app.vpn.traffic;

import android.content.Context;

import com.abb.vpn.R;

import java.util.Locale;

/**
 * One sample of the traffic speed, in bytes per second, with a meter for display of each rate.
 */
public class TrafficSpeed {
    public long total;
    public long download;
    public long upload;
    public final SpeedMeter totalMeter;
    public final SpeedMeter downloadMeter;
    public final SpeedMeter uploadMeter;

    /**
     * The meters take their units from the app's resources.
     */
    public TrafficSpeed(Context context) {
        String[] units = context.getResources().getStringArray(R.array.speed_units);
        totalMeter = new SpeedMeter(units);
        downloadMeter = new SpeedMeter(units);
        uploadMeter = new SpeedMeter(units);
    }

    /**
     * A rate as shown: its value and unit.
     */
    public static class SpeedMeter {
        /** Units from bytes per second up, each 1024 times the one before. */
        public final String[] units;
        public String value = "0";
        public String unit;

        public SpeedMeter(String[] units) {
            this.units = units;
            // units needs at least one entry.
            this.unit = units[0];
        }

        /**
         * Shows the rate in the largest unit it reaches: whole bytes, else one decimal.
         */
        public static void update(SpeedMeter meter, long bytesPerSecond) {
            double scaled = bytesPerSecond;
            int unit = 0;
            // Stops at the last unit, so larger rates stay in the largest unit with a bigger
            // number. 1536 gives "1.5" in units[1]; 500 gives "500" in units[0].
            while (scaled >= 1024 && unit < meter.units.length - 1) {
                scaled /= 1024;
                unit++;
            }
            meter.unit = meter.units[unit];
            // Locale.US keeps a dot as the decimal mark on every device.
            meter.value = unit == 0 ? Long.toString(bytesPerSecond) : String.format(Locale.US, "%.1f", scaled);
        }
    }
}
