/*
 * Map of error parameters for one exception, filled by TelemetryTracker.fillErrorParams during
 * construction; the exception itself is also kept.
 */
package app.hydra.core;

import java.util.HashMap;

public class ErrorParams extends HashMap<String, String> {
    public final Exception error;

    public ErrorParams(TelemetryTracker store, Exception ex) {
        super();
        this.error = ex;
        TelemetryTracker.fillErrorParams(this, ex);
    }
}
