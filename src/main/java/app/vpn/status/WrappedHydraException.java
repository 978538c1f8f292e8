/*
 * HydraException whose message derives from cause.toString(), or is null when the cause is null.
 */
package app.vpn.status;

public class WrappedHydraException extends HydraException {
    public WrappedHydraException(Throwable cause) {
        super(cause);
    }
}
