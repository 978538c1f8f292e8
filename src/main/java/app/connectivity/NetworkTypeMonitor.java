package app.connectivity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the type of the network the device is connected through.
 */
public class NetworkTypeMonitor {

    public final ConnectivityManager connectivityManager;

    public NetworkTypeMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns the ConnectivityManager.TYPE_* of the active network, or -1 when no network is
     * connected. The connectivity broadcast that prompted the call may be passed, or null; the
     * active network is read either way.
     */
    public int getNetworkType(Intent intent) {
        // The intent is never read; the active network is queried on every call, so an old
        // broadcast cannot give an old type.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // -1 covers both no network and one that is not yet connected.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
