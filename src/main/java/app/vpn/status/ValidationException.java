/*
 * HydraException carrying only a message, with no cause attached.
 */
package app.vpn.status;

public class ValidationException extends HydraException {
    public ValidationException(String message) {
        super(message);
    }
}
