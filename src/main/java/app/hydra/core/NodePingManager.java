package app.hydra.core;

import android.content.Context;

import app.hydra.core.storage.LocalStorage;
import app.ucr.core.tracking.TrackingEvents;

import com.northghost.ucr.UCRTracker;

import java.io.Serializable;

/**
 * The node ping's bookkeeping: when each node was last pinged, kept in the SDK's storage, and the
 * tracker the ping results go to.
 */
public class NodePingManager {

    public final LocalStorage storage;
    /**
     * The telemetry's tracker; takes the ping results as "perf" events of its "internal" tracker.
     */
    public final UCRTracker events;

    public NodePingManager(Context context, TelemetryTracker telemetry) {
        this.storage = LocalStorage.getInstance(context);
        // Uses the telemetry's own tracker rather than creating a second one.
        this.events = telemetry.tracker;
    }

    /**
     * The storage key of the last ping time of a server in a country (virtual location).
     */
    public String keyFor(String country, String serverIp) {
        return "node_ping_time_" + country + "_" + serverIp;
    }

    /**
     * One ping: the device's public address, the server, the round trip in seconds, the country
     * and the credentials as JSON.
     */
    public static class PingResult implements Serializable {
        public final String remoteIp;
        public final String serverIp;
        public final double ping;
        public final String country;
        public final String credentialsJson;

        public PingResult(String remoteIp, String serverIp, double ping, String country, String credentialsJson) {
            this.remoteIp = remoteIp;
            this.serverIp = serverIp;
            this.ping = ping;
            this.country = country;
            this.credentialsJson = credentialsJson;
        }
    }

    /**
     * The tracking plugin that reports the ping results: the events of the "internal" tracker.
     */
    public static class Status extends TrackingEvents {
        public Status() {
            super("internal");
        }
    }
}
