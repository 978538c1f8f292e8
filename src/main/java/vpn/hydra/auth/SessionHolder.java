package vpn.hydra.auth;

/**
 * Marker type; instances are cast to AppComponents where used.
 */
public interface SessionHolder {
}
