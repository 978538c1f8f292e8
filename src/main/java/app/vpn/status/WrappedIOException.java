/*
 * BaseHydraException whose message derives from cause.toString(), or is null for a null cause.
 */
package app.vpn.status;

public class WrappedIOException extends BaseHydraException {
    public WrappedIOException(Throwable cause) {
        super(cause);
    }
}
