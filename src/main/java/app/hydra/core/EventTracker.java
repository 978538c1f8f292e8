package app.hydra.core;

import java.util.HashMap;

/**
 * Sends the SDK's own events, such as a failed VPN start, through the telemetry tracker.
 */
public class EventTracker {
    public final TelemetryTracker telemetry;

    public EventTracker(TelemetryTracker telemetry) {
        this.telemetry = telemetry;
    }

    /**
     * Tracks the event with its params through the default tracker (the only one the SDK calls).
     */
    public void track(String event, StartParams params, String tracker) {
        // The tracker name is not passed on; every event goes to the default tracker.
        telemetry.track(event, params);
    }

    /**
     * The params of a VPN start: its error, the server, the virtual location and the network.
     */
    public static class StartParams extends HashMap<String, String> {
        public StartParams(Exception error, String serverIp, String serverCountry, String virtualLocation,
                           String networkType, String networkName, String networkSecurity, String notes) {
            // The error params go in first; a later put under the same key would replace them.
            TelemetryTracker.fillErrorParams(this, error);
            put("server_ip", serverIp);
            put("server_country", serverCountry);
            put("virtual_location", virtualLocation);
            put("network_type", networkType);
            put("network_name", networkName);
            put("network_security", networkSecurity);
            // notes is left out when null, while the other values are put even when null.
            if (notes != null) {
                put("notes", notes);
            }
        }
    }
}
