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

/**
 * Reports the active interface kind as "no", "ethernet", "wifi", "mobile" or "other".
 */
public class InterfaceCheck implements AvailabilityCheck {
    public final NetworkTypeMonitor monitor;

    public InterfaceCheck(NetworkTypeMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Task<CheckResult> run() {
        // check network interface type and status
        boolean connected = monitor.getNetworkType(null) != -1;
        String type;
        if (!connected) {
            type = "no";
        } else {
            // The type is read a second time, so a change between reads can produce an
            // inconsistent result, such as -1 falling to "other" while connected is true.
            switch (monitor.getNetworkType(null)) {
                case TYPE_ETHERNET:
                    type = "ethernet";
                    break;
                case TYPE_WIFI:
                    type = "wifi";
                    break;
                // All mobile subtypes report as "mobile".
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
        return Task.forResult(new CheckResult("network interface", type, "", connected));
    }
}
