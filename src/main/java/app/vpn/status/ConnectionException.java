/*
 * Failure carrying only a message, on the BaseHydraException branch.
 */
package app.vpn.status;

public class ConnectionException extends BaseHydraException {

    public ConnectionException(String message) {
        super(message);
    }
}
