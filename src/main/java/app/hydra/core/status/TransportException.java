package app.hydra.core.status;

/**
 * An error the VPN transport reports, such as "TRAFFIC_EXCEED".
 */
public class TransportException extends Exception {
    /**
     * The transport's error code as it was reported; it is also the exception message.
     */
    public final String error;

    public TransportException(String error) {
        super(error);
        this.error = error;
    }
}
