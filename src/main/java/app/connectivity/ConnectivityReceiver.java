/*
 * Registers this receiver for connectivity-change broadcasts and forwards the network type from a
 * NetworkTypeMonitor to a RemoteCallback, once right after registering and again on each
 * broadcast. start must run first, because onReceive does nothing while monitor is null.
 */
package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import d.d.b.callback.RemoteCallback;
import app.vpn.service.IntegerCallbackAdapter;

public class ConnectivityReceiver extends BroadcastReceiver {

    public NetworkTypeMonitor monitor;
    public RemoteCallback<Integer> listener;

    /**
     * Start listening and deliver network type change
     */
    public void start(Context context, RemoteCallback<Integer> listener) {
        monitor = new NetworkTypeMonitor(context);
        this.listener = listener;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Integer type;
        // If reading the current type throws, start returns after registering, so nothing is
        // delivered until the first broadcast arrives.
        try {
            type = monitor.getNetworkType(null);
        } catch (Exception e) {
            return;
        }
        IntegerCallbackAdapter adapter = (IntegerCallbackAdapter) listener;
        try {
            adapter.deliver(type);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (monitor != null) {
            // The broadcast intent goes to the monitor here, while start and InterfaceCheck pass
            // null.
            int type = monitor.getNetworkType(intent);
            if (listener != null) {
                try {
                    listener.deliver(type);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
