package vpn.hydra.auth;

/**
 * Marker type; instances are cast to AuthStorage where used.
 */
public interface StorageHolder {
}
