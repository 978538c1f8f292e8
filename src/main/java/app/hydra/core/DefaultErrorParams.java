/*
 * Telemetry parameter map that starts with error_code set to "0", the code success events send.
 */
package app.hydra.core;

import java.util.HashMap;

public class DefaultErrorParams extends HashMap<String, String> {

    public DefaultErrorParams(final TelemetryTracker telemetryTracker) {
        this.put("error_code", Integer.toString(0));
    }
}
