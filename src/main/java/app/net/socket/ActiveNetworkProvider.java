/*
 * Supplies the device's current default network by asking the system ConnectivityManager on every
 * call, which needs API 23 because getActiveNetwork does not exist earlier.
 */
package app.net.socket;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class ActiveNetworkProvider implements NetworkProvider {
    public final ConnectivityManager connectivityManager;

    public ActiveNetworkProvider(Context context) {
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Network getNetwork() {
        // May return null when no network is currently active.
        return connectivityManager.getActiveNetwork();
    }
}
