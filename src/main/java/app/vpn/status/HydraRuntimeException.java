/*
 * Unchecked failure with a message, outside both IOException-based hierarchies here.
 */
package app.vpn.status;

public class HydraRuntimeException extends RuntimeException {
    public HydraRuntimeException(String message) {
        super(message);
    }
}
