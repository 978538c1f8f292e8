package com.anchorfree.vpnsdk.transporthydra.proxyservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service a proxy transport runs in; a client binds it to keep it alive while it uses it.
 */
public class HydraProxyService extends Service {
    /**
     * This binder has no methods. Binding it only keeps the service alive; clients call nothing
     * through it.
     */
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
