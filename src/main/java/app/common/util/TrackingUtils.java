package app.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;

/**
 * The server and network facts that tracking events carry.
 */
public class TrackingUtils {

    /**
     * The first server's address, else the credentials' IP; "" without credentials.
     */
    public static String getServerIp(Credentials credentials) {
        if (credentials == null) {
            return "";
        }
        if (credentials.getServers() != null && !credentials.getServers().isEmpty()) {
            // String.valueOf turns a null address into "null", not "".
            return String.valueOf(credentials.getServers().get(0).getAddress());
        }
        // Consulted only when the server list is null or empty.
        return credentials.getIp() != null ? credentials.getIp() : "";
    }

    /**
     * The first server's country, else the credentials' country; "" without credentials.
     */
    public static String getServerCountry(Credentials credentials) {
        if (credentials == null) {
            return "";
        }
        if (credentials.getServers() != null && !credentials.getServers().isEmpty()) {
            CredentialsServer server = credentials.getServers().get(0);
            // As with the address, a null country becomes "null".
            return String.valueOf(server.getCountry());
        }
        return credentials.getCountry() != null ? credentials.getCountry() : "";
    }

    /**
     * "wifi", "mobile", "ethernet", "other", or "none" when no network is connected.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    /**
     * The Wi-Fi network's name, or the mobile operator's; "" otherwise.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        // Reading the Wi-Fi or operator name can need a permission; a SecurityException leaves the
        // name "".
        try {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                // The platform reports the SSID in double quotes, which are stripped, e.g.
                // "\"Home\"" becomes "Home".
                return wifi != null && wifi.getSSID() != null ? wifi.getSSID().replace("\"", "") : "";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            }
        } catch (SecurityException e) {
            // the name stays unknown without the permission
        }
        return "";
    }

    /**
     * For Wi-Fi, "open" or "secured"; "" for other networks.
     */
    public static String getNetworkSecurity(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return "";
        }
        // WifiManager is taken from the application context so that it holds no activity context.
        WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (wifi == null) {
            return "";
        }
        // Every security type other than open, unknown included, counts as "secured".
        return wifi.getCurrentSecurityType() == WifiInfo.SECURITY_TYPE_OPEN ? "open" : "secured";
    }

    /**
     * A network that exists but is not connected counts as none, so callers see null in both
     * cases.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info : null;
    }
}
