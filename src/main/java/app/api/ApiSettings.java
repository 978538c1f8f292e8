/*
 * Marker type with no members; ConfigRepository casts its instance to SessionManager.
 */
package app.api;

public interface ApiSettings {
}
