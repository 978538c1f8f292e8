/*
 * HydraException whose message is the full stack trace text of its cause.
 */
package app.vpn.status;

import android.util.Log;

public class LogStackException extends HydraException {
    public LogStackException(Throwable cause) {
        super(Log.getStackTraceString(cause), cause);
    }
}
