package com.northghost.ucr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import app.common.json.GsonHelper;
import app.ucr.core.ConfigParams;
import app.ucr.core.NetworkChangeReceiver;
import app.ucr.core.TrackingStore;
import app.ucr.core.UcrServiceApi;
import app.ucr.core.plugin.UcrPlugin;
import app.vpn.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tracking service. A client (UCRTracker) binds it and sends commands named by its tracking
 * id: first its settings ("extra_settings", ConfigParams as JSON), then its events. The service
 * keeps one ClientEntry per tracking id, with the TrackingStore and the plugins the settings name,
 * queues the events there, and runs every client's plugins each time the network comes up.
 */
public class UCRService extends Service implements NetworkChangeReceiver.ServiceRef {

    public static final Logger LOG = new Logger("UCRService");

    /**
     * Guarded by synchronized (clients) everywhere it is read or changed.
     */
    public final List<ClientEntry> clients = new ArrayList<>();
    public ExecutorService executor;
    public NetworkChangeReceiver receiver;

    public final UcrServiceApi.UcrServiceStub binder = new UcrServiceApi.UcrServiceStub() {
        @Override
        public void sendCommand(String command, Bundle settings) {
            onCommand(command, settings);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A single thread runs submitted work one item at a time, in submit order.
        executor = Executors.newSingleThreadExecutor();
        receiver = new NetworkChangeReceiver(this, this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The flag exists from API 33. NOT_EXPORTED limits delivery to the system and this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregistering here keeps the receiver from outliving the service.
        unregisterReceiver(receiver);
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Settings make the client's entry (a repeat only replaces its settings); any other command is
     * one of its events and is queued for the plugins.
     */
    public void onCommand(String trackingId, Bundle command) {
        // A null here marks the command as an event, not settings.
        String json = command.getString("extra_settings");
        synchronized (clients) {
            ClientEntry entry = null;
            // Matching uses each entry's current settings. Replaced settings with a new trackingId
            // are found under the new id from then on.
            for (ClientEntry e : clients) {
                if (e.settings.trackingId.equals(trackingId)) {
                    entry = e;
                }
            }
            if (json != null) {
                ConfigParams settings = new GsonHelper().fromJson(json, ConfigParams.class);
                if (entry != null) {
                    entry.settings = settings;
                    // Only the settings change. The store and plugins stay the ones built from the
                    // first settings, so a new handlerName or extraClassNames has no effect.
                    return;
                }
                try {
                    clients.add(new ClientEntry(this, settings));
                } catch (ReflectiveOperationException e) {
                    LOG.error(e);
                }
            } else if (entry != null) {
                // The events list has its own lock, which anyone reading or draining it must also
                // hold.
                synchronized (entry.events) {
                    entry.events.add(command);
                }
            } else {
                // Events that come before settings are not kept.
                LOG.warn("Event before settings from " + trackingId);
            }
        }
    }

    /**
     * Called by ClientNotifier once every plugin ran: notes the time in each client's store.
     */
    public void onPluginsNotified() {
        synchronized (clients) {
            for (ClientEntry entry : clients) {
                entry.store.saveTimestamp(entry.settings.trackingId, System.currentTimeMillis());
            }
        }
    }

    /**
     * One client: its settings, the store and plugins they name, and its events not yet reported.
     */
    public static class ClientEntry {
        public ConfigParams settings;
        public final TrackingStore store;
        public final List<UcrPlugin> plugins = new ArrayList<>();
        public final List<Bundle> events = new ArrayList<>();

        public ClientEntry(Context context, ConfigParams settings) throws ReflectiveOperationException {
            this.settings = settings;
            // handlerName must name a TrackingStore with a public (Context) constructor. A wrong
            // type throws ClassCastException, which onCommand does not catch.
            this.store = (TrackingStore) Class.forName(settings.handlerName).getConstructor(Context.class).newInstance(context);
            for (String name : settings.extraClassNames) {
                // Each plugin class needs a public no-argument constructor and gets a
                // back-reference to its entry.
                UcrPlugin plugin = (UcrPlugin) Class.forName(name).getConstructor().newInstance();
                plugin.client = this;
                plugins.add(plugin);
            }
        }
    }
}
