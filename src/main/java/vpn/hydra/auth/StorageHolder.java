package vpn.hydra.auth;

/**
 * Marker type; instances are cast to AccessTokenProvider where used.
 */
public interface StorageHolder {
}
