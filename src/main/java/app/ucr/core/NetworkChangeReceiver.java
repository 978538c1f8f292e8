/*
 * Listens for connectivity broadcasts. When the active network is connected, it queues a
 * ClientNotifier on the service's executor so the client plugins run again. Any error while
 * reading network state counts as not connected.
 */
package app.ucr.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.northghost.ucr.UCRService;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public ServiceRef service;

    public NetworkChangeReceiver(Context context, ServiceRef service) {
        context.getPackageName();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            status = ni != null && ni.isConnected();
        } catch (Throwable ignored) {

        }

        if (status) {
            // The held reference is cast to UCRService to reach its executor, so the plugins run
            // on that executor rather than in the broadcast callback.
            UCRService ucrService = (UCRService) service;
            ucrService.executor.submit(new ClientNotifier(ucrService));
        }
    }

    public interface ServiceRef {

    }
}
