/*
 * Reports the current network interface as an availability check result, wrapped in an already
 * completed Task. It asks NetworkTypeMonitor for the type with no intent, treats -1 as no
 * connection, and maps ConnectivityManager type constants onto the labels ethernet, wifi, mobile
 * or other.
 */
package app.connectivity.probe;

import static android.net.ConnectivityManager.TYPE_ETHERNET;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_MOBILE_DUN;
import static android.net.ConnectivityManager.TYPE_MOBILE_HIPRI;
import static android.net.ConnectivityManager.TYPE_MOBILE_MMS;
import static android.net.ConnectivityManager.TYPE_MOBILE_SUPL;
import static android.net.ConnectivityManager.TYPE_WIFI;

import app.connectivity.NetworkTypeMonitor;
import bolts.Task;

public class InterfaceCheck implements AvailabilityCheck {
    public final NetworkTypeMonitor monitor;

    public InterfaceCheck(NetworkTypeMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Task<CheckResult> run() {
        // check network interface type and status
        int networkType = monitor.getNetworkType(null);
        // Only -1 counts as disconnected; any other value, even an unrecognised type, makes the
        // check succeed with the label other.
        boolean connected = networkType != -1;
        String type;
        if (!connected) {
            type = "no";
        } else {
            switch (networkType) {
                case TYPE_ETHERNET:
                    type = "ethernet";
                    break;
                case TYPE_WIFI:
                    type = "wifi";
                    break;
                // All five mobile variants collapse into the single mobile label.
                case TYPE_MOBILE:
                case TYPE_MOBILE_HIPRI:
                case TYPE_MOBILE_MMS:
                case TYPE_MOBILE_SUPL:
                case TYPE_MOBILE_DUN:
                    type = "mobile";
                    break;
                default:
                    type = "other";
                    break;
            }
        }
        // The url is empty, so AvailabilityTests.toJson leaves it out for this result.
        return Task.forResult(new CheckResult("network interface", type, "", connected));
    }
}
