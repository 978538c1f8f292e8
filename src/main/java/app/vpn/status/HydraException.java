/*
 * Checked base failure type, an IOException subclass, with static helpers that convert any
 * Throwable into it. asHydraException returns a HydraException unchanged. Anything else goes
 * through wrapWithStackTrace, which keeps the cause and uses its full stack trace text as the
 * message. vpnError builds a coded VpnException.
 */
package app.vpn.status;

import android.util.Log;

import java.io.IOException;

public class HydraException extends IOException {

    public static final int DEFAULT_CODE = 0;

    public HydraException(String message) {
        super(message);
    }

    public HydraException(String s, Throwable cause) {
        super(s, cause);
    }

    public HydraException(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps an existing instance, subclass type included, so callers never double-wrap. Example: a
     * ValidationException comes back as itself, while an IllegalStateException becomes a
     * StackTraceException.
     */
    public static HydraException asHydraException(Throwable e) {
        if (e instanceof HydraException) {
            return (HydraException) e;
        }
        return wrapWithStackTrace(e);

    }

    public static HydraException wrapWithStackTrace(Throwable t) {
        return new StackTraceException(Log.getStackTraceString(t), t);
    }

    public static VpnException vpnError(int code, String message) {
        return new VpnException(code, message);
    }
}
