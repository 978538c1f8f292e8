/*
 * Reports the network last announced through a ConnectivityManager.NetworkCallback: NetworkTracker
 * records each network passed to onAvailable and clears it when that same network is lost, and
 * getNetwork returns whatever is held at that moment, or null.
 */
package app.net.socket;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CallbackNetworkProvider implements NetworkProvider {

    /**
     * Must be registered with a ConnectivityManager before getNetwork can return anything but
     * null; this class never registers it, and the constructor ignores its argument.
     */
    public final NetworkTracker callback = new NetworkTracker();

    public CallbackNetworkProvider(Context vpnService) {
    }

    @Override
    public Network getNetwork() {
        return this.callback.network;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static class NetworkTracker extends ConnectivityManager.NetworkCallback {
        /**
         * Written from the ConnectivityManager callback thread and read by getNetwork.
         */
        public volatile Network network = null;
        @Override
        public void onAvailable(Network network) {
            // A later onAvailable replaces the held network, so the most recently announced
            // network wins.
            this.network = network;
        }

        @Override
        public void onLost(Network lost) {
            // Only the held network's loss clears it.
            if (lost.equals(network)) {
                network = null;
            }
        }

    }
}
