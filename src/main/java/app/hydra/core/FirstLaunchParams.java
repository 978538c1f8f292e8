/*
 * One-entry parameter map whose "first" value is the inverse of retry: retry false gives "true",
 * and retry true gives "false".
 */
package app.hydra.core;

import java.util.HashMap;

public class FirstLaunchParams extends HashMap<String, String> {
    public final boolean retry;

    public FirstLaunchParams(TelemetryTracker store, boolean retry) {
        super();
        this.retry = retry;
        this.put("first", Boolean.toString(!retry));
    }
}
