/*
 * HydraException carrying only a message, with no cause attached.
 */
package app.vpn.status;

public class ServiceException extends HydraException {

    public ServiceException(String message) {
        super(message);
    }
}
