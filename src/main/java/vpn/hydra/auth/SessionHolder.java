package vpn.hydra.auth;

/**
 * Marker type; instances are cast to CredentialsStore where used.
 */
public interface SessionHolder {
}
